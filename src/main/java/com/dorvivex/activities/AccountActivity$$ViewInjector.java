/*
 * Binds AccountActivity after the parent binder has run. It finds the required logout button and
 * attaches a debouncing click listener that calls the activity's logout method. reset only
 * delegates, because this binder sets no field on the activity.
 */
package com.dorvivex.activities;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.dorvivex.R;
import com.dorvivex.activities.base.BaseActivity$$ViewInjector;

public class AccountActivity$$ViewInjector<T extends AccountActivity> extends BaseActivity$$ViewInjector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    super.inject(finder, target, source);

    View view;
    // If the layout lacks logout_btn, findRequiredView fails, and the label names the bound method
    // in that failure.
    view = finder.findRequiredView(source, R.id.logout_btn, "method 'logout'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.logout();
        }
      });
  }

  @Override public void reset(T target) {
    super.reset(target);

  }
}
