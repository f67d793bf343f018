/*
 * Drives a password reset in two stages over one ClientSocket. Pressing the code button validates
 * the phone number and opens a fresh connection. On connect it sends a temporary-type request;
 * when that succeeds, a heartbeat starts, a code request for the phone number follows, and then
 * the button's countdown begins. Confirm sends the typed code and a SHA-1 of the trimmed new
 * password over that same still-running connection; on success it saves the credentials and
 * finishes with RESULT_OK. While resumed, an SMS receiver fills the code field from a matching
 * message, and mGettingCode blocks overlapping code requests.
 */
package com.dorvivex.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.text.TextUtils;
import android.widget.EditText;

import butterknife.InjectView;
import butterknife.OnClick;

import com.dorvivex.R;
import com.dorvivex.activities.base.BaseActivity;
import com.dorvivex.dialog.ProgressDialog;
import com.dorvivex.network.ClientSocket;
import com.dorvivex.network.Processor;
import com.dorvivex.network.Request;
import com.dorvivex.utils.common.DataUtils;
import com.dorvivex.utils.common.EncryptUtils;
import com.dorvivex.utils.common.GlobalConstants;
import com.dorvivex.utils.common.RequestUtils;
import com.dorvivex.utils.common.StringUtils;
import com.dorvivex.utils.common.UIHelper;
import com.dorvivex.views.widgets.TimerButton;

public class PasswordResetActivity extends BaseActivity {

    @InjectView(R.id.content_et)        EditText mPwdEt;
    @InjectView(R.id.phone_num_et)      EditText mPhoneNumEt;
    @InjectView(R.id.code_et)           EditText mCodeEt;
    @InjectView(R.id.get_code_btn)      TimerButton mCodeBtn;

    private ClientSocket mClient;
    private ProgressDialog mDialog;
    /**
     * Set when a code request starts; cleared by connect failure, by onTerminal and by every reply
     * outcome of the code request. volatile makes each write visible to whichever thread reads it
     * next.
     */
    private volatile boolean mGettingCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setBarTitle("找回密码");
        setContentView(R.layout.activity_pwd_reset);

        // The reset time lives on the application object; a non-zero value set by an earlier
        // instance (setResetTime(60) below) makes this new screen resume the button's countdown.
        if (mApplication.getResetTime() != 0) {
            mCodeBtn.start(mApplication, TimerButton.TYPE_RESET);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Registered only between onResume and onPause, so codes that arrive while the screen is
        // not in front are not filled in; onPause unregisters this same instance.
        IntentFilter filter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
        registerReceiver(mSMSReceiver, filter);
    }

