/*
 * Binds the WAN setup screen's views and click handlers once the base class's own bindings are
 * done. inject looks up each required view by id, casts it to its field's type and stores it on
 * target. Clicks go through debouncing listeners that forward to modeSelect, config or
 * optionClicked. reset clears every field that inject assigned, so the activity stops holding its
 * views.
 */
package com.dorvivex.activities.local;

import android.view.View;

import butterknife.ButterKnife;

import com.dorvivex.R;

/**
 * T is bound to WanConfActivity so the package-visible fields and handler methods can be reached
 * directly; extending the base injector keeps the base activity's views bound too.
 */
public class WanConfActivity$$ViewInjector<T extends com.dorvivex.activities.local.WanConfActivity> extends com.dorvivex.activities.base.BaseActivity$$ViewInjector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    // The base bindings run first, so any base-class fields are set before this screen's views.
    super.inject(finder, target, source);

    View view;
    // findRequiredView fails when the id is absent from the layout; the quoted text names the
    // field or method in that failure message.
    view = finder.findRequiredView(source, R.id.status_tv, "field 'mStatusTv'");
    target.mStatusTv = finder.castView(view, R.id.status_tv, "field 'mStatusTv'");
    view = finder.findRequiredView(source, R.id.pppoe_btn, "field 'mPppoeBtn' and method 'modeSelect'");
    target.mPppoeBtn = finder.castView(view, R.id.pppoe_btn, "field 'mPppoeBtn'");
    // The debouncing listener collapses rapid repeat taps, so one quick double tap on a mode
    // button runs modeSelect once.
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.modeSelect(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.dhcp_btn, "field 'mDhcpBtn' and method 'modeSelect'");
    target.mDhcpBtn = finder.castView(view, R.id.dhcp_btn, "field 'mDhcpBtn'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.modeSelect(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.static_btn, "field 'mStaticBtn' and method 'modeSelect'");
    target.mStaticBtn = finder.castView(view, R.id.static_btn, "field 'mStaticBtn'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.modeSelect(p0);
        }
      });
    // The field's type is View, so the found view is stored as is, with no cast.
    view = finder.findRequiredView(source, R.id.pppoe_ll, "field 'mPppoeView'");
    target.mPppoeView = view;
    view = finder.findRequiredView(source, R.id.account_et, "field 'mAccountEt'");
    target.mAccountEt = finder.castView(view, R.id.account_et, "field 'mAccountEt'");
    // The content_et id is the password field of the PPPOE form.
    view = finder.findRequiredView(source, R.id.content_et, "field 'mPasswordEt'");
    target.mPasswordEt = finder.castView(view, R.id.content_et, "field 'mPasswordEt'");
    view = finder.findRequiredView(source, R.id.dhcp_tv, "field 'mDhcpTv'");
    target.mDhcpTv = finder.castView(view, R.id.dhcp_tv, "field 'mDhcpTv'");
    view = finder.findRequiredView(source, R.id.static_ll, "field 'mStaticView'");
    target.mStaticView = view;
    view = finder.findRequiredView(source, R.id.ip_et, "field 'mIpEt'");
    target.mIpEt = finder.castView(view, R.id.ip_et, "field 'mIpEt'");
    view = finder.findRequiredView(source, R.id.mask_et, "field 'mMaskEt'");
    target.mMaskEt = finder.castView(view, R.id.mask_et, "field 'mMaskEt'");
    view = finder.findRequiredView(source, R.id.gateway_et, "field 'mGatewayEt'");
    target.mGatewayEt = finder.castView(view, R.id.gateway_et, "field 'mGatewayEt'");
    view = finder.findRequiredView(source, R.id.dns_et, "field 'mDnsEt'");
    target.mDnsEt = finder.castView(view, R.id.dns_et, "field 'mDnsEt'");
    // config takes no argument, so the clicked view p0 is dropped.
    view = finder.findRequiredView(source, R.id.config_btn, "field 'mConfigBtn' and method 'config'");
    target.mConfigBtn = finder.castView(view, R.id.config_btn, "field 'mConfigBtn'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.config();
        }
      });
    // These two buttons get only a listener and no field, which is why reset has nothing to clear
    // for them.
    view = finder.findRequiredView(source, R.id.ignore_btn, "method 'optionClicked'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.optionClicked(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.forget_btn, "method 'optionClicked'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.optionClicked(p0);
        }
      });
  }

  /**
   * Runs the base reset, then nulls each field set in inject, in the same order.
   */
  @Override public void reset(T target) {
    super.reset(target);

    target.mStatusTv = null;
    target.mPppoeBtn = null;
    target.mDhcpBtn = null;
    target.mStaticBtn = null;
    target.mPppoeView = null;
    target.mAccountEt = null;
    target.mPasswordEt = null;
    target.mDhcpTv = null;
    target.mStaticView = null;
    target.mIpEt = null;
    target.mMaskEt = null;
    target.mGatewayEt = null;
    target.mDnsEt = null;
    target.mConfigBtn = null;
  }
}
