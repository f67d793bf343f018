/*
 * Binds RouterConfActivity's views for ButterKnife. After the base injector runs, inject finds the
 * SSID and password fields by resource id and casts them into the target's fields. It also
 * attaches a debounced click handler on the show-password icon that calls showPassword. reset
 * drops both field references after the base reset.
 */
package com.dorvivex.activities;

import android.view.View;

import butterknife.ButterKnife;

import com.dorvivex.R;
import com.dorvivex.activities.base.BaseActivity$$ViewInjector;

public class RouterConfActivity$$ViewInjector<T extends com.dorvivex.activities.RouterConfActivity> extends BaseActivity$$ViewInjector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    super.inject(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.ssid_et, "field 'mSsidEt'");
    target.mSsidEt = finder.castView(view, R.id.ssid_et, "field 'mSsidEt'");
    view = finder.findRequiredView(source, R.id.content_et, "field 'mPwdEt'");
    target.mPwdEt = finder.castView(view, R.id.content_et, "field 'mPwdEt'");
    view = finder.findRequiredView(source, R.id.show_pwd_iv, "method 'showPassword'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.showPassword();
        }
      });
  }

  @Override public void reset(T target) {
    super.reset(target);

    // Only the field references are cleared; the click listener set in inject stays on its view.
    target.mSsidEt = null;
    target.mPwdEt = null;
  }
}
