/*
 * Lets the user choose how the router's WAN port connects: PPPOE with account and password, DHCP,
 * or static IP. onCreate shows the type detected from the "ctype" extra and selects its form; if
 * no cable link is reported, onResume polls the router every 3 s and switches to the detected
 * type, and onPause stops that polling. switchMode keeps the buttons, the visible panel and
 * mCurrentMode in step. config checks the current form, builds the parameter map, then either
 * hands it to WiFiConfActivity when WiFi is not yet configured or sends it to the router and opens
 * MainActivity on success.
 */
package com.dorvivex.activities.local;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.InjectView;
import butterknife.OnClick;

import com.dorvivex.R;
import com.dorvivex.activities.MainActivity;
import com.dorvivex.activities.base.LocalEventBaseActivity;
import com.dorvivex.dialog.ProgressDialog;
import com.dorvivex.dialog.WanConfigTipDialog;
import com.dorvivex.network.CommonProcessor;
import com.dorvivex.network.Processor;
import com.dorvivex.utils.common.JsonUtils;
import com.dorvivex.utils.common.RequestUtils;
import com.dorvivex.utils.common.StringUtils;
import com.dorvivex.utils.common.UIHelper;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class WanConfActivity extends LocalEventBaseActivity{
    /**
     * These fields are package-visible so the generated injector can assign them; they stay null
     * before injection and after reset.
     */
    @InjectView(R.id.status_tv)
    TextView mStatusTv;
    @InjectView(R.id.pppoe_btn)
    Button mPppoeBtn;
    @InjectView(R.id.dhcp_btn)
    Button mDhcpBtn;
    @InjectView(R.id.static_btn)
    Button mStaticBtn;
    @InjectView(R.id.pppoe_ll)
    View mPppoeView;
    @InjectView(R.id.account_et)
    EditText mAccountEt;
    @InjectView(R.id.content_et)
    EditText mPasswordEt;
    @InjectView(R.id.dhcp_tv)
    TextView mDhcpTv;
    @InjectView(R.id.static_ll)
    View mStaticView;
    @InjectView(R.id.ip_et)
    EditText mIpEt;
    @InjectView(R.id.mask_et)
    EditText mMaskEt;
    @InjectView(R.id.gateway_et)
    EditText mGatewayEt;
    @InjectView(R.id.dns_et)
    EditText mDnsEt;
    @InjectView(R.id.config_btn)
    Button mConfigBtn;

    /**
     * Form mode: 0 PPPOE, 1 DHCP, 2 static. Only switchMode sets it, apart from the brief swap in
     * optionClicked; config picks its branch from it.
     */
    private int mCurrentMode;
    /**
     * Created only in onResume while unlinked; a cancelled Timer cannot schedule again, so each
     * resume makes a new one.
     */
    private Timer mTimer;
    /**
     * Starts true; onCreate clears it for any ctype other than the three known types, and the
     * poller sets it from the router's LINK value.
     */
    private boolean mLinked=true;
    /** Built before mConfigProcessor, so its failure and timeout handling dismisses this dialog. */
    private final ProgressDialog mDialog = ProgressDialog.newInstance("正在配置，请稍后...");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wan_conf,true);

        // The extra must be present, because a switch on a null String throws
        // NullPointerException.
        String ctype=getIntent().getStringExtra("ctype");
        switch (ctype){
            case "STATIC":
                mStatusTv.setText("智能检测到您的上网方式是静态IP");
                break;
            case "PPPOE":
                mStatusTv.setText("智能检测到您的上网方式是PPPOE");
                break;
            case "DHCP":
                mStatusTv.setText("智能检测到您的上网方式是动态IP");
                break;
            // Any other value, such as an empty string, is treated as the cable being unplugged.
            default:
                mLinked=false;
                mStatusTv.setText("路由器WAN口网线未连接，无法检测上网方式，请连接网线后重试");
                break;
        }
        // With no link the PPPOE form is shown as the starting choice.
        if(mLinked){
            switchMode(getIntent().getStringExtra("ctype"));
        }else{
            switchMode("PPPOE");
        }
        // The label matches config, which goes on to WiFi setup instead of sending anything while
        // WiFi is unconfigured.
        if(!mApplication.currentRouter().isWiFiConfigured()){
            mConfigBtn.setText("下一步");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(!mLinked){
            // Poll the router every 3 s until the WAN cable is linked
            mTimer=new Timer();
            // First tick runs at once, then every 3000 ms; ticks do not wait for replies, so
            // several scan requests can be pending at once.
            mTimer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    RequestUtils.scanConnRequest().addProcessor(new CommonProcessor() {
                        @Override
                        public void onSuccess(String response) {
                            JSONObject json=JsonUtils.getResult(response);
                            JSONObject wanJson=JsonUtils.getJsonObject(json,"WAN");
                            // LINK is read from a string field as a boolean; onPause reads the
                            // result to decide whether the timer is still running.
                            mLinked=JsonUtils.getBooleanFromString(wanJson,"LINK");
                            if(mLinked){
                                // An unknown CTYPE leaves the status text unchanged, and
                                // switchMode then falls through to the static form.
                                switch (JsonUtils.getString(wanJson,"CTYPE")) {
                                    case "STATIC":
                                        mStatusTv.setText("智能检测到您的上网方式是静态IP");
                                        break;
                                    case "PPPOE":
                                        mStatusTv.setText("智能检测到您的上网方式是PPPOE");
                                        break;
                                    case "DHCP":
                                        mStatusTv.setText("智能检测到您的上网方式是动态IP");
                                        break;
                                }
                                switchMode(JsonUtils.getString(wanJson,"CTYPE"));
                                // After this cancel mLinked is true, so onPause does not cancel
                                // the timer a second time.
                                mTimer.cancel();
                            }
                        }
                    },30000).executeByLocal(mApplication.connectionManager());
                }
            },0,3000);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // When linked, the timer was either never made or already cancelled by the poller.
        if(!mLinked){
            mTimer.cancel();
        }
    }

    @OnClick({R.id.ignore_btn,R.id.forget_btn})
    public void optionClicked(View v){
        // The ignore button submits DHCP; the forget button only shows a tip dialog.
        if(v.getId()==R.id.ignore_btn){
            // Ignore submits DHCP without changing the visible form, so anything typed into the
            // PPPOE or static fields is not sent. The form's mode comes back for the next submit.
            int mode=mCurrentMode;
            mCurrentMode=1;
            config();
            mCurrentMode=mode;
        }else{
            WanConfigTipDialog.newDialog().show(getFragmentManager());
        }
    }

    @OnClick(R.id.config_btn)
    public void config(){
        HashMap<String,String> param=new HashMap<>();
        switch (mCurrentMode){
            case 0:
                // Both values are trimmed, so whitespace alone counts as empty. The first failing
                // check shows a toast, focuses the field and returns without sending.
                String account=mAccountEt.getText().toString().trim();
                String password=mPasswordEt.getText().toString().trim();
                if(account.length()==0){
                    UIHelper.showToast("账户不能为空");
                    mAccountEt.requestFocus();
                    return;
                }
                if(password.length()==0){
                    UIHelper.showToast("密码不能为空");
                    mPasswordEt.requestFocus();
                    return;
                }
                param.put("CTYPE","PPPOE");
                param.put("USER",account);
                param.put("PWD",password);
                break;
            case 2:
                // Unlike the PPPOE values these are not trimmed. They are checked in order IP,
                // mask, gateway, DNS; the mask must also pass checkMask besides the address
                // format.
                String ip=mIpEt.getText().toString();
                String mask=mMaskEt.getText().toString();
                String gateway=mGatewayEt.getText().toString();
                String dns=mDnsEt.getText().toString();
                if(ip.length()==0) {
                    UIHelper.showToast("IP地址不能为空");
                    mIpEt.requestFocus();
                    return;
                }
                if(!StringUtils.isIPValidate(ip)){
                    UIHelper.showToast("IP地址格式错误");
                    mIpEt.requestFocus();
                    return;
                }
                if(mask.length()==0){
                    UIHelper.showToast("子网掩码不能为空");
                    mMaskEt.requestFocus();
                    return;
                }
                if(!StringUtils.isIPValidate(mask)){
                    UIHelper.showToast("子网掩码格式错误");
                    mMaskEt.requestFocus();
                    return;
                }
                if(!StringUtils.checkMask(mask)){
                    UIHelper.showToast("非法的子网掩码");
                    mMaskEt.requestFocus();
                    return;
                }
                if(gateway.length()==0){
                    UIHelper.showToast("网关不能为空");
                    mGatewayEt.requestFocus();
                    return;
                }
                if(!StringUtils.isIPValidate(gateway)){
                    UIHelper.showToast("网关地址格式错误");
                    mGatewayEt.requestFocus();
                    return;
                }
                if(dns.length()==0){
                    UIHelper.showToast("DNS不能为空");
                    mDnsEt.requestFocus();
                    return;
                }
                if(!StringUtils.isIPValidate(dns)){
                    UIHelper.showToast("DNS地址格式错误");
                    mDnsEt.requestFocus();
                    return;
                }
                param.put("CTYPE","STATIC");
                param.put("IP",ip);
                param.put("MASK",mask);
                param.put("GTW",gateway);
                param.put("DNS",dns);
                break;
            // Mode 1 and any unexpected value send DHCP with CTYPE as the only parameter.
            case 1:
            default:
                param.put("CTYPE","DHCP");
                break;
        }
        // Each parameter becomes its own extra next to "type". For example, a static submit passes
        // type 2 plus CTYPE, IP, MASK, GTW and DNS; a submit from the ignore button passes type 1
        // and only CTYPE=DHCP, because the mode is swapped during the call.
        if(!mApplication.currentRouter().isWiFiConfigured()){
            Intent intent = new Intent(this,WiFiConfActivity.class);
            intent.putExtra("type",mCurrentMode);
            for(String key:param.keySet()){
                intent.putExtra(key,param.get(key));
            }
            startActivity(intent);
            // finish takes this screen off the back stack, so Back from the next screen does not
            // return here.
            finish();
        }else{
            // The dialog is shown before the request goes out; mConfigProcessor dismisses it on
            // success.
            mDialog.show(getFragmentManager(),null);
            // The params are sent under the "WAN" key.
            RequestUtils.setConfigRequest().addParam("WAN",param).addProcessor(mConfigProcessor).executeByLocal(mApplication.connectionManager());
        }
    }

    @OnClick({R.id.pppoe_btn,R.id.dhcp_btn,R.id.static_btn})
    public void modeSelect(View v){
        // The default branch handles static_btn, and any other id would also pick the static form.
        switch (v.getId()){
            case R.id.pppoe_btn:
                switchMode("PPPOE");
                break;
            case R.id.dhcp_btn:
                switchMode("DHCP");
                break;
            default:
                switchMode("STATIC");
                break;
        }
    }

    /**
     * Disables the chosen mode's button, shows its panel and hides the other two. Any string other
     * than "PPPOE" or "DHCP" selects static, and a null string throws.
     */
    private void switchMode(String mode){
        switch (mode){
            case "PPPOE":
                mPppoeBtn.setEnabled(false);
                mDhcpBtn.setEnabled(true);
                mStaticBtn.setEnabled(true);
                mPppoeView.setVisibility(View.VISIBLE);
                mDhcpTv.setVisibility(View.GONE);
                mStaticView.setVisibility(View.GONE);
                mCurrentMode=0;
                break;
            case "DHCP":
                mPppoeBtn.setEnabled(true);
                mDhcpBtn.setEnabled(false);
                mStaticBtn.setEnabled(true);
                mPppoeView.setVisibility(View.GONE);
                mDhcpTv.setVisibility(View.VISIBLE);
                mStaticView.setVisibility(View.GONE);
                mCurrentMode=1;
                break;
            default:
                mPppoeBtn.setEnabled(true);
                mDhcpBtn.setEnabled(true);
                mStaticBtn.setEnabled(false);
                mPppoeView.setVisibility(View.GONE);
                mDhcpTv.setVisibility(View.GONE);
                mStaticView.setVisibility(View.VISIBLE);
                mCurrentMode=2;
                break;
        }
    }

    /**
     * On success it dismisses the dialog, opens MainActivity and finishes this screen, so the WAN
     * form is not left on the back stack.
     */
    private final Processor mConfigProcessor=new CommonProcessor(mDialog) {
        @Override
        public void onSuccess(String response) {
            mDialog.dismiss();
            Intent intent=new Intent();
            intent.setClass(WanConfActivity.this,MainActivity.class);
            startActivity(intent);
            finish();
        }
    };
}
