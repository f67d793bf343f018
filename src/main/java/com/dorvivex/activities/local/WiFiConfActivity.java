/*
 * Collects a WiFi name and password, checks them, and sends them with any WAN settings in one
 * local configuration request while a progress dialog is shown. onCreate fills the WAN map from
 * the launching intent, and config builds and sends the request. On success, mConfigProcessor
 * dismisses the progress dialog and shows a confirm dialog whose button exits the app.
 */
package com.dorvivex.activities.local;

import android.os.Bundle;
import android.text.InputType;
import android.widget.EditText;

import butterknife.InjectView;
import butterknife.OnClick;
import butterknife.OnFocusChange;

import com.dorvivex.AppManager;
import com.dorvivex.R;
import com.dorvivex.activities.base.LocalEventBaseActivity;
import com.dorvivex.dialog.InfoDialog;
import com.dorvivex.dialog.ProgressDialog;
import com.dorvivex.network.CommonProcessor;
import com.dorvivex.network.Processor;
import com.dorvivex.network.Request;
import com.dorvivex.utils.common.RequestUtils;
import com.dorvivex.utils.common.StringUtils;
import com.dorvivex.utils.common.UIHelper;

import java.util.HashMap;
import java.util.Map;

public class WiFiConfActivity extends LocalEventBaseActivity {
  @InjectView(R.id.ssid_et) EditText mSsidEt;
  @InjectView(R.id.content_et) EditText mPwdEt;
  /** Built before mConfigProcessor, so its failure and timeout handling dismisses this dialog. */
  final ProgressDialog mDialog = ProgressDialog.newInstance("正在配置，请稍后...");
  /**
   * WAN settings are read once in onCreate. The map is empty when the intent's type is not 0, 1 or
   * 2, and then config sends no WAN section.
   */
  private Map<String, String> mWanParams;

  private final Processor mConfigProcessor = new CommonProcessor(mDialog) {
    @Override public void onSuccess(String response) {
      mDialog.dismiss();
      // The message uses the field's untrimmed text, whereas the request carried the trimmed SSID;
      // confirming exits the app through AppManager.
      InfoDialog.newConfirmDialog()
          .setTitle("配置提示")
          .setInfo("配置完成，路由器即将重启，请稍后重新连接名为“" + mSsidEt.getText().toString() + "”的WiFi")
          .setConfirmText("确定")
          .setOnConfirmListener(() -> AppManager.getInstance().exit(mApplication))
          .show(getFragmentManager());
    }
  };

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_wifi_conf, true);

    mWanParams = new HashMap<>();
    // A missing type gives -1, which matches no case. Type 0 copies CTYPE, USER and PWD; type 1
    // copies only CTYPE; type 2 copies CTYPE plus IP, MASK, GTW and DNS.
    int mode = getIntent().getIntExtra("type", -1);
    switch (mode) {
      case 0:
        mWanParams.put("CTYPE", getIntent().getStringExtra("CTYPE"));
        mWanParams.put("USER", getIntent().getStringExtra("USER"));
        mWanParams.put("PWD", getIntent().getStringExtra("PWD"));
        break;
      case 1:
        mWanParams.put("CTYPE", getIntent().getStringExtra("CTYPE"));
        break;
      case 2:
        mWanParams.put("CTYPE", getIntent().getStringExtra("CTYPE"));
        mWanParams.put("IP", getIntent().getStringExtra("IP"));
        mWanParams.put("MASK", getIntent().getStringExtra("MASK"));
        mWanParams.put("GTW", getIntent().getStringExtra("GTW"));
        mWanParams.put("DNS", getIntent().getStringExtra("DNS"));
        break;
    }

    // Places the cursor after any text already in the SSID field.
    mSsidEt.setSelection(mSsidEt.length());
  }

  @OnFocusChange(R.id.content_et) void focusChanged(boolean hasFocus) {
    // The password input type is set only when focus arrives; the cursor moves to the end on both
    // gaining and losing focus.
    if (hasFocus) mPwdEt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
    mPwdEt.setSelection(mPwdEt.length());
  }

  @OnClick(R.id.finish_btn) void config() {
    // The checks run in order on the trimmed text that is sent: empty SSID, empty password, then a
    // password under 8 characters (7 is rejected). The first failure shows a toast, focuses that
    // field and sends nothing.
    if (StringUtils.getText(mSsidEt).length() == 0) {
      UIHelper.showToast("SSID不能为空");
      mSsidEt.requestFocus();
    } else if (StringUtils.getText(mPwdEt).length() == 0) {
      UIHelper.showToast("密码不能为空");
      mPwdEt.requestFocus();
    } else if (StringUtils.getText(mPwdEt).length() < 8) {
      UIHelper.showToast("密码长度不能低于8位");
      mPwdEt.requestFocus();
    } else {
      Map<String, String> wifiParams = new HashMap<>();
      wifiParams.put("SSID", mSsidEt.getText().toString().trim());
      wifiParams.put("PWD", mPwdEt.getText().toString().trim());
      wifiParams.put("SLEVEL", "MAX");

      // The dialog is shown before the request is executed, so it is already up when any response
      // handling dismisses it.
      mDialog.show(getFragmentManager(), null);

      Request request = RequestUtils.setConfigRequest().addParam("WIFI", wifiParams);
      // With type 1, for example, the map has one entry and WAN is sent carrying just CTYPE.
      if (mWanParams.size() != 0) request.addParam("WAN", mWanParams);
      request
          .addProcessor(mConfigProcessor)
          .executeByLocal(mApplication.connectionManager());
    }
  }
}
