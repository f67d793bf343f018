/*
 * Registers an account by phone number in two stages over one ClientSocket. The code button
 * validates the number and calls connectServer. On connect, that sends a temporary-type request;
 * its success sends the code request and starts a heartbeat, and the code reply starts the button
 * countdown. register checks the fields, then sends the code and a SHA-1 of the trimmed password
 * over the same still-running connection; on success it saves the credentials and finishes with
 * RESULT_OK. While resumed, an SMS receiver fills the code field, and mGettingCode blocks
 * overlapping code requests.
 */
package com.dorvivex.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.telephony.SmsMessage;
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
import com.dorvivex.utils.common.JsonUtils;
import com.dorvivex.utils.common.RequestUtils;
import com.dorvivex.utils.common.StringUtils;
import com.dorvivex.utils.common.UIHelper;
import com.dorvivex.views.widgets.TimerButton;

public class RegisterActivity extends BaseActivity {

    @InjectView(R.id.username_et)   EditText mUserNameEt;
    @InjectView(R.id.content_et)    EditText mPasswordEt;
    @InjectView(R.id.code_et)       EditText mCodeEt;
    @InjectView(R.id.get_code_btn)  TimerButton mCodeBtn;

    private ClientSocket mClient;
    private ProgressDialog mDialog;
    /**
     * Raised when a code request starts; cleared by connect failure, onTerminal, and every reply
     * outcome of the code request. volatile keeps each write visible across threads.
     */
    private volatile boolean mGettingCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setBarTitle("手机账号注册");
        setContentView(R.layout.activity_register);

