/*
 * Binds TerminalConfActivity's name_et and limit_sw views to their fields after the base injector
 * runs, and nulls both on reset. findRequiredView fails when either id is absent from the layout.
 */
package com.dorvivex.activities;

import android.view.View;
import android.widget.EditText;

import butterknife.ButterKnife;

import com.kyleduo.switchbutton.SwitchButton;
import com.dorvivex.R;
import com.dorvivex.activities.base.BaseActivity$$ViewInjector;

public class TerminalConfActivity$$ViewInjector<T extends TerminalConfActivity> extends BaseActivity$$ViewInjector<T>  {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    super.inject(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.name_et, "field 'mNameEt'");
    target.mNameEt = finder.castView(view, R.id.name_et, "field 'mNameEt'");
    // castView converts the found view to the field's type, here SwitchButton.
    view = finder.findRequiredView(source, R.id.limit_sw, "field 'mLimitSw'");
    target.mLimitSw = finder.castView(view, R.id.limit_sw, "field 'mLimitSw'");
  }

  @Override public void reset(T target) {
    super.reset(target);

    target.mNameEt = null;
    target.mLimitSw = null;
  }
}
