/*
 * Decides where the app goes at launch. It starts the local and cloud services, then polls the
 * application's four connection and login statuses on a background thread until they settle. The
 * thread reports its verdict as a numbered message to mHandler, which is created with the activity
 * on the main thread. The handler then routes to router setup, the main screen or the router list,
 * asks again for the admin password, or reports an error. jumpActivity and handleError put the
 * intro screen first while the "intro" preference is true. The WAN-scan success path starts
 * WanConfActivity directly. Text from LoadEvents reaching handleLoadEvent is shown in info_tv.
 */
package com.dorvivex.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import com.google.common.eventbus.Subscribe;
import com.dorvivex.HyApplication;
import com.dorvivex.R;
import com.dorvivex.activities.base.BaseActivity;
import com.dorvivex.activities.local.WanConfActivity;
import com.dorvivex.activities.local.WiFiConfActivity;
import com.dorvivex.dialog.InputDialog;
import com.dorvivex.models.Router;
import com.dorvivex.network.ConnectionManager;
import com.dorvivex.network.Processor;
import com.dorvivex.utils.common.JsonUtils;
import com.dorvivex.utils.common.RequestUtils;
import com.dorvivex.utils.event.LoadEvent;
import com.dorvivex.utils.event.local.LocalReconnectEvent;

import org.json.JSONObject;

public class SplashActivity extends BaseActivity {

    /**
     * Message codes: 1 and 2 mean the local router login succeeded or failed, 3 and 4 mean the
     * cloud login succeeded or failed, and 5 means the cloud connection failed. Code 6 comes from
     * handleLoadEvent and carries display text in obj; it falls to the default branch.
     */
    Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case 1:  //小白路由器登录成功
                    // Makes the local router the application's current router; the WAN and WiFi
                    // checks below read their flags from it.
                    mRouter = mApplication.localRouter();
                    mApplication.setCurrentRouter(mRouter);
                    if (!mRouter.isWanConfigured()) {
                        //未配置广域网
                        HyApplication.postEvent(new LoadEvent("检测上网方式"));
                        // Asks the router which WAN connection type it detects, with 30 * 1000 =
                        // 30000 as the processor's timeout. The answer is handled in
                        // mScanConnProcessor.
                        RequestUtils.scanConnRequest()
                                .addProcessor(mScanConnProcessor, 30 * 1000).executeByLocal(mManager);
                    } else {
                        if (!mRouter.isWiFiConfigured()) { //未配置WiFi
                            jumpActivity(WiFiConfActivity.class);
                        } else {
                            jumpActivity(MainActivity.class);
                        }
                    }
                    break;

