/*
 * Fills TimeSelectDialog's mTimePicker from the view with id timePicker, failing when that view is
 * absent; reset() sets the field back to null so the dialog keeps no stale view.
 */
package com.dorvivex.dialog;

import android.view.View;
import android.widget.TimePicker;

import butterknife.ButterKnife;

import com.dorvivex.R;

public class TimeSelectDialog$$ViewInjector<T extends TimeSelectDialog> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.timePicker, "field 'mTimePicker'");
    target.mTimePicker = finder.castView(view, R.id.timePicker, "field 'mTimePicker'");
  }

  @Override public void reset(T target) {
    target.mTimePicker = null;
  }
}
