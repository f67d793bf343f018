/*
 * Binds AdminMgrActivity's password fields after the parent binding: content_et goes to mPwdEt and
 * confirm_pwd_et to mConfirmPwdEt. reset nulls both fields, so the activity keeps no view
 * references after unbinding.
 */
package com.dorvivex.activities;

import android.view.View;

import butterknife.ButterKnife;

import com.dorvivex.R;
import com.dorvivex.activities.base.BaseActivity$$ViewInjector;

public class AdminMgrActivity$$ViewInjector<T extends AdminMgrActivity> extends BaseActivity$$ViewInjector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    super.inject(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.content_et, "field 'mPwdEt'");
    target.mPwdEt = finder.castView(view, R.id.content_et, "field 'mPwdEt'");
    view = finder.findRequiredView(source, R.id.confirm_pwd_et, "field 'mConfirmPwdEt'");
    target.mConfirmPwdEt = finder.castView(view, R.id.confirm_pwd_et, "field 'mConfirmPwdEt'");
  }

  @Override public void reset(T target) {
    super.reset(target);

    target.mPwdEt = null;
    target.mConfirmPwdEt = null;
  }
}