    @Override
    protected void onPause() {
        super.onPause();

        unregisterReceiver(mSMSReceiver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends any connection this screen opened; mClient is still null if no code was ever
        // requested.
        if (mClient != null) mClient.terminal();
    }

    @OnClick(R.id.get_code_btn) void getCode() {
        // Ignores presses while an earlier code request has not finished.
        if (mGettingCode) return;

        if (TextUtils.isEmpty(mPhoneNumEt.getText())) {
            UIHelper.showToast("手机号码为空");
            mPhoneNumEt.requestFocus();
        } else if (!StringUtils.isPhoneValidate(mPhoneNumEt.getText().toString())) {
            UIHelper.showToast("手机号码格式错误");
            mPhoneNumEt.requestFocus();
        } else {
            // The flag is raised before connecting, so a second press during the connect is
            // dropped at the top of this method.
            mGettingCode = true;
            // Any previous connection is ended first, so only one client is live; the new one is
            // the client confirm later reuses.
            if (mClient != null) mClient.terminal();
            mClient = new ClientSocket(mApplication)
                    .bind(GlobalConstants.CLOUD_IP, GlobalConstants.CLOUD_SSL_TEMP_PORT)
                    .connectTimeout(GlobalConstants.CLOUD_CONNECT_TIMEOUT)
                    .requestTimeout(GlobalConstants.CLOUD_RESPONSE_TIMEOUT)
                    .addListener(mSocketListener);
            // From here the flow continues in mSocketListener once the connection result arrives.
            mClient.start();
        }
    }

    /**
     * Checks run in order: password, code, whether a code was ever requested (mClient null), then
     * whether that connection is still running. The reset is sent over the connection that
     * requested the code, so a closed one makes the user fetch a new code.
     */
    @OnClick(R.id.confirm_btn) void confirm() {
        if (TextUtils.isEmpty(mPwdEt.getText())) {
            UIHelper.showToast("密码不能为空");
            mPwdEt.requestFocus();
        } else if (TextUtils.isEmpty(mCodeEt.getText())) {
            UIHelper.showToast("验证码不能为空");
            mCodeEt.requestFocus();
        } else if (mClient == null) {
            UIHelper.showToast("请先获取验证码");
        } else if (mClient.isRunning()) {
            mDialog = ProgressDialog.newInstance("正在重置，请稍后...");
            mDialog.show(getFragmentManager(), null);
            // Only the password is trimmed before hashing, so leading or trailing spaces do not
            // reach the hash; the code is sent as typed.
            Request request = RequestUtils.resetPasswordRequest()
                    .addParam("verification_code", mCodeEt.getText().toString())
                    .addParam("new_hashed_pwd", EncryptUtils.sha1(mPwdEt.getText().toString().trim()))
                    .addProcessor(mResetProcessor).build();
            mClient.request(request);
        } else {
            UIHelper.showToast("请获取验证码");
        }
    }

    private final BroadcastReceiver mSMSReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("android.provider.Telephony.SMS_RECEIVED")) {
                // All parts of one broadcast are joined, since a long SMS arrives split into
                // several PDUs.
                StringBuilder msg = new StringBuilder();
                Bundle bundle = intent.getExtras();
                if (bundle != null) {
                    // pdus holds one raw byte[] per message part, decoded in order below.
                    Object[] pdusObjects = (Object[]) bundle.get("pdus");
                    SmsMessage[] messages = new SmsMessage[pdusObjects.length];
                    for (int i = 0; i < pdusObjects.length; i++) {
                        messages[i] = SmsMessage.createFromPdu((byte[]) pdusObjects[i]);
                    }
                    for (SmsMessage message : messages) msg.append(message.getDisplayMessageBody());
                    String body = msg.toString();
                    // Only bodies containing the fixed marker text are used. Every digit in the
                    // whole body is kept in order, so "code 1234, valid 5 min" fills in "12345".
                    if (body.contains("【虹云网络】")) {
                        char[] temp = body.toCharArray();
                        StringBuilder sb = new StringBuilder();
                        for (char c : temp) {
                            if (Character.isDigit(c)) sb.append(c);
                        }
                        mCodeEt.setText(sb.toString());
                        // Moves the cursor to the end of the filled code.
                        mCodeEt.setSelection(mCodeEt.length());
                    }
                }
            }
        }
    };

    private final ClientSocket.OnSocketStateChangedListener mSocketListener = new ClientSocket.OnSocketStateChangedListener() {
        @Override
        public void onSuccess() {
            // Runs once the connection is made; the temporary type FIND_PASSWORD is set first, and
            // its reply goes to mTypeProcessor.
            Request request = RequestUtils.setTmpTypeRequest()
                    .addParam("type", "FIND_PASSWORD")
                    .addProcessor(mTypeProcessor).build();
            mClient.request(request);
        }

        @Override
        public void onFailure() {
            UIHelper.showToast("无法连接服务器，请检查网络连接");
            // Clearing the flag lets the user press the code button again after a failed connect.
            mGettingCode = false;
        }

        @Override
        public void onTerminal() {
            mGettingCode = false;
        }
    };

    private final Processor mTypeProcessor = new Processor() {
        @Override
        public void onSuccess(String response) {
            // The heartbeat starts before the code request, so the connection keeps being pinged
            // while the user waits for the SMS and then presses confirm.
            mClient.heartbeat(RequestUtils.cloudHeartBeatRequest(), GlobalConstants.CLOUD_HEARTBEAT_INTERVAL);
            Request req = RequestUtils.getCodeRequest()
                    .addParam("phone_num", mPhoneNumEt.getText().toString())
                    .addProcessor(mCodeProcessor).build();
            mClient.request(req);
        }

        @Override
        public void onFailure(String response) {
            UIHelper.showToast("请求出错");
            // mGettingCode is not cleared here; only mSocketListener.onTerminal or mCodeProcessor
            // clears it.
            mClient.terminal();
        }

        @Override
        public void onTimeout() {
            UIHelper.showToast("请求出错");
            mClient.terminal();
        }
    };

    /**
     * On success the connection stays open because confirm reuses it; failure and timeout close
     * it, after which confirm asks for a new code.
     */
    private final Processor mCodeProcessor = new Processor() {
        @Override
        public void onSuccess(String response) {
            UIHelper.showToast("发送成功");
            mGettingCode = false;
            // 60 is stored on the application object, so the countdown outlives this activity and
            // onCreate can read it back.
            mApplication.setResetTime(60);
            mCodeBtn.start(mApplication, TimerButton.TYPE_RESET);
        }

        @Override
        public void onFailure(String response) {
            UIHelper.showToast("发送失败");
            mGettingCode = false;
            mClient.terminal();
        }

        @Override
        public void onTimeout() {
            UIHelper.showToast("响应超时");
            mGettingCode = false;
            mClient.terminal();
        }
    };

    /**
     * Every outcome dismisses the dialog shown in confirm and closes the connection.
     */
    private final Processor mResetProcessor = new Processor() {
        @Override
        public void onSuccess(String response) {
            mDialog.dismiss();
            UIHelper.showToast("重置密码成功");
            mClient.terminal();
            // Zeroing the stored time stops a later visit from resuming the countdown.
            mApplication.setResetTime(0);
            // Saves the phone number and the password field's text as the current user; RESULT_OK
            // then tells the caller the reset succeeded.
            DataUtils.saveUser(mApplication,
                    StringUtils.getText(mPhoneNumEt),
                    StringUtils.getText(mPwdEt));
            setResult(RESULT_OK);
            finish();
        }

        @Override
        public void onFailure(String response) {
            mDialog.dismiss();
            UIHelper.showToast("重置密码失败");
            mClient.terminal();
        }

        @Override
        public void onTimeout() {
            mDialog.dismiss();
            UIHelper.showToast("响应超时");
            mClient.terminal();
        }
    };
}
