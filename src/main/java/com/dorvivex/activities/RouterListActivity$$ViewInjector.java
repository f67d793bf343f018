/*
 * Binds RouterListActivity's views and click handlers for ButterKnife, after the superclass has
 * bound the base activity's views. inject looks up each required view by id, casts it into the
 * matching activity field, and attaches listeners that call back into the activity. reset nulls
 * the same fields when the binding is torn down.
 */
package com.dorvivex.activities;

import android.view.View;
import android.widget.AdapterView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.dorvivex.R;
import com.dorvivex.activities.base.BaseActivity$$ViewInjector;

public class RouterListActivity$$ViewInjector<T extends RouterListActivity> extends
        BaseActivity$$ViewInjector<T> {
    @Override
    public void inject(ButterKnife.Finder finder, final T target, Object source) {
        super.inject(finder, target, source);
        View view;
        // findRequiredView fails with the given description if the id is absent from the layout;
        // the quoted field and method names only feed that message.
        view = finder.findRequiredView(source, R.id.local_status_tv, "field 'mLocalStatusTv'");
        target.mLocalStatusTv = finder.castView(view, R.id.local_status_tv, "field 'mLocalStatusTv'");
        view = finder.findRequiredView(source, R.id.cloud_status_tv, "field 'mCloudStatusTv'");
        target.mCloudStatusTv = finder.castView(view, R.id.cloud_status_tv, "field 'mCloudStatusTv'");
        view = finder.findRequiredView(source, R.id.router_lv, "field 'mRouterLv'");
        target.mRouterLv = finder.castView(view, R.id.router_lv, "field 'mRouterLv'");
        view = finder.findRequiredView(source, R.id.user_iv, "method 'userClick'");
        // ButterKnife's DebouncingOnClickListener ignores a click that arrives before the previous
        // one has been handled, so a rapid double tap calls userClick once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.userClick();
            }
        });
        view = finder.findRequiredView(source, R.id.data_list,
                "method 'routerItemSelected' and method 'routerItemSetting'");
        ((AdapterView) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                target.routerItemSelected(position);
            }
        });
        ((AdapterView<?>) view)
                .setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                    @Override
                    public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
                            long id) {
                        // Returning routerItemSetting's result tells the AdapterView whether the
                        // long press was consumed, so a true result stops a normal item click from
                        // following.
                        return target.routerItemSetting(position);
                    }
                });
    }

    @Override
    public void reset(T target) {
        super.reset(target);
        // Only the three injected fields are cleared here, after the base class has reset its own.
        target.mLocalStatusTv = null;
        target.mCloudStatusTv = null;
        target.mRouterLv = null;
    }

}
