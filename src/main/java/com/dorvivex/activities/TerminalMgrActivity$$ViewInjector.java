/*
 * Binds TerminalMgrActivity's own views once the base class has bound its title-bar buttons. It
 * fills mTerminalLv from terminal_lv, sends debounced refresh_btn clicks to refresh(), and sends
 * item clicks on data_list to terminalItemSelected. reset clears the field after the base reset.
 */
package com.dorvivex.activities;

import android.view.View;
import android.widget.AdapterView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.dorvivex.R;
import com.dorvivex.activities.base.BaseActivity$$ViewInjector;
import com.dorvivex.views.widgets.LoadingView;

public class TerminalMgrActivity$$ViewInjector<T extends TerminalMgrActivity> extends BaseActivity$$ViewInjector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    // The base injector runs first, so the title-bar buttons are bound before this class's views.
    super.inject(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.terminal_lv, "field 'mTerminalLv'");
    target.mTerminalLv = finder.castView(view, R.id.terminal_lv, "field 'mTerminalLv'");
    view = finder.findRequiredView(source, R.id.refresh_btn, "method 'refresh'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.refresh();
        }
      });
    view = finder.findRequiredView(source, R.id.data_list, "method 'terminalItemSelected'");
    ((AdapterView<?>) view).setOnItemClickListener(
      new AdapterView.OnItemClickListener() {
        @Override public void onItemClick(
          android.widget.AdapterView<?> p0,
          android.view.View p1,
          int p2,
          long p3
        ) {
          // Only the raw adapter position p2 is passed on, and terminalItemSelected shifts it down
          // by one before indexing.
          target.terminalItemSelected(p2);
        }
      });
  }

  @Override public void reset(T target) {
    super.reset(target);

    target.mTerminalLv = null;
  }
}
