/*
 * Binds the network-setup screen's views to the activity's fields and sends clicks on its three
 * mode radio buttons to selectMode. inject first lets the base class bind its own views, then
 * looks up each id in source, casts it to the field's type and stores it on target. reset runs the
 * base reset and then nulls every field inject set, so the fields are only usable between the two
 * calls.
 */
package com.dorvivex.activities;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.dorvivex.R;
import com.dorvivex.activities.base.BaseActivity$$ViewInjector;

public class NetNavActivity$$ViewInjector<T extends com.dorvivex.activities.NetNavActivity> extends BaseActivity$$ViewInjector<T> {
  /**
   * findRequiredView fails at once when an id is absent from source, so a layout missing any of
   * these views stops binding instead of leaving a null field behind.
   */
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    super.inject(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.dhcp_rb, "field 'mDhcpRb' and method 'selectMode'");
    target.mDhcpRb = finder.castView(view, R.id.dhcp_rb, "field 'mDhcpRb'");
    // Each radio button gets its own debouncing listener, so rapid repeat taps are filtered before
    // they reach selectMode with the tapped view.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.selectMode(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.pppoe_rb, "field 'mPppoeRb' and method 'selectMode'");
    target.mPppoeRb = finder.castView(view, R.id.pppoe_rb, "field 'mPppoeRb'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.selectMode(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.static_rb, "field 'mStaticRb' and method 'selectMode'");
    target.mStaticRb = finder.castView(view, R.id.static_rb, "field 'mStaticRb'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.selectMode(p0);
        }
      });
    // The two panel containers are stored as plain View with no cast, because the activity only
    // toggles their visibility.
    view = finder.findRequiredView(source, R.id.pppoe_ll, "field 'mPppoeView'");
    target.mPppoeView = view;
    view = finder.findRequiredView(source, R.id.account_et, "field 'mAccountEt'");
    target.mAccountEt = finder.castView(view, R.id.account_et, "field 'mAccountEt'");
    view = finder.findRequiredView(source, R.id.content_et, "field 'mPwdEt'");
    target.mPwdEt = finder.castView(view, R.id.content_et, "field 'mPwdEt'");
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
  }

  /**
   * Clears the same set of fields that inject assigned, so the activity keeps no references to
   * views after unbinding.
   */
  @Override public void reset(T target) {
    super.reset(target);

    target.mDhcpRb = null;
    target.mPppoeRb = null;
    target.mStaticRb = null;
    target.mPppoeView = null;
    target.mAccountEt = null;
    target.mPwdEt = null;
    target.mStaticView = null;
    target.mIpEt = null;
    target.mMaskEt = null;
    target.mGatewayEt = null;
    target.mDnsEt = null;
  }
}
