/*
 * Binds the info dialog's title, text and two buttons into its fields. It attaches debouncing
 * click listeners so the confirm and cancel buttons call confirm and cancel. reset only nulls the
 * four fields; the listeners stay on the views.
 */
package com.dorvivex.dialog;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.dorvivex.R;

public class InfoDialog$$ViewInjector<T extends InfoDialog> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.title_tv, "field 'mTitleTv'");
    target.mTitleTv = finder.castView(view, R.id.title_tv, "field 'mTitleTv'");
    view = finder.findRequiredView(source, R.id.info_tv, "field 'mInfoTv'");
    target.mInfoTv = finder.castView(view, R.id.info_tv, "field 'mInfoTv'");
    // The same view is stored in mConfirmBtn and given the click listener, so a missing
    // confirm_btn fails here before any listener is set.
    view = finder.findRequiredView(source, R.id.confirm_btn, "field 'mConfirmBtn' and method 'confirm'");
    target.mConfirmBtn = finder.castView(view, R.id.confirm_btn, "field 'mConfirmBtn'");
    // DebouncingOnClickListener drops clicks that arrive right after one it has just handled, so a
    // double tap confirms once.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.confirm();
        }
      });
    view = finder.findRequiredView(source, R.id.cancel_btn, "field 'mCancelBtn' and method 'cancel'");
    target.mCancelBtn = finder.castView(view, R.id.cancel_btn, "field 'mCancelBtn'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.cancel();
        }
      });
  }

  @Override public void reset(T target) {
    target.mTitleTv = null;
    target.mInfoTv = null;
    target.mConfirmBtn = null;
    target.mCancelBtn = null;
  }
}
