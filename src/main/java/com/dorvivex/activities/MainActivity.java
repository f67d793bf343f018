/*
 * Runs the home screen of a connected router: it polls the router for memory, bandwidth, client
 * count, uptime and internet state, renders them, and lets buttons and voice commands switch
 * Wi-Fi, safe mode and guest Wi-Fi or open other screens. Requests are built by RequestUtils and
 * run on mManager; their replies reach Processor fields and inner classes that update both the
 * views and the shared mCurrentRouter model. onCreate wires up speech and the startup prompts,
 * onResume starts a 4 s polling Timer that onPause cancels, and a Handler keeps a local one-second
 * uptime clock and resets the back-to-exit counter.
 */
package com.dorvivex.activities;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.speech.RecognitionListener;
import android.speech.SpeechRecognizer;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.InjectView;
import butterknife.OnClick;

import com.baidu.speech.VoiceRecognitionService;
import com.baidu.speechsynthesizer.SpeechSynthesizer;
import com.baidu.speechsynthesizer.publicutility.SpeechLogger;
import com.google.common.eventbus.Subscribe;
import com.dorvivex.AppManager;
import com.dorvivex.R;
import com.dorvivex.activities.base.EventBaseActivity;
import com.dorvivex.dialog.InfoDialog;
import com.dorvivex.dialog.ProgressDialog;
import com.dorvivex.models.Router;
import com.dorvivex.network.CommonProcessor;
import com.dorvivex.network.Processor;
import com.dorvivex.service.UpgradeService;
import com.dorvivex.utils.common.GlobalConstants;
import com.dorvivex.utils.common.JsonUtils;
import com.dorvivex.utils.common.RequestUtils;
import com.dorvivex.utils.common.StringUtils;
import com.dorvivex.utils.common.UIHelper;
import com.dorvivex.utils.common.VoiceUtils;
import com.dorvivex.utils.event.local.BoundStatusQueryEvent;
import com.dorvivex.views.widgets.StatusView;
import com.dorvivex.views.widgets.VolumeView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.joda.time.DateTime;
import org.json.JSONObject;

/**
 * 主页
 */
public class MainActivity extends EventBaseActivity {
    @InjectView(R.id.status_iv)
    ImageView mStatusIv;
    @InjectView(R.id.safe_btn)
    ImageButton mSafeBtn;
    @InjectView(R.id.wifi_btn)
    ImageButton mWifiBtn;
    @InjectView(R.id.status_view)
    StatusView mMemStatusView;
    @InjectView(R.id.run_time_tv)
    TextView mRunTimeTv;
    //连接设备数
    @InjectView(R.id.device_num_tv)
    TextView mDevNumTv;
    //上传
    @InjectView(R.id.up_tv)
    TextView mUpTv;
    //下载
    @InjectView(R.id.down_tv)
    TextView mDownTv;
    //上传单位
    @InjectView(R.id.up_order_tv)
    TextView mUpOrderTv;
    //下载单位
    @InjectView(R.id.down_order_tv)
    TextView mDownOrderTv;

    /**
     * mForeground limits the bus-driven bind prompt to while the activity is resumed; mKeyCount
     * counts back presses inside the exit window.
     */
    private boolean mForeground = true;
    private int mKeyCount;

    /**
     * Format for the uptime label; %1$s receives StringUtils.timeToString of mRunTime, which
     * counts seconds because the Handler adds one per second.
     */
    static String sRunTimeFormat = "运行时间 %1$s";
    //系统运行时间
    long mRunTime;

    //上传带宽
    int mUps;
    //下载带宽
    int mDps;

    //已连接设备
    int mClientNum;

    //Timer
    private Timer mTimer;
    /**
     * Both are created by showPopupWindow on a speak-button press and are null before the first
     * press; the recognition listener drives mVolumeView's animation.
     */
    private PopupWindow mPopupWindow;
    private VolumeView mVolumeView;
    /**
     * Created only when the user confirms a firmware upgrade, and dismissed by mUpgradeProcessor
     * when the upgrade ends, fails or times out.
     */
    ProgressDialog mProgressDialog;

    //绑定弹窗已提示标志
    boolean mTipFlag;

    /**
     * The recognizer is bound to the Baidu VoiceRecognitionService in onCreate and destroyed in
     * onDestroy; the synthesizer speaks the replies to voice commands and the guest Wi-Fi results.
     */
    private SpeechRecognizer mSpeechRecognizer;
    private SpeechSynthesizer mSpeechSynthesizer;

