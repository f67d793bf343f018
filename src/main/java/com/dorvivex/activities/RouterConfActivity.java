/*
 * Lets the user edit the current router's WiFi name and password and save them. onCreate fills
 * both fields from the inherited mCurrentRouter. The bar's save operation runs operationExecute,
 * which validates input and sends a config request carrying a WIFI map. mConfProcessor then writes
 * the saved values back into mCurrentRouter. When the cloud is not normal, the user is told to
 * reconnect and the app exits.
 */
package com.dorvivex.activities;

import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;

import butterknife.InjectView;
import butterknife.OnClick;

import com.dorvivex.AppManager;
import com.dorvivex.R;
import com.dorvivex.activities.base.EventBaseActivity;
import com.dorvivex.dialog.InfoDialog;
import com.dorvivex.network.CommonProcessor;
import com.dorvivex.network.Processor;
import com.dorvivex.utils.common.RequestUtils;
import com.dorvivex.utils.common.StringUtils;
import com.dorvivex.utils.common.UIHelper;

import java.util.HashMap;
import java.util.Map;

public class RouterConfActivity extends EventBaseActivity {
    @InjectView(R.id.ssid_et)
    EditText mSsidEt;
    @InjectView(R.id.content_et)
    EditText mPwdEt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBarTitle("路由器设置");
        setBarOperation("保存");
        // The injected fields are used only after the layout is set, since their views come from
        // activity_router_conf.
        setContentView(R.layout.activity_router_conf);
        mSsidEt.setText(mCurrentRouter.getSsid());
        // Puts the cursor after the prefilled text; the same is done for the password at 77.
        mSsidEt.setSelection(mSsidEt.getText().length());
        mPwdEt.setText(mCurrentRouter.getPwd());
        mPwdEt.setSelection(mPwdEt.getText().length());
    }

    @OnClick(R.id.show_pwd_iv)
    void showPassword() {
        // The check is an exact match on the combined flags. Any other input type, including the
        // visible-password type set below, takes the else branch, so each tap toggles between
        // hidden and shown.
        if (mPwdEt.getInputType() == (InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT)) {
            mPwdEt.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        } else {
            mPwdEt.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
        }
        // Moves the cursor back to the end of the text after the input type changes.
        mPwdEt.setSelection(mPwdEt.getText().length());
    }

    @Override
    public void operationExecute(View view) {
        // The checks run in order, and only the first failure is reported and focused. length
        // counts characters, so a 7-character password stops at the third check while 8 characters
        // passes.
        if (mSsidEt.length() == 0) {
            UIHelper.showToast("SSID不能为空");
            mSsidEt.requestFocus();
        } else if (mPwdEt.length() == 0) {
            UIHelper.showToast("密码不能为空");
            mPwdEt.requestFocus();
        } else if (mPwdEt.length() < 8) {
            UIHelper.showToast("密码不能低于8位");
            mPwdEt.requestFocus();
        } else {
            Map<String, String> wifiParams = new HashMap<>();
            wifiParams.put("SSID", StringUtils.getText(mSsidEt));
            wifiParams.put("PWD", StringUtils.getText(mPwdEt));
            // The security level is always sent as "MAX"; the form has no field for it.
            wifiParams.put("SLEVEL", "MAX");
            RequestUtils.setConfigRequest().addParam("WIFI", wifiParams).addProcessor(mConfProcessor).execute(mManager);
        }
    }

    private final Processor mConfProcessor = new CommonProcessor() {
        @Override
        public void onSuccess(String response) {
            // When the response does not pass filterCloudResponse, nothing here changes and the
            // screen stays open.
            if (StringUtils.filterCloudResponse(response)) {
                // Reads the fields again when the response arrives, not the values captured when
                // the request was sent.
                mCurrentRouter.setSsid(StringUtils.getText(mSsidEt));
                mCurrentRouter.setPwd(StringUtils.getText(mPwdEt));
                mCurrentRouter.setWifiEnable(true);
                if (mApplication.isCloudNormal()) {
                    UIHelper.showToast("设置成功");
                    setResult(RESULT_OK);
                    finish();
                } else {
                    // Without a normal cloud connection the screen is not closed; confirming the
                    // dialog exits the whole app through AppManager.
                    InfoDialog.newConfirmDialog().setTitle("提示")
                            .setInfo("WiFi信息已改变，请重新连接WiFi")
                            .setConfirmText("确定")
                            .setOnConfirmListener(() -> AppManager.getInstance().exit(mApplication))
                            .show(getFragmentManager());
                }
            }
        }
    };
}
