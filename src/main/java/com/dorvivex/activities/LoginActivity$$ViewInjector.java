/*
 * Binds the login screen's two edit texts to the activity's fields and wires three buttons to its
 * methods, after the base injector has done its own binding. Every lookup goes through
 * findRequiredView, so binding fails with the given description when the layout lacks one of the
 * five ids. reset undoes only the field binding.
 */
package com.dorvivex.activities;

import android.view.View;
import android.widget.EditText;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.dorvivex.R;
import com.dorvivex.activities.base.BaseActivity$$ViewInjector;

public class LoginActivity$$ViewInjector<T extends LoginActivity> extends BaseActivity$$ViewInjector<T> {
    @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
        super.inject(finder, target, source);

        View view;
        view = finder.findRequiredView(source, R.id.username_et, "field 'mUserEt'");
        target.mUserEt = finder.castView(view, R.id.username_et, "field 'mUserEt'");
        view = finder.findRequiredView(source, R.id.content_et, "field 'mPwdEt'");
        target.mPwdEt = finder.castView(view, R.id.content_et, "field 'mPwdEt'");
        // The click listeners are ButterKnife's debouncing ones, so rapid repeat taps collapse
        // into a single method call.
        view = finder.findRequiredView(source, R.id.find_btn, "method 'findPwd'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(
                    android.view.View p0
            ) {
                target.findPwd();
            }
        });
        view = finder.findRequiredView(source, R.id.register_btn, "method 'register'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(
                    android.view.View p0
            ) {
                target.register();
            }
        });
        // The view with id logout_btn is the one that triggers login().
        view = finder.findRequiredView(source, R.id.logout_btn, "method 'login'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(
                    android.view.View p0
            ) {
                target.login();
            }
        });
    }

    @Override public void reset(T target) {
        super.reset(target);

        // Only the two fields are cleared here; the click listeners set in inject stay on their
        // views.
        target.mUserEt = null;
        target.mPwdEt = null;
    }
}
