/*
 * Binds MainActivity's views and click handlers from the inflated layout, and clears them again.
 * inject first lets the base injector bind the inherited fields, then looks up each id, casts it
 * into the matching field and attaches a debouncing click listener that forwards to the activity.
 * reset nulls the same fields after the base reset. Because the fields are assigned from this
 * class, they must stay non-private on MainActivity, and inject has to run before any code that
 * reads them.
 */
package com.dorvivex.activities;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.dorvivex.R;
import com.dorvivex.activities.base.BaseActivity$$ViewInjector;
import com.dorvivex.views.widgets.StatusView;

public class MainActivity$$ViewInjector<T extends MainActivity> extends BaseActivity$$ViewInjector<T> {

  /**
   * Every lookup uses findRequiredView, so a layout missing any of these ids fails here with the
   * given description naming the field or method that needed it. The super call comes first so
   * inherited bindings exist before this subclass adds its own.
   */
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    super.inject(finder, target, source);
    View view;

    // status_iv and status_view both route to handleOperation, which tells them apart by the
    // clicked view's id, so the clicked view p0 is passed through rather than dropped.
    view = finder.findRequiredView(source, R.id.status_iv, "field 'mStatusIv' and method 'handleOperation'");
    target.mStatusIv = finder.castView(view, R.id.status_iv, "field 'mStatusIv'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.handleOperation(p0);
        }
      });

    // wifiSwitch and safeSwitch take no argument, so the clicked view is discarded for these two
    // buttons.
    view = finder.findRequiredView(source, R.id.wifi_btn, "field 'mWifiBtn' and method 'wifiSwitch'");
    target.mWifiBtn = finder.castView(view, R.id.wifi_btn, "field 'mWifiBtn'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.wifiSwitch();
        }
      });

    view = finder.findRequiredView(source, R.id.safe_btn, "field 'mSafeBtn' and method 'safeSwitch'");
    target.mSafeBtn = finder.castView(view, R.id.safe_btn, "field 'mSafeBtn'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.safeSwitch();
        }
      });

    view = finder.findRequiredView(source, R.id.status_view, "field 'mMemStatusView' and method 'handleOperation'");
    target.mMemStatusView = finder.castView(view, R.id.status_view, "field 'mMemStatusView'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.handleOperation(p0);
        }
      });

    // The six text fields below are display-only: they are bound to fields but given no listener.
    view = finder.findRequiredView(source, R.id.run_time_tv, "field 'mRunTimeTv'");
    target.mRunTimeTv = finder.castView(view, R.id.run_time_tv, "field 'mRunTimeTv'");

    view = finder.findRequiredView(source, R.id.device_num_tv, "field 'mDevNumTv'");
    target.mDevNumTv = finder.castView(view, R.id.device_num_tv, "field 'mDevNumTv'");

    view = finder.findRequiredView(source, R.id.up_tv, "field 'mUpTv'");
    target.mUpTv = finder.castView(view, R.id.up_tv, "field 'mUpTv'");

    view = finder.findRequiredView(source, R.id.down_tv, "field 'mDownTv'");
    target.mDownTv = finder.castView(view, R.id.down_tv, "field 'mDownTv'");

    view = finder.findRequiredView(source, R.id.up_order_tv, "field 'mUpOrderTv'");
    target.mUpOrderTv = finder.castView(view, R.id.up_order_tv, "field 'mUpOrderTv'");

    view = finder.findRequiredView(source, R.id.down_order_tv, "field 'mDownOrderTv'");
    target.mDownOrderTv = finder.castView(view, R.id.down_order_tv, "field 'mDownOrderTv'");

    // The remaining buttons have no field in MainActivity and are only looked up to attach
    // listeners, so reset has nothing to clear for them.
    view = finder.findRequiredView(source, R.id.more_btn, "method 'handleOperation'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.handleOperation(p0);
        }
      });

    view = finder.findRequiredView(source, R.id.setting_btn, "method 'handleOperation'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.handleOperation(p0);
        }
      });

    // All five menu buttons share menuClick, which switches on the view id; guest_btn is served by
    // that method's default branch.
    view = finder.findRequiredView(source, R.id.mgr_btn, "method 'menuClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.menuClick(p0);
        }
      });

    view = finder.findRequiredView(source, R.id.smart_btn, "method 'menuClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.menuClick(p0);
        }
      });

    view = finder.findRequiredView(source, R.id.diag_btn, "method 'menuClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.menuClick(p0);
        }
      });

    view = finder.findRequiredView(source, R.id.parental_btn, "method 'menuClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.menuClick(p0);
        }
      });

    view = finder.findRequiredView(source, R.id.guest_btn, "method 'menuClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.menuClick(p0);
        }
      });
  }

  /**
   * Nulls every field inject assigned so the activity no longer references its views; the click
   * listeners stay attached to the views themselves.
   */
  @Override public void reset(T target) {
    super.reset(target);

    target.mStatusIv = null;
    target.mWifiBtn = null;
    target.mSafeBtn = null;
    target.mMemStatusView = null;
    target.mRunTimeTv = null;
    target.mDevNumTv = null;
    target.mUpTv = null;
    target.mDownTv = null;
    target.mUpOrderTv = null;
    target.mDownOrderTv = null;
  }
}
