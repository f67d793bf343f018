/*
 * Account screen that shows the current user id encoded as a QR code bitmap and offers logout.
 * Logout clears a flag, marks the terminal type as logged out, closes the cloud connection and
 * starts the login screen as a new task. From then on, the two connection-termination handlers
 * stop passing events to the base class.
 */
package com.dorvivex.activities;

import android.os.Bundle;
import android.widget.ImageView;

import butterknife.OnClick;

import com.dorvivex.HyApplication;
import com.dorvivex.R;
import com.dorvivex.activities.base.EventBaseActivity;
import com.dorvivex.utils.common.ImageUtils;
import com.dorvivex.utils.common.UIHelper;
import com.dorvivex.utils.event.cloud.CloudConnectionTerminalEvent;
import com.dorvivex.utils.event.local.LocalConnectionTerminalEvent;

/**
 * 账户界面
 */
public class AccountActivity extends EventBaseActivity {

    // 退出登录后不再处理连接断开事件
    private boolean mLoggedIn = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBarTitle("账户");
        setContentView(R.layout.activity_account);

        ImageView qrCodeIv = (ImageView) findViewById(R.id.qr_code_iv);
        qrCodeIv.setImageBitmap(ImageUtils.encode(mApplication.getCurrentUserId()));
    }

    @OnClick(R.id.logout_btn)
    public void logout() {
        // The flag is cleared first, so any termination event that arrives once logout has begun
        // is ignored rather than handled by the base class.
        mLoggedIn = false;
        mApplication.setTerminalType(HyApplication.TERMINAL_TYPE_LOGOUT);

        mManager.terminalCloud();
        UIHelper.startNewTask(LoginActivity.class);
    }

    @Override
    public void handleCloudConnectionTerminalEvent(CloudConnectionTerminalEvent event) {
        // While still logged in, the event goes to the inherited handling unchanged.
        if (mLoggedIn) {
            super.handleCloudConnectionTerminalEvent(event);
        }
    }

    @Override
    public void handleLocalConnectionTerminalEvent(LocalConnectionTerminalEvent event) {
        if (mLoggedIn) {
            super.handleLocalConnectionTerminalEvent(event);
        }
    }

}
