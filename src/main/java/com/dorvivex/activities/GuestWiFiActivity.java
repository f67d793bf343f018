/*
 * Lets the user turn the router's guest WiFi on or off and edit its SSID, password and effect
 * time. onCreate shows a progress dialog and requests the current settings. mGetGstWiFiProcessor
 * stores them as the mOriginal* values and fills the form, falling back to saved preferences when
 * guest WiFi is off. The switch shows or hides the form, the segmented group sets mEffectTime, and
 * operationExecute checks the form against the originals before sending an ON or OFF request.
 * mSetGstWiFiProcessor saves the values after a successful enable, then either finishes the screen
 * or exits the app.
 */
package com.dorvivex.activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.InjectView;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;

import com.kyleduo.switchbutton.SwitchButton;
import com.dorvivex.AppManager;
import com.dorvivex.R;
import com.dorvivex.activities.base.EventBaseActivity;
import com.dorvivex.dialog.InfoDialog;
import com.dorvivex.dialog.ProgressDialog;
import com.dorvivex.network.CommonProcessor;
import com.dorvivex.network.Processor;
import com.dorvivex.network.Request;
import com.dorvivex.utils.common.JsonUtils;
import com.dorvivex.utils.common.RequestUtils;
import com.dorvivex.utils.common.StringUtils;
import com.dorvivex.utils.common.UIHelper;
import com.dorvivex.views.widgets.SegmentedGroup;

import org.json.JSONObject;

