/*
 * Shows a smart-home search screen that, after a fixed delay, reports that no device was found
 * locally and offers to close.
 */
package com.dorvivex.activities;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import butterknife.InjectView;

import com.dorvivex.R;
import com.dorvivex.activities.base.EventBaseActivity;
import com.dorvivex.dialog.InfoDialog;

import pl.droidsonroids.gif.GifTextView;

public class SmartHomeActivity extends EventBaseActivity {

    @InjectView(R.id.search_gtv)
    GifTextView mSearchGtv;

    /**
     * Runs 5000 ms after onCreate posts message 0. If the activity has not stopped, it swaps the
     * GIF view's background for the failure image and shows a confirm dialog whose button finishes
     * the activity.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (!mStopped) {
                mSearchGtv.setBackgroundResource(R.drawable.smart_home_fail);
                InfoDialog.newConfirmDialog().setTitle("扫描").setInfo("本地暂未扫描到智能家居")
                        .setConfirmText("确定").setOnConfirmListener(() -> finish())
                        .show(getFragmentManager());
            }
        }
    };

    private boolean mStopped;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBarTitle("智能家居");
        setContentView(R.layout.activity_smart_home);

        mHandler.sendEmptyMessageDelayed(0, 5000);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // This flag is only ever set in this class and never cleared, so a message that arrives
        // after the first onStop shows nothing.
        mStopped = true;
    }

}
