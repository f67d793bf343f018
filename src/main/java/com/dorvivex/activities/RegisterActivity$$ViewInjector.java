/*
 * Binds a RegisterActivity's views and click handlers to the layout reached through the finder,
 * after the base class has bound its own. inject looks up each required view by id and casts it
 * into its field. It wires the code button and the register button to debounced listeners that
 * call getCode and register. reset nulls the same four fields afterwards.
 */
package com.dorvivex.activities;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.dorvivex.R;
import com.dorvivex.activities.base.BaseActivity$$ViewInjector;

public class RegisterActivity$$ViewInjector<T extends RegisterActivity> extends BaseActivity$$ViewInjector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    super.inject(finder, target, source);

    View view;
    // findRequiredView fails with the given description when the id is missing, so every field
    // assigned here is non-null after inject.
    view = finder.findRequiredView(source, R.id.username_et, "field 'mUserNameEt'");
    target.mUserNameEt = finder.castView(view, R.id.username_et, "field 'mUserNameEt'");
    view = finder.findRequiredView(source, R.id.content_et, "field 'mPasswordEt'");
    target.mPasswordEt = finder.castView(view, R.id.content_et, "field 'mPasswordEt'");
    view = finder.findRequiredView(source, R.id.code_et, "field 'mCodeEt'");
    target.mCodeEt = finder.castView(view, R.id.code_et, "field 'mCodeEt'");
    view = finder.findRequiredView(source, R.id.get_code_btn, "field 'mCodeBtn' and method 'getCode'");
    // The code button view serves both as the mCodeBtn field and as the target of the getCode
    // listener attached next.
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
    // register_btn gets only a click handler and no field, so reset has nothing to clear for it.
    view = finder.findRequiredView(source, R.id.register_btn, "method 'register'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.register(
          );
        }
      });
  }

  /**
   * Nulls exactly the four fields inject assigned.
   */
  @Override public void reset(T target) {
    super.reset(target);

    target.mUserNameEt = null;
    target.mPasswordEt = null;
    target.mCodeEt = null;
    target.mCodeBtn = null;
  }
}