                case 2: //小白路由器登录失败
                    InputDialog dialog = InputDialog.newInstance("登陆",
                            "登陆失败，请重新输入管理员密码");
                    dialog.setOnConfirmListener(new InputDialog.OnConfirmListener() {
                        @Override
                        public void onConfirm() {
                            mApplication.resetLocal();
                            // The password typed into the dialog travels in the
                            // LocalReconnectEvent, posted after resetLocal.
                            HyApplication.postEvent(new LocalReconnectEvent(dialog.getContent()));
                            // Same polling as in onCreate, but on the local statuses only. Another
                            // login failure posts 2 again, so this dialog reappears until the
                            // login works or the user cancels.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    // Exits only when the local connection succeeded and the login
                                    // succeeded or failed. Every other combination keeps polling.
                                    while (true) {
                                        int lcs = mApplication.getLocalConnectStatus();
                                        int las = mApplication.getLocalAuthenStatus();
                                        if (lcs == HyApplication.STATUS_SUCCESS) {
                                            if (las == HyApplication.STATUS_SUCCESS) {
                                                mHandler.sendEmptyMessage(1);
                                                break;
                                            } else if (las == HyApplication.STATUS_FAILURE) {
                                                mHandler.sendEmptyMessage(2);
                                                break;
                                            }
                                        }
                                    }
                                }
                            }).start();
                        }
                    });
                    // Cancelling falls back to the cloud status as it stands at that moment: only
                    // a successful cloud login leads to the router list, and otherwise the local
                    // failure becomes the error text.
                    dialog.setOnCancelListener(() -> {
                        if (mApplication.getCloudAuthenStatus() == HyApplication.STATUS_SUCCESS) {  //登录成功
                            jumpActivity(RouterListActivity.class);
                        } else {
                            handleError("本地小白路由器登陆失败");
                        }
                    });
                    dialog.show(getFragmentManager(), null);
                    break;

                case 3: //云服务登录成功
                    jumpActivity(RouterListActivity.class);
                    break;

                case 4: //云服务登录失败
                    // The error text depends on whether getCurrentUser() returns a value.
                    if (mApplication.getCurrentUser() != null) {
                        handleError("云端登录失败");
                    } else {
                        handleError("当前手机未连接到小白路由器");
                    }
                    break;

                case 5: //云服务连接失败
                    handleError("请检查网络连接");
                    break;

                default:
                    ((TextView) findViewById(R.id.info_tv)).setText((String) msg.obj);
                    break;
            }
        }

    };

    /**
     * True unless the "intro" preference has been stored as false. It decides whether jumpActivity
     * and handleError pass through IntroActivity.
     */
    private boolean mIntro;

    ConnectionManager mManager;
    Router mRouter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash, true);
        HyApplication.registerHandler(this);

        SharedPreferences pref = getSharedPreferences("smart", MODE_PRIVATE);
        mIntro = pref.getBoolean("intro", true);

        mManager = mApplication.connectionManager();
        // Both services start at once, so the cloud statuses can already be settled by the time
        // the local connection fails.
        mManager.startLocalService();   //启动本地服务
        mManager.startCloudService();   //启动云服务
        // Local status takes priority: cloud statuses count only after the local connection fails
        // (lcs STATUS_FAILURE). Each exit posts exactly one message.
        new Thread(() -> {
            // Example: lcs FAILURE, ccs SUCCESS and cas FAILURE posts 4. If lcs is SUCCESS but las
            // is still neither success nor failure, the loop runs again whatever the cloud
            // statuses say.
            while (true) {
                int lcs = mApplication.getLocalConnectStatus();
                int las = mApplication.getLocalAuthenStatus();
                int ccs = mApplication.getCloudConnectStatus();
                int cas = mApplication.getCloudAuthenStatus();
                if (lcs == HyApplication.STATUS_SUCCESS) {         //本地服务连接成功
                    if (las == HyApplication.STATUS_SUCCESS) {     //小白路由器登录成功
                        mHandler.sendEmptyMessage(1);
                        break;
                    } else if (las == HyApplication.STATUS_FAILURE) { //小白路由器登录失败
                        mHandler.sendEmptyMessage(2);
                        break;
                    }
                } else if (lcs == HyApplication.STATUS_FAILURE) {     //本地服务连接失败
                    if (ccs == HyApplication.STATUS_SUCCESS) {             //云服务连接成功
                        if (cas == HyApplication.STATUS_SUCCESS) {         //云服务登录成功
                            mHandler.sendEmptyMessage(3);
                            break;
                        } else if (cas == HyApplication.STATUS_FAILURE) { //云服务登录失败
                            mHandler.sendEmptyMessage(4);
                            break;
                        }
                    } else if (ccs == HyApplication.STATUS_FAILURE) { //云服务连接失败
                        mHandler.sendEmptyMessage(5);
                        break;
                    }
                }
            }
        }).start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerHandler in onCreate.
        HyApplication.unregisterHandler(this);
    }

    @Subscribe
    public void handleLoadEvent(LoadEvent event) {
        // Hands the text to mHandler so that the TextView update in the default branch runs on the
        // main thread rather than on the thread that delivered the event.
        Message msg = Message.obtain();
        msg.what = 6;
        msg.obj = event.getMsg();
        mHandler.sendMessage(msg);
    }

    final Processor mScanConnProcessor = new Processor() {

        @Override
        public void onSuccess(String response) {
            // Reads the "WAN" object inside the response's result, and its "LINK" flag via
            // getBooleanFromString. Example: if linked, ctype is the CTYPE value; if not, ctype is
            // "NO_LINKED".
            JSONObject wan = JsonUtils.getJsonObject(JsonUtils.getResult(response), "WAN");
            boolean linked = JsonUtils.getBooleanFromString(wan, "LINK");
            Intent intent = new Intent(SplashActivity.this, WanConfActivity.class);
            if (linked) {
                intent.putExtra("ctype", JsonUtils.getString(wan, "CTYPE"));
            } else {
                intent.putExtra("ctype", "NO_LINKED");
            }
            // Unlike jumpActivity, this path starts WanConfActivity without checking mIntro, so
            // the intro screen is skipped.
            startActivity(intent);
            finish();
        }

        @Override
        public void onFailure(String response) {
            handleError("获取连接方式出错");
        }

        @Override
        public void onTimeout() {
            handleError("获取连接方式超时");
        }
    };

    /**
     * Builds the target intent. While mIntro is set, it nests that intent as the "intent" extra of
     * an IntroActivity launch instead of starting it. The splash finishes in both branches, so it
     * is not left behind the next screen.
     */
    final void jumpActivity(Class<? extends Activity> cls) {
        Intent intent = new Intent();
        intent.setClass(this, cls);
        if (mIntro) {
            Intent introIntent = new Intent(this, IntroActivity.class);
            introIntent.putExtra("intent", intent);
            startActivity(introIntent);
            finish();
        } else {
            startActivity(intent);
            finish();
        }
    }

    /**
     * Every error lands on RouterListActivity with TYPE_INFO and the text in "info", going through
     * the intro when it is pending.
     */
    final void handleError(String msg) {
        Intent intent = new Intent(this, RouterListActivity.class);
        intent.putExtra("type", RouterListActivity.TYPE_INFO);
        intent.putExtra("info", msg);
        if (mIntro) {
            Intent introIntent = new Intent(this, IntroActivity.class);
            introIntent.putExtra("intent", intent);
            startActivity(introIntent);
            finish();
        } else {
            startActivity(intent);
            finish();
        }
    }

}
