/*
 * Binds the parental-control screen's list view to mTerminalLv. It sends refresh-button clicks to
 * refresh and list item clicks to terminalItemSelected, after the base class has bound its own
 * views.
 */
package com.dorvivex.activities;

import android.view.View;
import android.widget.AdapterView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.dorvivex.R;
import com.dorvivex.activities.base.BaseActivity$$ViewInjector;

public class ParentalControlActivity$$ViewInjector<T extends com.dorvivex.activities.ParentalControlActivity> extends BaseActivity$$ViewInjector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    super.inject(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.terminal_lv, "field 'mTerminalLv'");
    target.mTerminalLv = finder.castView(view, R.id.terminal_lv, "field 'mTerminalLv'");
    // The refresh button is bound to a method only, so no field holds it and reset has nothing to
    // clear for it.
    view = finder.findRequiredView(source, R.id.refresh_btn, "method 'refresh'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.refresh();
        }
      });
    view = finder.findRequiredView(source, R.id.data_list, "method 'terminalItemSelected'");
    ((AdapterView<?>) view).setOnItemClickListener(
      new AdapterView.OnItemClickListener() {
        @Override public void onItemClick(
          AdapterView<?> p0,
          View p1,
          int p2,
          long p3
        ) {
          // Only the clicked position is passed on; the view, adapter and row id are dropped.
          target.terminalItemSelected(p2);
        }
      });
  }

  @Override public void reset(T target) {
    super.reset(target);

    target.mTerminalLv = null;
  }
}
