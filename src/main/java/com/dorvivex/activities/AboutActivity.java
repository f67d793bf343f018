/*
 * Shows the about screen, filling one text view with the version held by the inherited current
 * router object and another with the app's software version name read through the application
 * object.
 */
package com.dorvivex.activities;

import android.os.Bundle;
import android.widget.TextView;

import com.dorvivex.R;
import com.dorvivex.activities.base.EventBaseActivity;
import com.dorvivex.utils.common.StringUtils;

/**
 * 关于我们界面Activity
 */
public class AboutActivity extends EventBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBarTitle("关于");
        setContentView(R.layout.activity_about);

        // 路由器版本
        TextView routerVerTv = (TextView) findViewById(R.id.router_ver_tv);
        // The router version is shown exactly as getVer returns it, with no formatting or fallback
        // here.
        routerVerTv.setText(mCurrentRouter.getVer());
        // 手机软件版本
        TextView softVerTv = (TextView) findViewById(R.id.soft_ver_tv);
        softVerTv.setText(StringUtils.getSoftVerName(mApplication));
    }

}
