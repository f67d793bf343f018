/*
 * Binds the diagnostic screen's status image and result list to the activity's fields after the
 * base injector's bindings, failing with the field description if either id is missing from the
 * layout; reset clears both fields again.
 */
package com.dorvivex.activities;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import butterknife.ButterKnife;

import com.dorvivex.R;
import com.dorvivex.activities.base.BaseActivity$$ViewInjector;

public class NetDiagnosticActivity$$ViewInjector<T extends NetDiagnosticActivity> extends BaseActivity$$ViewInjector<T> {
    @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
        super.inject(finder, target, source);

        View view;
        // Both views are required, so the layout must provide diag_status_iv and diag_info_lv.
        view = finder.findRequiredView(source, R.id.diag_status_iv, "field 'mDiagIv'");
        target.mDiagIv = finder.castView(view, R.id.diag_status_iv, "field 'mDiagIv'");
        view = finder.findRequiredView(source, R.id.diag_info_lv, "field 'mDiagInfoLv'");
        target.mDiagInfoLv = finder.castView(view, R.id.diag_info_lv, "field 'mDiagInfoLv'");
    }

    @Override public void reset(T target) {
        super.reset(target);

        target.mDiagIv = null;
        target.mDiagInfoLv = null;
    }
}