    /**
     * Message 0 is the uptime tick: it adds one second, redraws the label and reposts itself, so
     * once the first system-info reply starts it, it runs until onDestroy clears the queue. Any
     * other message, posted 3 s after the first back press, resets the back counter.
     */
    final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                mRunTime++;
                mRunTimeTv.setText(String.format(sRunTimeFormat, StringUtils.timeToString(mRunTime)));
                mHandler.sendEmptyMessageDelayed(0, 1000);
            } else {
                mKeyCount = 0;
            }
        }
    };

    static {
        // Loads the native libraries the speech SDKs need when the class is initialized. Only a
        // missing BDSpeechDecoder_V1 is tolerated; any other failed load throws
        // UnsatisfiedLinkError out of class initialization.
        System.loadLibrary("gnustl_shared");
        try {
            System.loadLibrary("BDSpeechDecoder_V1");
        } catch (UnsatisfiedLinkError e) {
            SpeechLogger.logD("load BDSpeechDecoder_V1 failed, ignore");
        }
        System.loadLibrary("bd_etts");
        System.loadLibrary("bds");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main, true);

        // The 02 icons mark the on state, as wifiSwitch and the processors also use them, so the
        // cached router flags choose the starting look.
        if (mCurrentRouter.isWifiEnable()) {
            mWifiBtn.setImageResource(R.drawable.option_wifi_02);
        }
        if (mCurrentRouter.isSafe()) {
            mSafeBtn.setImageResource(R.drawable.option_safe_02);
        }
        // The recognizer must exist with its listener set before the speak button below can start
        // listening.
        mSpeechRecognizer = SpeechRecognizer.createSpeechRecognizer(this, new ComponentName(this, VoiceRecognitionService.class));
        mSpeechRecognizer.setRecognitionListener(mRecognitionListener);

        mSpeechSynthesizer = VoiceUtils.getAndInitSpeechSynthesizer(mApplication, null);
        SpeechLogger.setLogLevel(6);
        //管理路由器固件更新
        if (StringUtils.checkUpdate(mApplication)) {
            // Any difference between the installed and latest firmware strings offers an upgrade,
            // not only a newer version. Confirming shows the progress dialog and starts the
            // polling upgrade request handled by mUpgradeProcessor.
            String ver = mCurrentRouter.getVer();
            String lastVer = mCurrentRouter.getLatestVer();
            if (!ver.equals(lastVer)) {
                InfoDialog.newCACDialog().setTitle("固件升级").setInfo("您的当前路由器固件版本是" + ver + "，最新版是" + lastVer + "，是否需要升级？")
                        .setConfirmText("立即升级").setCancelText("暂不升级").setOnConfirmListener(() -> {
                    mProgressDialog = ProgressDialog.newInstance("正在升级，请稍后. . .");
                    mProgressDialog.show(getFragmentManager(), null);
                    RequestUtils.upgradeRequest().addProcessor(mUpgradeProcessor).execute(mManager);
                }).show(getFragmentManager());
            }
            // The app update check runs on a worker thread because it does blocking network I/O.
            // The first line of the fetched file is split on spaces: field 0 is a version code
            // compared with the installed one, and field 1 is the name shown. A line such as "12
            // 1.3" gives code 12 and name 1.3. An IO error, a bad number or a short line is
            // printed and otherwise ignored.
            new Thread(() -> {
                try {
                    String url = GlobalConstants.UPDATE_ADDRESS
                            + mCurrentRouter.getVer() + GlobalConstants.UPDATE_VERSION_NAME;
                    URLConnection connection = new URL(url).openConnection();
                    InputStream is = connection.getInputStream();
                    String[] data;
                    try (BufferedReader reader = new BufferedReader(new InputStreamReader(is))) {
                        data = reader.readLine().split(" ");
                    }
                    int verCode = Integer.parseInt(data[0]);
                    if (verCode > StringUtils.getSoftVerCode(mApplication)) {
                        InfoDialog dialog = InfoDialog.newCACDialog().setTitle("版本更新").setInfo("您当前的星河管家app版本是" + StringUtils.getSoftVerName(mApplication)
                                + "，最新的版本为" + data[1] + "，是否更新？").setConfirmText("立即更新").setCancelText("暂不更新")
                                .setOnConfirmListener(() -> startService(new Intent(this, UpgradeService.class)));
                        // The dialog is built on the worker thread but shown through
                        // runOnUiThread, because fragment transactions belong on the main thread.
                        runOnUiThread(() -> dialog.show(getFragmentManager()));
                    }
                } catch (IOException | RuntimeException e) {
                    e.printStackTrace();
                }
            }).start();
        }


        // This runs whether or not updates were checked: a password StringUtils judges weak always
        // brings up the prompt to open RouterConfActivity.
        if (StringUtils.isWeakPassword(mCurrentRouter.getPwd())) {
            InfoDialog.newCACDialog().setTitle("安全提示").setInfo("您的无线WiFi存在风险，是否立即修改").setConfirmText("立即修改")
                    .setCancelText("取消").setOnConfirmListener(() -> jumpActivity(RouterConfActivity.class)).show(getFragmentManager());
        }

        ImageButton speakBtn = (ImageButton) findViewById(R.id.speak_btn);
        // Push-to-talk. A press starts listening only when the cloud session is up and the router
        // is cloud type; the other press cases explain why voice is unavailable or offer binding
        // or login. A release stops listening only once a popup has been created. The listener
        // returns true only on those two paths, so other touches fall through to normal button
        // handling.
        speakBtn.setOnTouchListener((view, event) -> {
            boolean handled = false;
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (mApplication.isCloudNormal()) {
                    if (mCurrentRouter.isCloudType()) {
                        showPopupWindow();
                        Intent intent = new Intent();
                        intent.putExtra("vad", "touch");
                        VoiceUtils.bindParams(intent);
                        mSpeechRecognizer.startListening(intent);
                        handled = true;
                    } else {
                        if (mCurrentRouter.isBound()) {
                            InfoDialog.newConfirmDialog().setTitle("语音控制").setInfo("您未获取远程管理权限，请联系路由器所有者获取权限").setConfirmText("好的").show(getFragmentManager());
                        } else {
                            InfoDialog.newCACDialog().setTitle("语音控制").setInfo("检测到已登录云平台，是否立即绑定？").setConfirmText("立即绑定").setCancelText("取消")
                                    .setOnConfirmListener(() -> {
                                        RequestUtils.addDevRequest().addParam("dev_id", mCurrentRouter.getDevID()).addParam
                                                ("is_encrypted", false).addProcessor(mBoundProcessor).executeByCloud
                                                (mManager);
                                    }).show(getFragmentManager());
                        }

                    }
                } else {
                    InfoDialog.newCACDialog().setTitle("语音控制").setInfo("本地暂不支持语音控制，请登陆云平台进行操作").setConfirmText("登陆")
                            .setCancelText("取消").setOnConfirmListener(() -> jumpActivity(LoginActivity.class)).show(getFragmentManager());
                }
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                if (mPopupWindow != null) {
                    mPopupWindow.dismiss();
                    mSpeechRecognizer.stopListening();
                    handled = true;
                }
            }
            return handled;
        });
    }

    @OnClick({R.id.more_btn, R.id.setting_btn, R.id.status_view, R.id.status_iv})
    public void handleOperation(View view) {
        switch (view.getId()) {
            case R.id.more_btn:
                jumpActivity(RouterListActivity.class);
                break;
            case R.id.setting_btn:
                jumpActivity(SettingActivity.class);
                break;
            case R.id.status_view:
                RequestUtils.speedDeviceRequest().addProcessor(new CommonProcessor(false)).execute(mManager);
                mMemStatusView.startAnimation();
                break;
            case R.id.status_iv:
                if (!mApplication.isInternet()) {
                    jumpActivity(NetDiagnosticActivity.class);
                }
                break;
            default:
                break;
        }
    }

    @OnClick(R.id.wifi_btn)
    public void wifiSwitch() {
        if (mCurrentRouter.isCloudType()) {
            if (mCurrentRouter.getSsid() == null) {
                InfoDialog.newCACDialog().setTitle("开关WiFi").setInfo("WiFi尚未配置，无法进行该操作，请先配置").setConfirmText("配置")
                        .setCancelText("取消").setOnConfirmListener(() -> {
                    Intent intent = new Intent(this, RouterConfActivity.class);
                    startActivityForResult(intent, 0);
                }).show(getFragmentManager());
            } else {
                // The icon is flipped ahead of the reply and the button disabled until
                // mWiFiProcessor answers. The model is not changed yet, so a failure can restore
                // the icon from isWifiEnable. SLEVEL carries the wanted state, the inverse of the
                // current one, next to the unchanged SSID and password.
                if (mCurrentRouter.isWifiEnable()) {
                    mWifiBtn.setImageResource(R.drawable.option_wifi_01);
                } else {
                    mWifiBtn.setImageResource(R.drawable.option_wifi_02);
                }
                mWifiBtn.setEnabled(false);
                Map<String, String> params = new HashMap<>();
                params.put("SSID", mCurrentRouter.getSsid());
                params.put("PWD", mCurrentRouter.getPwd());
                params.put("SLEVEL", StringUtils.boolToString(!mCurrentRouter.isWifiEnable()));
                RequestUtils.setConfigRequest().addParam("WIFI", params).addProcessor(mWiFiProcessor).execute(mManager);
            }
        } else {
            // Bound but not cloud type: logged-in users only get a notice about missing remote
            // permission, others are sent to login when online or told the router has no internet.
            if (mCurrentRouter.isBound()) {
                if (mApplication.isCloudNormal()) {
                    InfoDialog.newConfirmDialog().setTitle("开关WiFi").setInfo("您未获取远程管理权限，请联系路由器所有者获取权限").setConfirmText("好的").show(getFragmentManager());
                } else if (mApplication.isInternet()) {
                    InfoDialog.newCACDialog().setTitle("开关WiFi").setInfo("本地暂不支持开关WiFi操作，请登陆云平台进行操作").setConfirmText("登陆")
                            .setCancelText("取消").setOnConfirmListener(() -> jumpActivity(LoginActivity.class)).show(getFragmentManager());
                } else {
                    InfoDialog.newConfirmDialog().setTitle("开关WiFi").setInfo("您的路由器无法连接到互联网，请连接网络后重试").setConfirmText("好的").show(getFragmentManager());
                }
            } else {
                if (mApplication.isCloudNormal()) {
                    InfoDialog.newCACDialog().setTitle("开关WiFi").setInfo("检测到已登录云平台，是否立即绑定？").setConfirmText("立即绑定").setCancelText("取消")
                            .setOnConfirmListener(() -> {
                                RequestUtils.addDevRequest().addParam("dev_id", mCurrentRouter.getDevID()).addParam
                                        ("is_encrypted", false).addProcessor(mBoundProcessor).executeByCloud
                                        (mManager);
                            }).show(getFragmentManager());
                } else {
                    if (mApplication.isInternet()) {
                        InfoDialog.newCACDialog().setTitle("开关WiFi").setInfo("本地暂不支持开关WiFi操作，请登陆云平台进行操作").setConfirmText("登陆")
                                .setCancelText("取消").setOnConfirmListener(() -> jumpActivity(LoginActivity.class)).show(getFragmentManager());
                    } else {
                        InfoDialog.newConfirmDialog().setTitle("开关WiFi").setInfo("您的路由器无法连接到互联网，请连接网络后重试").setConfirmText("好的").show(getFragmentManager());
                    }
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A successful return from the configuration screen is shown as Wi-Fi on; only the icon
        // changes here.
        if (resultCode == RESULT_OK) {
            mWifiBtn.setImageResource(R.drawable.option_wifi_02);
        }
    }

    @OnClick(R.id.safe_btn)
    public void safeSwitch() {
        // Sends the inverse of the cached safe-mode flag; the icon and the model change only when
        // mSafeProcessor sees a successful reply.
        RequestUtils.setConfigRequest().addParam("SAFE", StringUtils.boolToString(!mCurrentRouter.isSafe()))
                .addProcessor(mSafeProcessor).execute(mManager);
    }

    @OnClick({R.id.mgr_btn, R.id.smart_btn, R.id.diag_btn, R.id.parental_btn, R.id.guest_btn})
    public void menuClick(View view) {
        switch (view.getId()) {
            case R.id.mgr_btn:
                jumpActivity(TerminalMgrActivity.class);
                break;
            case R.id.smart_btn:
                jumpActivity(SmartHomeActivity.class);
                break;
            case R.id.diag_btn:
                jumpActivity(NetDiagnosticActivity.class);
                break;
            case R.id.parental_btn:
                jumpActivity(ParentalControlActivity.class);
                break;
            default:
                jumpActivity(GuestWiFiActivity.class);
                break;

        }

    }


    /**
     * Shows the listening popup centred on screen at 6/7 of the display width and 3/5 of its
     * height, with integer division: a 1080 x 1920 display gives 925 x 1152. A new popup is
     * created on every press, and the volume view it holds is what the recognition callbacks
     * animate.
     */
    public void showPopupWindow() {
        View contentView = LayoutInflater.from(mApplication).inflate(R.layout.popup_speech, null);
        Point size = new Point();
        getWindowManager().getDefaultDisplay().getSize(size);
        mVolumeView = (VolumeView) contentView.findViewById(R.id.wave_view);
        mPopupWindow = new PopupWindow(contentView, size.x * 6 / 7, size.y * 3 / 5, true);
        mPopupWindow.showAtLocation(mStatusIv, Gravity.CENTER, 0, 0);
    }


    /**
     * Issues the same request and animation as tapping the status view; the voice commands use it.
     */
    private void speedDevice() {
        RequestUtils.speedDeviceRequest().addProcessor(new CommonProcessor(false)).execute(mManager);
        mMemStatusView.startAnimation();
    }

    /**
     * Handles each polled system-info reply. The memory shown is 100 minus the MEM value, so MEM
     * 35 draws 65. The bandwidth values are kept in mUps and mDps and split into a number and a
     * unit label by StringUtils, and mClientNum feeds both the device count and the voice answers.
     */
    private final Processor mSysInfoProcessor = new CommonProcessor(false) {

        @Override
        public void onSuccess(String response) {
            if (StringUtils.filterCloudResponse(response)) {
                JSONObject json = JsonUtils.parseJsonObject(response);
                JSONObject result = JsonUtils.getJsonObject(json, "result");
                int memUsed = 100 - JsonUtils.getIntFromString(result, "MEM");
                mDps = JsonUtils.getIntFromString(result, "DPS");
                mUps = JsonUtils.getIntFromString(result, "UPS");
                mClientNum = JsonUtils.getIntFromString(result, "CLIS");
                boolean inet = JsonUtils.getBooleanFromString(result, "INET");

                mMemStatusView.setValue(memUsed);
                mUpTv.setText(StringUtils.bitToString(mUps));
                mUpOrderTv.setText(StringUtils.getBitOrder(mUps));
                mDownTv.setText(StringUtils.bitToString(mDps));
                mDownOrderTv.setText(StringUtils.getBitOrder(mDps));
                mDevNumTv.setText(String.format("设备连接数 %1$s", mClientNum));

                mStatusIv.setImageResource(inet ? R.drawable.net_status_normal : R.drawable.net_status_abnormal);

                // mRunTime is 0 only before the first reply, so uptime is seeded once from RTIME
                // minutes (90 gives 5400 s) and the Handler clock takes over; later polls do not
                // resync it. The bind prompt shares this gate, and mTipFlag, also used by
                // handleBoundStatusQueryEvent, keeps it from repeating.
                if (mRunTime == 0) {
                    mRunTime = JsonUtils.getIntFromString(result, "RTIME") * 60;
                    mRunTimeTv.setText(String.format(sRunTimeFormat, StringUtils.timeToString(mRunTime)));
                    mHandler.sendEmptyMessageDelayed(0, 1000);
                    if (!mCurrentRouter.isBound() && !mTipFlag) {
                        if (mApplication.isCloudNormal()) {
                            InfoDialog.newCACDialog().setTitle("路由器绑定").setInfo("检测到已登录云平台，是否立即绑定？").setConfirmText("马上").setCancelText("稍后")
                                    .setOnConfirmListener(() -> {
                                        RequestUtils.addDevRequest().addParam("dev_id", mCurrentRouter.getDevID()).addParam
                                                ("is_encrypted", false).addProcessor(mBoundProcessor).executeByCloud
                                                (mManager);
                                    }).show(getFragmentManager());
                        } else {
                            InfoDialog.newCACDialog().setTitle("路由器绑定").setInfo("路由器绑定就能升级为智能路由器，是否立即绑定？").setConfirmText("马上").setCancelText("稍后")
                                    .setOnConfirmListener(() -> {
                                        jumpActivity(LoginActivity.class);
                                    }).show(getFragmentManager());
                        }
                        mTipFlag = true;
                    }
                }
            }
        }
    };

    //WiFi
    private final Processor mWiFiProcessor = new CommonProcessor() {
        // On success the toast reports the new state from the still-old flag, and then the model
        // is flipped; wifiSwitch already changed the icon.
        @Override
        public void onSuccess(String response) {
            if (StringUtils.filterCloudResponse(response)) {
                mWifiBtn.setEnabled(true);
                if (mCurrentRouter.isWifiEnable()) {
                    UIHelper.showToast("WiFi已关闭");
                } else {
                    UIHelper.showToast("WiFi已开启");
                }
                mCurrentRouter.setWifiEnable(!mCurrentRouter.isWifiEnable());
            }
        }

        @Override
        public void onFailure(String response) {
            // Failure and timeout re-enable the button and redraw the icon from the unchanged
            // model, undoing the early flip made in wifiSwitch.
            mWifiBtn.setEnabled(true);
            if (mCurrentRouter.isWifiEnable()) {
                mWifiBtn.setImageResource(R.drawable.option_wifi_02);
            } else {
                mWifiBtn.setImageResource(R.drawable.option_wifi_01);
            }
            UIHelper.showToast("设置失败");
        }

        @Override
        public void onTimeout() {
            mWifiBtn.setEnabled(true);
            if (mCurrentRouter.isWifiEnable()) {
                mWifiBtn.setImageResource(R.drawable.option_wifi_02);
            } else {
                mWifiBtn.setImageResource(R.drawable.option_wifi_01);
            }
            UIHelper.showToast("设置失败");
        }
    };
    //安全模式
    private final Processor mSafeProcessor = new CommonProcessor() {

        @Override
        public void onSuccess(String response) {
            // The icon, the toast and the model flip all happen only for a reply that passes
            // filterCloudResponse.
            if (StringUtils.filterCloudResponse(response)) {
                if (mCurrentRouter.isSafe()) {
                    mSafeBtn.setImageResource(R.drawable.option_safe_01);
                    UIHelper.showToast("安全模式已关闭");
                } else {
                    mSafeBtn.setImageResource(R.drawable.option_safe_02);
                    UIHelper.showToast("安全模式已开启");
                }
                mCurrentRouter.setSafe(!mCurrentRouter.isSafe());
            }
        }
    };

    final Processor mBoundProcessor = new CommonProcessor() {
        @Override
        public void onSuccess(String response) {
            UIHelper.showToast("路由器已成功绑定");
            mCurrentRouter.setOwner(mApplication.getCurrentUserId());
            mCurrentRouter.setOwnerName(mApplication.getUsername());
            mCurrentRouter.setType(Router.RouterType.TYPE_COMBINATION);
        }

        @Override
        public void onFailure(String response) {
            UIHelper.showToast("绑定失败，路由器已被绑定");
        }
    };

    //语音识别监听器
    private final RecognitionListener mRecognitionListener = new RecognitionListener() {

        @Override
        public void onReadyForSpeech(Bundle params) {

        }

        @Override
        public void onBeginningOfSpeech() {
            // Animates the popup's volume view between the start and the end of speech.
            mVolumeView.start();
        }

        @Override
        public void onRmsChanged(float rmsdB) {

        }

        @Override
        public void onBufferReceived(byte[] buffer) {

        }

        @Override
        public void onEndOfSpeech() {
            mVolumeView.stop();
        }

        @Override
        public void onError(int error) {
            // Maps the standard SpeechRecognizer error codes to a reason; an unlisted code leaves
            // the reason empty.
            StringBuilder sb = new StringBuilder();
            switch (error) {
                case SpeechRecognizer.ERROR_AUDIO:
                    sb.append("音频问题");
                    break;
                case SpeechRecognizer.ERROR_NETWORK_TIMEOUT:
                    sb.append("连接超时");
                    break;
                case SpeechRecognizer.ERROR_NO_MATCH:
                    sb.append("没有匹配的识别结果");
                    break;
                case SpeechRecognizer.ERROR_NETWORK:
                    sb.append("网络问题");
                    break;
                case SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS:
                    sb.append("权限不足");
                    break;
                case SpeechRecognizer.ERROR_RECOGNIZER_BUSY:
                    sb.append("引擎忙");
                    break;
                case SpeechRecognizer.ERROR_SERVER:
                    sb.append("服务端错误");
                    break;
                case SpeechRecognizer.ERROR_CLIENT:
                    sb.append("其它客户端错误");
                    break;
                case SpeechRecognizer.ERROR_SPEECH_TIMEOUT:
                    sb.append("没有语音输入");
                    break;
            }
            UIHelper.showToast("识别失败：" + sb.toString());
        }

        @Override
        public void onResults(Bundle results) {
            // The origin_result string is matched as plain text by executeVoiceOperation, not
            // parsed. The answer is spoken, and a non-zero return code from speak is shown.
            String jsonRes = results.getString("origin_result");

            String answer = executeVoiceOperation(jsonRes);

            int ret = mSpeechSynthesizer.speak(answer);
            if (ret != 0) {
                UIHelper.showToast("开始合成器失败：错误码：(" + ret + ")");
            }
        }

        /**
         * 执行相关语音操作
         */
        private String executeVoiceOperation(String msg) {
            // Matches the recognized text by substring. Each block is tested on its own, so one
            // phrase can run several actions, and the answer of the last matching block is spoken;
            // with no match the default answer stays. Only lowercase "wifi" is matched. The main
            // Wi-Fi blocks skip phrases containing 客人 so guest commands leave the main network
            // alone, and toggles run only when the cached state differs from the request. The
            // guest Wi-Fi blocks leave the answer as is; their results are spoken by the
            // processors.
            String answer = "无法识别的操作";
            //全匹配
            if (msg.contains("优化") || msg.contains("加速") || msg.contains("清理")) {
                speedDevice();
                answer = "开始进行路由器优化";
            }
            //无线网络
            if ((msg.contains("开启") || msg.contains("打开") || msg.contains("开")) && (msg.contains("wifi") || msg.contains("无线")) && !msg.contains("客人")) {
                if (mCurrentRouter.isWifiEnable()) {
                    answer = "当前无线网络已经开启";
                } else {
                    wifiSwitch();
                    answer = "开始执行操作";
                }
            }
            if ((msg.contains("关闭") || msg.contains("关掉") || msg.contains("关")) && (msg.contains("wifi") || msg.contains("无线")) && !msg.contains("客人")) {
                if (!mCurrentRouter.isWifiEnable()) {
                    answer = "当前无线网络已经关闭";
                } else {
                    wifiSwitch();
                    answer = "开始执行操作";
                }
            }
            //安全模式
            if ((msg.contains("开启") || msg.contains("打开") || msg.contains("开") || msg.contains("进入")) && (msg.contains("安全模式") || msg.contains("防蹭网"))) {
                if (mCurrentRouter.isSafe()) {
                    answer = "安全模式已经开启";
                } else {
                    safeSwitch();
                    answer = "开始执行操作";
                }
            }
            if ((msg.contains("关闭") || msg.contains("关掉") || msg.contains("关") || msg.contains("退出")) && (msg.contains("安全模式") || msg.contains("防蹭网"))) {
                if (!mCurrentRouter.isSafe()) {
                    answer = "安全模式已经关闭";
                } else {
                    safeSwitch();
                    answer = "开始执行操作";
                }
            }
            //网络诊断
            if (msg.contains("网络医生") || msg.contains("网络诊断") || msg.contains("断网") ||
                    msg.contains("断线") || msg.contains("断了") || msg.contains("没了") ||
                    msg.contains("上不去") || msg.contains("上不了")) {
                jumpActivity(NetDiagnosticActivity.class);
                answer = "即将进行了网络诊断";
            }
            //网络
            if ((msg.contains("网") || msg.contains("网络") || msg.contains("宽带")) &&
                    (msg.contains("卡") || msg.contains("慢"))) {
                speedDevice();
                answer = "即将帮您进行了路由器优化，如完成后网络依旧缓慢，请检查网络中是否有设备在下载文件。如过没有，请联系您的网络运营商。";
            }
            //客人wifi
            if ((msg.contains("开启") || msg.contains("打开") || msg.contains("开")) && (msg.contains("客人wifi") || msg.contains("客人无线") ||
                    msg.contains("客人的wifi") || msg.contains("客人的无线"))) {
                // The wanted state is stored before the query, and GetGstWiFiProcessor compares it
                // with the router's current state, sending a change only when the two differ.
                mGuestWiFiWanted = true;
                RequestUtils.getGstWiFiRequest().addProcessor(new GetGstWiFiProcessor(true)).execute(mManager);
            }
            if ((msg.contains("关闭") || msg.contains("关掉") || msg.contains("关")) && (msg.contains("客人wifi") || msg.contains("客人无线") ||
                    msg.contains("客人的wifi") || msg.contains("客人的无线"))) {
                mGuestWiFiWanted = false;
                RequestUtils.getGstWiFiRequest().addProcessor(new GetGstWiFiProcessor(true)).execute(mManager);
            }

            //网络当前上行带宽占用
            if ((msg.contains("网络") || msg.contains("宽带")) && (msg.contains("情况") || msg.contains("状况") || msg.contains("状态")) && (msg.contains("怎么样") ||
                    msg.contains("如何"))) {
                // Uses the latest polled values, so the figures are up to 4 s old and read zero
                // before the first poll.
                answer = "因特网" + (mApplication.isInternet() ? "已" : "未") + "连接，现在的上行带宽占用" + mUps + "bps、下行带宽占用" + mDps + "bps";
            }
            //客人wifi剩余时间
            if ((msg.contains("客人wifi") || msg.contains("客人无线")) && (msg.contains("还有") || msg.contains("剩余") || msg.contains("还剩") ||
                    msg.contains("剩下") || msg.contains("还剩下")) && (msg.contains("多少时间") || msg.contains("多久") || msg.contains("几小时") ||
                    msg.contains("多少分钟"))) {
                // Query-only mode: the processor speaks the remaining guest time instead of
                // switching anything.
                RequestUtils.getGstWiFiRequest().addProcessor(new GetGstWiFiProcessor(false)).execute(mManager);
            }
            //连接设备数
            if ((msg.contains("哪些") || msg.contains("多少") )&& (msg.contains("设备") ||
                    msg.contains("终端") || msg.contains("手机") || msg.contains("机器"))) {
                answer = "您的网络中共有" + mClientNum + "台设备";
            }
            //wifi名修改
            if (msg.contains("wifi名") || msg.contains("无线名") || msg.contains("SSID")) {
                jumpActivity(RouterConfActivity.class);
                answer = "即将帮你跳转到无线名称修改页面，你可重新输入你想要无线名称。";
            }

            return answer;
        }

        @Override
        public void onPartialResults(Bundle partialResults) {

        }

        @Override
        public void onEvent(int eventType, Bundle params) {

        }
    };

    //管理路由器固件更新的Processor
    Processor mUpgradeProcessor = new CommonProcessor(mProgressDialog) {
        // Polls: each non-cloud reply whose PROGRESS is not 10 re-sends the upgrade request with
        // this same processor, so the loop ends only at 10, on a failure or on a timeout. At 10
        // the user is offered a restart.
        @Override
        public void onSuccess(String response) {
            if (!StringUtils.isCloudResponse(response)) {
                JSONObject result = JsonUtils.getResult(response);
                String progress = JsonUtils.getString(result, "PROGRESS");
                if (Integer.parseInt(progress) != 10) {
                    RequestUtils.upgradeRequest().addProcessor(mUpgradeProcessor).execute(mManager);
                } else {
                    mProgressDialog.dismiss();
                    InfoDialog.newCACDialog().setTitle("固件升级").setInfo("升级成功，需要重新启动路由器，是否立即启动？")
                            .setConfirmText("马上").setOnConfirmListener(() -> {
                        RequestUtils.restartRequest().addProcessor(mRestartProcessor).execute(mManager);
                    }).setCancelText("稍后").show(getFragmentManager());
                }
            }
        }

        @Override
        public void onFailure(String response) {
            mProgressDialog.dismiss();
            UIHelper.showToast("升级失败");
        }

        @Override
        public void onTimeout() {
            mProgressDialog.dismiss();
            super.onTimeout();
        }
    };
    //重启的Processor
    final Processor mRestartProcessor = new CommonProcessor() {
        @Override
        public void onSuccess(String response) {
            // After a restart the local connection is dropped and RouterListActivity is opened as
            // a new task, so the user starts again from router selection.
            UIHelper.showToast("重启成功");
            mApplication.connectionManager().terminalLocal();
            UIHelper.startNewTask(RouterListActivity.class);
        }

        @Override
        public void onFailure(String response) {
            UIHelper.showToast("重启失败");
        }
    };

    /**
     * Speaks the result of a guest Wi-Fi change, with on being the state that was requested. When
     * the cloud session is up the activity finishes; otherwise the user is told the router
     * restarts, and the app exits on confirm.
     */
    class SetGstWiFiProcessor extends Processor {
        boolean on;

        SetGstWiFiProcessor(boolean on) {
            this.on = on;
        }

        @Override
        public void onSuccess(String response) {
            if (!StringUtils.isCloudResponse(response)) {
                if (on) {
                    mSpeechSynthesizer.speak("客人WiFi成功开启");
                } else {
                    mSpeechSynthesizer.speak("客人WiFi成功关闭");
                }
                if (mApplication.isCloudNormal()) {
                    finish();
                } else {
                    InfoDialog.newConfirmDialog().setTitle("配置提示").setInfo("配置完成，路由器即将重启，请稍后重新打开").setConfirmText("确定")
                            .setOnConfirmListener(() -> AppManager.getInstance().exit(mApplication)).show(getFragmentManager());
                }
            }
        }

        @Override
        public void onFailure(String response) {
            mSpeechSynthesizer.speak("操作失败");
        }

    }

    /**
     * Handles the guest Wi-Fi status reply in one of two modes chosen by toSwitch: switching
     * compares SET with mGuestWiFiWanted, while querying speaks the time left.
     */
    private class GetGstWiFiProcessor extends Processor {
        boolean toSwitch;

        GetGstWiFiProcessor(boolean toSwitch) {
            this.toSwitch = toSwitch;
        }

        @Override
        public void onSuccess(String response) {
            if (!StringUtils.isCloudResponse(response)) {
                JSONObject json = JsonUtils.parseJsonObject(response);
                JSONObject result = JsonUtils.getJsonObject(json, "result");
                if (toSwitch) {
                    boolean originalStatus = JsonUtils.getBooleanFromString(result, "SET");
                    // The values for turning guest Wi-Fi on come from the smart preferences, with
                    // fixed defaults when unset; they are read even when the change turns it off.
                    SharedPreferences sp = getSharedPreferences("smart", MODE_PRIVATE);
                    String cacheSsid = sp.getString("guest_ssid", "XINGHE_Guest");
                    String cachePwd = sp.getString("guest_pwd", "12345678");
                    int cacheTime = sp.getInt("guest_time", 9);
                    if (originalStatus) {
                        if (mGuestWiFiWanted) {
                            mSpeechSynthesizer.speak("客人WiFi已经开启");
                        } else {
                            RequestUtils.setGstWiFiRequest().addParam("SET", "OFF")
                                    .addProcessor(new SetGstWiFiProcessor(false)).execute(mManager);
                        }

                    } else {
                        if (!mGuestWiFiWanted) {
                            mSpeechSynthesizer.speak("客人WiFi已经关闭");
                        } else {
                            RequestUtils.setGstWiFiRequest().addParam("SET", "ON").addParam("SSID", cacheSsid)
                                    .addParam("PWD", cachePwd).addParam("TIME", String.valueOf(cacheTime))
                                    .addProcessor(new SetGstWiFiProcessor(true)).execute(mManager);
                        }
                    }
                } else {
                    String st = JsonUtils.getString(result, "START_TIME");
                    if ("NULL".equals(st)) {
                        mSpeechSynthesizer.speak("客人WiFi已经关闭");
                    } else {
                        int time = JsonUtils.getIntFromString(result, "TIME");
                        // A TIME of 9 is spoken as permanent, the same value as the guest_time
                        // default above.
                        if (time == 9) {
                            mSpeechSynthesizer.speak("客人WiFi永久生效");
                        } else {
                            // getTimeFromString dates the start in 2015, so now is taken in that year too.
                            DateTime dt = new DateTime(StringUtils.getTimeFromString(st)).plusHours(time);
                            long left = dt.getMillis() - new DateTime().withYear(2015).getMillis();
                            // left is in milliseconds and is spoken as whole hours plus the
                            // minutes remainder mod 60: 5,400,000 ms gives 1 h 30 min.
                            mSpeechSynthesizer.speak("当前剩余时间" + left / 3600000 + "时" + left / 60000 % 60 + "分");
                        }
                    }
                }
            }
        }

        @Override
        public void onFailure(String response) {
            mSpeechSynthesizer.speak("操作失败");
        }
    }

    /**
     * Set by the voice matcher just before a guest Wi-Fi query and read by GetGstWiFiProcessor
     * when the reply arrives.
     */
    private boolean mGuestWiFiWanted;




    @Override
    protected void onResume() {
        super.onResume();
        mForeground = true;
        mTimer = new Timer();
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                RequestUtils.getSysInfoRequest().addProcessor(mSysInfoProcessor).execute(mManager);
            }
        }, 0, 4000);
    }

    @Subscribe
    public void handleBoundStatusQueryEvent(BoundStatusQueryEvent event) {
        if (mForeground) {
            if (!event.getResult() && !mTipFlag) {
                if (mApplication.isCloudNormal()) {
                    InfoDialog.newCACDialog().setTitle("路由器绑定").setInfo("检测到已登录云平台，是否立即绑定？").setConfirmText("马上").setCancelText("稍后")
                            .setOnConfirmListener(() -> {
                                RequestUtils.addDevRequest().addParam("dev_id", mCurrentRouter.getDevID()).addParam
                                        ("is_encrypted", false).addProcessor(mBoundProcessor).executeByCloud
                                        (mManager);
                            }).show(getFragmentManager());
                } else {
                    InfoDialog.newCACDialog().setTitle("路由器绑定").setInfo("路由器绑定就能升级为智能路由器，是否立即绑定？").setConfirmText("马上").setCancelText("稍后")
                            .setOnConfirmListener(() -> {
                                jumpActivity(LoginActivity.class);
                            }).show(getFragmentManager());
                }
            }
            mTipFlag = true;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops polling and marks the activity as in the background; the uptime Handler keeps
        // ticking while paused.
        mForeground = false;
        mTimer.cancel();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes pending uptime ticks and the back-counter reset, so the Handler stops reposting
        // once the activity is gone.
        mHandler.removeCallbacksAndMessages(null);
        mSpeechRecognizer.destroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            mKeyCount++;
            if (mKeyCount == 2) {
                AppManager.getInstance().exit(mApplication);
            } else {
                UIHelper.showToast("再次点击退出程序");
                mHandler.sendEmptyMessageDelayed(1, 3000);
            }
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    /**
     * Starts the given activity with a plain explicit intent, leaving this one on the back stack.
     */
    final void jumpActivity(Class<? extends Activity> cls) {
        Intent intent = new Intent(this, cls);
        startActivity(intent);
    }
}
