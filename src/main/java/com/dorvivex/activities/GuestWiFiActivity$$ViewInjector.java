/*
 * Binds GuestWiFiActivity's views after the base binder has run. Five views are cast into typed
 * fields, and conf_ll is stored as a plain View. The status switch passes each checked change to
 * statusChanged, and the show-password icon gets a debounced click that calls showPassword. reset
 * nulls the six fields but leaves the listeners on the views.
 */
package com.dorvivex.activities;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.kyleduo.switchbutton.SwitchButton;
import com.dorvivex.R;
import com.dorvivex.activities.base.BaseActivity$$ViewInjector;
import com.dorvivex.views.widgets.SegmentedGroup;

public class GuestWiFiActivity$$ViewInjector<T extends GuestWiFiActivity> extends BaseActivity$$ViewInjector<T> {
    @Override
    public void inject(ButterKnife.Finder finder, final T target, Object source) {
        super.inject(finder, target, source);

        View view;
        view = finder.findRequiredView(source, R.id.status_tv, "field 'mStatusTv'");
        target.mStatusTv = finder.castView(view, R.id.status_tv, "field 'mStatusTv'");
        // One lookup serves both the field and the listener, and the listener passes the new
        // checked state p1 to statusChanged.
        view = finder.findRequiredView(source, R.id.status_switch, "field 'mStatusSw' and method 'statusChanged'");
        target.mStatusSw = finder.castView(view, R.id.status_switch, "field 'mStatusSw'");
        ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton p0, boolean p1) {
                target.statusChanged(p1);
            }
        });
        view = finder.findRequiredView(source, R.id.conf_ll, "field 'mConfView'");
        target.mConfView = view;
        view = finder.findRequiredView(source, R.id.ssid_et, "field 'mSsidEt'");
        target.mSsidEt = finder.castView(view, R.id.ssid_et, "field 'mSsidEt'");
        // The view with id content_et becomes the password field mPwdEt.
        view = finder.findRequiredView(source, R.id.content_et, "field 'mPwdEt'");
        target.mPwdEt = finder.castView(view, R.id.content_et, "field 'mPwdEt'");
        view = finder.findRequiredView(source, R.id.time_group, "field 'mTimeGroup'");
        target.mTimeGroup = finder.castView(view, R.id.time_group, "field 'mTimeGroup'");
        // The icon is wired only for clicks and is not stored.
        view = finder.findRequiredView(source, R.id.show_pwd_iv, "method 'showPassword'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.showPassword();
            }
        });
    }

    /**
     * Runs the base reset first, then clears this class's fields.
     */
    @Override
    public void reset(T target) {
        super.reset(target);

        target.mStatusTv = null;
        target.mStatusSw = null;
        target.mConfView = null;
        target.mSsidEt = null;
        target.mPwdEt = null;
        target.mTimeGroup = null;
    }
}