public class GuestWiFiActivity extends EventBaseActivity
        implements RadioGroup.OnCheckedChangeListener {

    /**
     * Keys in the "smart" preferences that hold the last guest settings. They are written only
     * after a successful enable and are read when the router reports guest WiFi off.
     */
    private static final String PREF_GUEST_SSID = "guest_ssid";
    private static final String PREF_GUEST_PWD = "guest_pwd";
    private static final String PREF_GUEST_TIME = "guest_time";

    /**
     * Router state as loaded in onCreate. operationExecute compares the form against it to skip
     * unchanged saves and redundant OFF requests.
     */
    private boolean mOriginalStatus;
    private int mOriginalEffectTime;
    private String mOriginalSsid;
    private String mOriginalPwd;
    /**
     * Set by operationExecute just before the request, and read by mSetGstWiFiProcessor to pick
     * the toast and decide whether to save preferences.
     */
    boolean mIsOpenGstWiFi;
    /**
     * Holds 1, 2, 4 or 9, matching the one_rb, two_rb, four_rb and forever_rb buttons.
     */
    int mEffectTime;

    @InjectView(R.id.status_tv)
    TextView mStatusTv;
    @InjectView(R.id.status_switch)
    SwitchButton mStatusSw;
    @InjectView(R.id.conf_ll)
    View mConfView;

    @InjectView(R.id.ssid_et)
    EditText mSsidEt;
    @InjectView(R.id.content_et)
    EditText mPwdEt;

    @InjectView(R.id.time_group)
    SegmentedGroup mTimeGroup;

    private ProgressDialog mDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBarTitle("客人WiFi");
        setBarOperation("保存");
        setContentView(R.layout.activity_guest_wifi);

        // Registered before loading, so that the check calls in the load processor run through
        // onCheckedChanged.
        mTimeGroup.setOnCheckedChangeListener(this);

        mDialog = ProgressDialog.newInstance(getString(R.string.progress_info));
        mDialog.show(getFragmentManager(), null);

        RequestUtils.getGstWiFiRequest()
                .addProcessor(mGetGstWiFiProcessor)
                .execute(mManager);
    }

    private final Processor mGetGstWiFiProcessor = new CommonProcessor() {
        @Override
        public void onSuccess(String response) {
            if (!StringUtils.isCloudResponse(response)) {
                mDialog.dismiss();
                JSONObject jsonResult = JsonUtils.getJsonObject(JsonUtils.parseJsonObject(response), "result");
                mOriginalStatus = JsonUtils.getBooleanFromString(jsonResult, "SET");
                mOriginalSsid = JsonUtils.getString(jsonResult, "SSID");
                mOriginalPwd = JsonUtils.getString(jsonResult, "PWD");
                // A TIME of "NULL" leaves mOriginalEffectTime unchanged, which is 0 before any
                // load.
                if (!"NULL".equals(JsonUtils.getString(jsonResult, "TIME"))) {
                    mOriginalEffectTime = JsonUtils.getIntFromString(jsonResult, "TIME");
                }

                // Fall back to the last saved guest settings when guest WiFi is off
                final SharedPreferences prefs = getSharedPreferences("smart",
                        Context.MODE_PRIVATE);

                final String ssid = prefs.getString(PREF_GUEST_SSID, "ACME_Guest");
                final String pwd = prefs.getString(PREF_GUEST_PWD, "12345678");
                final int time = prefs.getInt(PREF_GUEST_TIME, 9);
                // For example, with the router off and no saved preferences, the form gets
                // ACME_Guest, 12345678 and time 9, so the forever button is checked.
                mEffectTime = mOriginalStatus ? mOriginalEffectTime : time;

                mStatusSw.setChecked(mOriginalStatus);
                mSsidEt.setText(mOriginalStatus ? mOriginalSsid : ssid);
                mSsidEt.setSelection(mSsidEt.length());
                mPwdEt.setText(mOriginalStatus ? mOriginalPwd : pwd);
                mPwdEt.setSelection(mPwdEt.length());

                // Any other value, such as 0 when the router is on and TIME is "NULL", checks no
                // button and leaves mEffectTime as it is.
                if (mEffectTime == 9) {
                    mTimeGroup.check(R.id.forever_rb);
                }
                if (mEffectTime == 1) {
                    mTimeGroup.check(R.id.one_rb);
                }
                if (mEffectTime == 2) {
                    mTimeGroup.check(R.id.two_rb);
                }
                if (mEffectTime == 4) {
                    mTimeGroup.check(R.id.four_rb);
                }
            }
        }

        // mDialog is still null when this processor is built, so failure and timeout dismiss it
        // here, not through the base class.
        @Override
        public void onFailure(String error) {
            super.onFailure(error);
            mDialog.dismiss();
        }

        @Override
        public void onTimeout() {
            super.onTimeout();
            mDialog.dismiss();
        }
    };

    private final Processor mSetGstWiFiProcessor = new CommonProcessor() {
        @Override
        public void onSuccess(String response) {
            // Only a response that StringUtils.isCloudResponse rejects is handled; any other
            // response produces no toast and the screen stays open.
            if (!StringUtils.isCloudResponse(response)) {
                if (mIsOpenGstWiFi) {
                    UIHelper.showToast("客人WiFi成功开启");
                    SharedPreferences prefs = getSharedPreferences("smart",
                            Context.MODE_PRIVATE);
                    prefs.edit()
                            .putString(PREF_GUEST_SSID, StringUtils.getText(mSsidEt))
                            .putString(PREF_GUEST_PWD, StringUtils.getText(mPwdEt))
                            .putInt(PREF_GUEST_TIME, mEffectTime)
                            .apply();
                } else {
                    UIHelper.showToast("客人WiFi成功关闭");
                }
                // With a normal cloud connection the screen simply closes; otherwise the confirm
                // dialog's button exits the whole app through AppManager.
                if (mApplication.isCloudNormal()) {
                    finish();
                } else {
                    InfoDialog.newConfirmDialog()
                            .setTitle("配置提示")
                            .setInfo("配置完成，路由器即将重启，请稍后重新打开")
                            .setConfirmText("确定")
                            .setOnConfirmListener(() -> AppManager.getInstance().exit(mApplication))
                            .show(getFragmentManager());
                }
            }
        }
    };

    @OnCheckedChanged(R.id.status_switch)
    void statusChanged(boolean checked) {
        // Hiding mConfView with GONE also removes its space from the layout.
        if (checked) {
            mStatusTv.setText(getString(R.string.open));
            mConfView.setVisibility(View.VISIBLE);
        } else {
            mStatusTv.setText(getString(R.string.close));
            mConfView.setVisibility(View.GONE);
        }
    }

    /**
     * Toggles the password field's input type; any type other than the hidden-password one becomes
     * hidden. The cursor is moved back to the end after the change.
     */
    @OnClick(R.id.show_pwd_iv)
    void showPassword() {
        if (mPwdEt.getInputType() == (InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT)) {
            mPwdEt.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        } else {
            mPwdEt.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
        }
        mPwdEt.setSelection(mPwdEt.getText().length());
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // The default branch covers four_rb and any other id, so after a change mEffectTime is
        // always one of the four codes.
        switch (checkedId) {
            case R.id.forever_rb:
                mEffectTime = 9;
                break;
            case R.id.one_rb:
                mEffectTime = 1;
                break;
            case R.id.two_rb:
                mEffectTime = 2;
                break;
            default:
                mEffectTime = 4;
                break;
        }
    }

    @Override
    public void operationExecute(View v) {
        if (mStatusSw.isChecked()) {
            String ssid = StringUtils.getText(mSsidEt);
            String pwd = StringUtils.getText(mPwdEt);

            // The no-change check applies only when guest WiFi was on at load; if it was off, a
            // form with the loaded values is still sent.
            if (mOriginalStatus && mOriginalSsid.equals(ssid) && mOriginalPwd.equals(pwd)
                    && mOriginalEffectTime == mEffectTime) {
                UIHelper.showToast("配置尚未更改");
                return;
            }
            // Validation stops at the first failing rule and focuses the field at fault. The order
            // is empty SSID, SSID characters, password characters, empty password, then a minimum
            // of eight characters. For example, a seven-character password that passes the
            // character check still fails the length rule.
            if (ssid.length() == 0) {
                UIHelper.showToast("SSID不能为空");
                mSsidEt.requestFocus();
                return;
            }
            if (!StringUtils.isStringValidate(ssid)) {
                UIHelper.showToast("SSID只能包含字母、数字和下划线");
                mSsidEt.requestFocus();
                return;
            }
            if (!StringUtils.isStringValidate(pwd)) {
                UIHelper.showToast("密码只能包含字母、数字和下划线");
                mPwdEt.requestFocus();
                return;
            }
            if (pwd.length() == 0) {
                UIHelper.showToast("密码不能为空");
                mPwdEt.requestFocus();
                return;
            }
            if (pwd.length() < 8) {
                UIHelper.showToast("密码不能低于8位");
                mPwdEt.requestFocus();
                return;
            }
            if (!StringUtils.isStringValidate(pwd)) {
                UIHelper.showToast("密码只能包含字母、数字和下划线");
                mPwdEt.requestFocus();
                return;
            }
            mIsOpenGstWiFi = true;
        } else {
            // An OFF request is sent only if the router reported guest WiFi on.
            if (!mOriginalStatus) {
                UIHelper.showToast("客人WiFi已经关闭");
                return;
            }
            mIsOpenGstWiFi = false;
        }

        // The fields are read again here, and no progress dialog is shown for the save.
        Request request = RequestUtils.setGstWiFiRequest();
        if (mIsOpenGstWiFi) {
            request.addParam("SET", "ON")
                    .addParam("SSID", StringUtils.getText(mSsidEt))
                    .addParam("PWD", StringUtils.getText(mPwdEt))
                    .addParam("TIME", String.valueOf(mEffectTime));
        } else {
            request.addParam("SET", "OFF");
        }

        request.addProcessor(mSetGstWiFiProcessor)
                .execute(mManager);
    }
}
