/*
 * Binds a PasswordResetActivity's views and click handlers to the layout reached through the
 * finder, after the base class has bound its own. inject looks up each required view by id and
 * casts it into the matching field. It wires the code button and the confirm button to debounced
 * listeners that call getCode and confirm. reset clears the same four fields, so the activity
 * stops holding those views.
 */
package com.dorvivex.activities;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.dorvivex.R;
import com.dorvivex.activities.base.BaseActivity$$ViewInjector;

public class PasswordResetActivity$$ViewInjector<T extends PasswordResetActivity> extends BaseActivity$$ViewInjector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    super.inject(finder, target, source);

    View view;
    // findRequiredView fails with the given description when the id is absent, so every field set
    // here is non-null once inject returns.
    view = finder.findRequiredView(source, R.id.content_et, "field 'mPwdEt'");
    target.mPwdEt = finder.castView(view, R.id.content_et, "field 'mPwdEt'");
    view = finder.findRequiredView(source, R.id.phone_num_et, "field 'mPhoneNumEt'");
    target.mPhoneNumEt = finder.castView(view, R.id.phone_num_et, "field 'mPhoneNumEt'");
    view = finder.findRequiredView(source, R.id.code_et, "field 'mCodeEt'");
    target.mCodeEt = finder.castView(view, R.id.code_et, "field 'mCodeEt'");
    view = finder.findRequiredView(source, R.id.get_code_btn, "field 'mCodeBtn' and method 'getCode'");
    // The same view is stored in mCodeBtn and also receives the click listener below, so one
    // lookup serves both the field and the getCode binding.
    target.mCodeBtn = finder.castView(view, R.id.get_code_btn, "field 'mCodeBtn'");
    // DebouncingOnClickListener filters rapid repeat clicks before doClick forwards them to the
    // activity.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.getCode(
          );
        }
      });
    // confirm_btn is bound only to its handler and has no field, which is why reset clears just
    // four fields.
    view = finder.findRequiredView(source, R.id.confirm_btn, "method 'confirm'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.confirm(
          );
        }
      });
  }

  /**
   * Nulls exactly the fields inject assigned; the listeners stay on the views themselves.
   */
  @Override public void reset(T target) {
    super.reset(target);

    target.mPwdEt = null;
    target.mPhoneNumEt = null;
    target.mCodeEt = null;
    target.mCodeBtn = null;
  }
}
