/*
 * Binds the activity's SSID and password fields and wires their events. A focus change on the
 * password field is passed to focusChanged with the new focus state, and a click on the finish
 * button calls config. inject runs the base class binding first, and reset clears the base
 * bindings before nulling the two fields.
 */
package com.dorvivex.activities.local;

import android.view.View;
import android.widget.EditText;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.dorvivex.R;
import com.dorvivex.activities.base.BaseActivity$$ViewInjector;

public class WiFiConfActivity$$ViewInjector<T extends WiFiConfActivity> extends BaseActivity$$ViewInjector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    super.inject(finder, target, source);
    View view;
    // findRequiredView fails with the quoted description in its message if the layout has no view
    // with this id.
    view = finder.findRequiredView(source, R.id.ssid_et, "field 'mSsidEt'");
    target.mSsidEt = finder.castView(view, R.id.ssid_et, "field 'mSsidEt'");
    view = finder.findRequiredView(source, R.id.content_et, "field 'mPwdEt' and method 'focusChanged'");
    target.mPwdEt = finder.castView(view, R.id.content_et, "field 'mPwdEt'");
    ((EditText) view).setOnFocusChangeListener(
      new View.OnFocusChangeListener() {
        @Override public void onFocusChange(View p0, boolean p1) {
          target.focusChanged(p1);
        }
      });
    view = finder.findRequiredView(source, R.id.finish_btn, "method 'config'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.config();
        }
      });
  }

  @Override public void reset(T target) {
    super.reset(target);
    target.mSsidEt = null;
    target.mPwdEt = null;
  }
}