        // The register time lives on the application object, so a countdown started by an earlier
        // instance (setRegisterTime(60) below) is resumed here.
        if (mApplication.getRegisterTime() != 0) {
            mCodeBtn.start(mApplication, TimerButton.TYPE_REGISTER);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 填写服务器验证码
        IntentFilter filter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
        registerReceiver(mSMSReceiver, filter);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Unregisters the receiver added in onResume, so codes are filled in only while the screen
        // is in front.
        unregisterReceiver(mSMSReceiver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends any open connection; mClient is null if no code was requested.
        if (mClient != null) mClient.terminal();
    }

    @OnClick(R.id.get_code_btn)
    void getCode() {
        // Drops presses while an earlier code request is unfinished.
        if (mGettingCode) return;

        if (mUserNameEt.length() == 0) {
            UIHelper.showToast("手机号码为空");
            mUserNameEt.requestFocus();
        } else if (!StringUtils.isPhoneValidate(mUserNameEt.getText().toString())) {
            UIHelper.showToast("手机号码格式错误");
            mUserNameEt.requestFocus();
        } else {
            // The flag is set before connecting, so a press during the connect is ignored.
            mGettingCode = true;
            connectServer();
        }
    }

    @OnClick(R.id.register_btn) void register() {
        if (mUserNameEt.length() == 0) {
            UIHelper.showToast("用户名不能为空");
            mUserNameEt.requestFocus();
        } else if (mPasswordEt.length() == 0) {
            UIHelper.showToast("密码不能为空");
            mPasswordEt.requestFocus();
        } else if (mPasswordEt.length() < 5
                || mPasswordEt.getText().length() > 18) {
            UIHelper.showToast("密码为5-18个字符");
            mPasswordEt.requestFocus();
        } else if (mCodeEt.length() == 0) {
            UIHelper.showToast("验证码不能为空");
            mCodeEt.requestFocus();
        } else if (mClient == null) {
            UIHelper.showToast("请先获取验证码");
        } else if (mClient.isRunning()) {
            mDialog = ProgressDialog.newInstance("正在注册，请稍后...");
            mDialog.show(getFragmentManager(), null);
            Request request = RequestUtils.registerRequest()
                    .addParam("verification_code", mCodeEt.getText().toString())
                    .addParam("hashed_pwd", EncryptUtils.sha1(mPasswordEt.getText().toString().trim()))
                    .addProcessor(mRegisterProcessor).build();
            mClient.request(request);
        } else {
            UIHelper.showToast("请重新获取验证码");
        }
    }

    private void connectServer() {
        // Ends the previous client first, so only one connection and one listener set are live at
        // a time.
        if (mClient != null) mClient.terminal();
        mClient = new ClientSocket(mApplication) // 创建SocketClient
                .bind(GlobalConstants.CLOUD_IP, GlobalConstants.CLOUD_SSL_TEMP_PORT)
                .connectTimeout(GlobalConstants.CLOUD_CONNECT_TIMEOUT)
                .requestTimeout(GlobalConstants.CLOUD_RESPONSE_TIMEOUT)
                .addListener(new ClientSocket.OnSocketStateChangedListener() {
                    @Override
                    public void onSuccess() {
                        // Runs once connected; the temporary type REG is set first, and its reply
                        // goes to mTypeProcessor.
                        Request request = RequestUtils.setTmpTypeRequest()
                                .addParam("type", "REG")
                                .addProcessor(mTypeProcessor).build();
                        mClient.request(request);
                    }

                    @Override
                    public void onFailure() {
                        UIHelper.showToast("无法连接服务器，请检查网络连接");
                        mGettingCode = false;
                    }

                    @Override
                    public void onTerminal() {
                        // Also clears the flag when a processor below calls terminal after a
                        // failure.
                        mGettingCode = false;
                    }
                });
        mClient.start(); // 连接服务器
    }

    private final BroadcastReceiver mSMSReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("android.provider.Telephony.SMS_RECEIVED")) {
                StringBuilder msg = new StringBuilder();
                Bundle bundle = intent.getExtras();
                if (bundle != null) {
                    Object[] pdusObjects = (Object[]) bundle.get("pdus");
                    SmsMessage[] messages = new SmsMessage[pdusObjects.length];
                    for (int i = 0; i < pdusObjects.length; i++) {
                        messages[i] = SmsMessage.createFromPdu((byte[]) pdusObjects[i]);
                    }
                    // Joins every PDU of one broadcast, since a long SMS arrives in parts.
                    for (SmsMessage message : messages) msg.append(message.getDisplayMessageBody());
                    String body = msg.toString();
                    // Only bodies containing the fixed marker text are used, and every digit in
                    // the body is kept in order, so "code 4321, valid 5 min" fills in "43215".
                    if (body.contains("【虹云网络】")) {
                        char[] temp = body.toCharArray();
                        StringBuilder sb = new StringBuilder();
                        for (char c : temp) {
                            if (Character.isDigit(c)) sb.append(c);
                        }
                        mCodeEt.setText(sb.toString());
                        // Places the cursor after the filled code.
                        mCodeEt.setSelection(mCodeEt.length());
                    }
                }
            }
        }
    };

    private final Processor mTypeProcessor = new Processor() {
        @Override
        public void onSuccess(String response) {
            Request req = RequestUtils.getCodeRequest() // 发送获取验证码请求
                    .addParam("phone_num", mUserNameEt.getText().toString().trim())
                    .addProcessor(mCodeProcessor).build();
            mClient.request(req);
            // Here the heartbeat starts after the code request, keeping the connection pinged
            // until register reuses it.
            mClient.heartbeat(RequestUtils.cloudHeartBeatRequest(), GlobalConstants.CLOUD_HEARTBEAT_INTERVAL);
        }

        @Override
        public void onFailure(String response) {
            UIHelper.showToast("发送失败");
            // mGettingCode is not cleared here; onTerminal or mCodeProcessor clears it.
            mClient.terminal();
        }

        @Override
        public void onTimeout() {
            UIHelper.showToast("响应超时");
            mClient.terminal();
        }
    };

    /**
     * On success the connection stays open for register; failure and timeout close it, so register
     * then asks for a new code.
     */
    private Processor mCodeProcessor = new Processor() {
        @Override
        public void onSuccess(String response) {
            UIHelper.showToast("发送成功");
            mGettingCode = false;
            // 60 is stored on the application object, so the countdown survives this activity and
            // onCreate resumes it.
            mApplication.setRegisterTime(60);
            mCodeBtn.start(mApplication, TimerButton.TYPE_REGISTER);
        }

        @Override
        public void onFailure(String response) {
            // Reads error.code from the JSON reply; -101 is the only value given its own toast,
            // for an already-registered number, and any other failure closes the connection
            // without a message.
            int code = JsonUtils.getInt(JsonUtils.getJsonObject(JsonUtils.parseJsonObject(response), "error"), "code");
            if (code == -101) UIHelper.showToast("该手机已被注册");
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
     * Every outcome dismisses the dialog shown in register and closes the connection.
     */
    private final Processor mRegisterProcessor = new Processor() {
        @Override
        public void onSuccess(String response) {
            mDialog.dismiss();
            UIHelper.showToast("注册成功");
            mClient.terminal();
            // Zeroing the stored time stops the next visit from resuming the countdown.
            mApplication.setRegisterTime(0);
            // Saves the phone number and the password field's text as the current user before
            // returning RESULT_OK to the caller.
            DataUtils.saveUser(mApplication,
                    StringUtils.getText(mUserNameEt),
                    StringUtils.getText(mPasswordEt));
            setResult(RESULT_OK);
            finish();
        }

        @Override
        public void onFailure(String response) {
            mDialog.dismiss();
            UIHelper.showToast("注册失败");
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
