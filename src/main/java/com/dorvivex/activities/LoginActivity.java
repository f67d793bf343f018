/*
 * Runs the login screen: it fills the form from saved credentials, validates input, and starts a
 * cloud login by posting a CloudReconnectEvent on the application's event bus. The outcome comes
 * back as a CloudConnectEvent, where only a failure is acted on, and a CloudAuthenEvent, both
 * received while the activity is registered between onResume and onStop. A successful
 * authentication saves the typed credentials and replaces this screen with RouterListActivity. The
 * register and password reset screens are opened for a result, so the form is refilled when they
 * return OK.
 */
package com.dorvivex.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import butterknife.InjectView;
import butterknife.OnClick;

import com.google.common.eventbus.Subscribe;
import com.dorvivex.AppManager;
import com.dorvivex.HyApplication;
import com.dorvivex.R;
import com.dorvivex.activities.base.BaseActivity;
import com.dorvivex.dialog.ProgressDialog;
import com.dorvivex.utils.common.DataUtils;
import com.dorvivex.utils.common.StringUtils;
import com.dorvivex.utils.common.UIHelper;
import com.dorvivex.utils.event.cloud.CloudAuthenEvent;
import com.dorvivex.utils.event.cloud.CloudConnectEvent;
import com.dorvivex.utils.event.cloud.CloudReconnectEvent;

/**
 * 登录界面
 */
public class LoginActivity extends BaseActivity {

    /**
     * onActivityResult does not check the request code, so either screen returning OK reloads the
     * saved account.
     */
    public static final int REQ_CODE_REG = 1;

    public static final int REQ_CODE_RESET = 2;

    @InjectView(R.id.content_et)
    EditText mPwdEt;
    @InjectView(R.id.username_et)
    EditText mUserEt;
    /**
     * Created only in login() and dismissed by the two event handlers, which call dismiss without
     * a null check.
     */
    private ProgressDialog mDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBarTitle("用户登陆");
        setContentView(R.layout.activity_login);
        // Called after setContentView, since it writes into the form's edit texts.
        showAccount();
    }

    @Override
    protected void back(View v) {
        AppManager manager = AppManager.getInstance();
        // If either main screen is already on the activity stack, back just closes this screen;
        // otherwise leaving it exits the whole application through AppManager.
        if (manager.contains(MainActivity.class) || manager.contains(RouterListActivity.class)) {
            finish();
        } else {
            // 退出应用
            manager.exit(mApplication);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registering here and unregistering in onStop means the cloud result events reach this
        // activity only from resume until stop.
        HyApplication.registerHandler(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        HyApplication.unregisterHandler(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            showAccount();
        }
    }

    private void showAccount() {
        String user = DataUtils.getUsername(this);
        String pwd = DataUtils.getPassword(this);
        // Only the username is checked for null; the cursor is moved to the end of each restored
        // text.
        if (user != null) {
            mUserEt.setText(user);
            mUserEt.setSelection(user.length());
            mPwdEt.setText(pwd);
            mPwdEt.setSelection(pwd.length());
        }
    }

    @OnClick(R.id.find_btn)
    void findPwd() {
        Intent intent = new Intent(this, PasswordResetActivity.class);
        startActivityForResult(intent, REQ_CODE_RESET);
    }

    @OnClick(R.id.register_btn)
    void register() {
        Intent intent = new Intent(this, RegisterActivity.class);
        startActivityForResult(intent, REQ_CODE_REG);
    }

    @OnClick(R.id.logout_btn)
    void login() {
        // The checks run in order and stop at the first failure, focusing the field at fault:
        // empty username, empty password, then a username that StringUtils.isPhoneValidate
        // rejects.
        if (TextUtils.isEmpty(mUserEt.getText())) {
            UIHelper.showToast("用户名不能为空");
            mUserEt.requestFocus();
        } else if (TextUtils.isEmpty(mPwdEt.getText())) {
            UIHelper.showToast("密码不能为空");
            mPwdEt.requestFocus();
        } else if(!StringUtils.isPhoneValidate(mUserEt.getText().toString())) {
            UIHelper.showToast("用户名为您的手机号码");
            mUserEt.requestFocus();
        } else {
            // Only with a connection is the progress dialog shown and the reconnect event posted
            // with the current field texts; otherwise just a toast appears.
            if (mApplication.isInternet()) {
                mDialog = ProgressDialog.newInstance("正在登陆. . .");
                mDialog.show(getFragmentManager(), null);
                HyApplication.postEvent(new CloudReconnectEvent(StringUtils.getText(mUserEt),
                        StringUtils.getText(mPwdEt)));
            } else {
                UIHelper.showToast("连接失败，请检查网络连接");
            }
        }
    }

    @Subscribe
    public void handleCloudConnectEvent(final CloudConnectEvent event) {
        // The dialog and toast touch the UI, so when the bus calls this off the main thread the
        // same work is posted with runOnUiThread. A successful connect does nothing here, leaving
        // the dialog up until the authentication event arrives.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (!event.getResult()) {
                mDialog.dismiss();
                UIHelper.showToast("连接失败，请检查网络连接");
            }
        } else {
            runOnUiThread(() -> {
                if (!event.getResult()) {
                    mDialog.dismiss();
                    UIHelper.showToast("连接失败，请检查网络连接");
                }
            });
        }
    }

    @Subscribe
    public void handleCloudAuthenEvent(final CloudAuthenEvent event) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            mDialog.dismiss();
            if (event.getResult()) {
                // Saves the credentials as the fields read at this moment, then opens
                // RouterListActivity and finishes this screen so back does not return to it.
                DataUtils.saveUser(mApplication, StringUtils.getText(mUserEt), StringUtils.getText(mPwdEt));

                Intent intent = new Intent(this, RouterListActivity.class);
                startActivity(intent);
                finish();
            } else {
                UIHelper.showToast("登陆失败，请检查用户名或密码");
            }
        } else {
            runOnUiThread(() -> {
                mDialog.dismiss();
                if (event.getResult()) {
                    DataUtils.saveUser(mApplication, StringUtils.getText(mUserEt), StringUtils.getText(mPwdEt));

                    Intent intent = new Intent(this, RouterListActivity.class);
                    startActivity(intent);
                    finish();
                } else {
                    UIHelper.showToast("登陆失败，请检查用户名或密码");
                }
            });
        }
    }

}
