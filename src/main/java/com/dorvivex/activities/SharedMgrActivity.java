/*
 * Lists the current router's shared users through SharedDevAdapter. When there are none, the list
 * is replaced by an empty-state text.
 */
package com.dorvivex.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.dorvivex.R;
import com.dorvivex.activities.base.EventBaseActivity;
import com.dorvivex.views.adapters.SharedDevAdapter;

public class SharedMgrActivity extends EventBaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBarTitle("分享管理");
        setContentView(R.layout.activity_shared_mgr);
        ListView devLv = (ListView) findViewById(R.id.data_list);
        SharedDevAdapter adapter = new SharedDevAdapter(mApplication);
        devLv.setAdapter(adapter);
        // A null and an empty shared-user list are treated alike; the adapter is still attached,
        // but the list view is hidden.
        if (mCurrentRouter.getSharedUsers() == null || mCurrentRouter.getSharedUsers().size() == 0) {
            devLv.setVisibility(View.GONE);
            findViewById(R.id.empty_tv).setVisibility(View.VISIBLE);
        }

    }
}
