/*
 * Settings hub for the current router. onCreate adjusts the screen from inherited state: login
 * label, update badge, and share buttons by router type. Each button handler either opens another
 * screen or confirms through an InfoDialog before sending a request through mManager. Each request
 * has its own Processor. The upgrade flow keeps re-sending the upgrade request from its own
 * callback until the router reports completion, then offers a restart that reuses
 * mRestartProcessor.
 */
package com.dorvivex.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.google.zxing.client.android.CaptureActivity;
import com.dorvivex.R;
import com.dorvivex.activities.base.EventBaseActivity;
import com.dorvivex.dialog.InfoDialog;
import com.dorvivex.dialog.ProgressDialog;
import com.dorvivex.models.Router;
import com.dorvivex.network.CommonProcessor;
import com.dorvivex.network.Processor;
import com.dorvivex.utils.common.DataUtils;
import com.dorvivex.utils.common.JsonUtils;
import com.dorvivex.utils.common.RequestUtils;
import com.dorvivex.utils.common.StringUtils;
import com.dorvivex.utils.common.UIHelper;

public class SettingActivity extends EventBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBarTitle("系统设置");
        setContentView(R.layout.activity_setting);
        // The label reads "not logged in" when no username is stored. When a username exists but
        // the cloud is not normal, it shows the name with a not-logged-in suffix.
        String user = DataUtils.getUsername(mApplication);
        ((Button) findViewById(R.id.account_btn)).setText("账户信息" + "    " + (user == null ? "未登录" : user + (mApplication.isCloudNormal() ? "" : "（未登录）")));
        final String ver = mCurrentRouter.getVer();
        String lastVer = mCurrentRouter.getLatestVer();
        // Any difference between the installed and latest version strings shows the badge; a null
        // current version makes equals throw.
        if (!ver.equals(lastVer)) {
            findViewById(R.id.update_tip_iv).setVisibility(View.VISIBLE);
        }

        // Local and shared routers cannot be shared further, so the share buttons and their
        // divider lines are hidden.
        if (mCurrentRouter.getType() == Router.RouterType.TYPE_LOCAL || mCurrentRouter.getType() == Router.RouterType.TYPE_SHARED) {
            findViewById(R.id.shared_mgr_btn).setVisibility(View.GONE);
            findViewById(R.id.share_btn).setVisibility(View.GONE);
            findViewById(R.id.line_0).setVisibility(View.GONE);
            findViewById(R.id.line_1).setVisibility(View.GONE);
        }
    }

    public void sysCheck(View view) {
        final String ver = mCurrentRouter.getVer();
        String lastVer = mCurrentRouter.getLatestVer();
        // Compares whole version strings, so any difference, not only a newer one, is offered as
        // an upgrade.
        if (ver.equals(lastVer)) {
            InfoDialog.newConfirmDialog().setTitle("系统检测").setInfo("您的路由器固件已经是最新版").setConfirmText("确定").show(getFragmentManager());
        } else {
            InfoDialog.newCACDialog().setTitle("系统检测").setInfo("您的当前路由器固件版本是" + ver + "，最新版是" + lastVer + "，是否需要升级？").setConfirmText("立即升级").setCancelText("暂不升级").setOnConfirmListener(() -> {
                // A new progress dialog is made on each confirm and stored in the field so the
                // upgrade callbacks can dismiss it.
                mProgressDialog = ProgressDialog.newInstance("正在升级，请稍后. . .");
                mProgressDialog.show(getFragmentManager(), null);
                RequestUtils.upgradeRequest().addProcessor(mUpgradeProcessor).execute(mManager);
            }).show(getFragmentManager());
        }
    }

    /**
     * Set only inside sysCheck's confirm action; the upgrade callbacks read it from here.
     */
    ProgressDialog mProgressDialog;
    Processor mUpgradeProcessor = new CommonProcessor(mProgressDialog) {
        @Override
        public void onSuccess(String response) {
            // The cloud's acknowledgement of a relayed poll (isCloudResponse) is ignored; the router's
            // answer follows as a push to this processor. A missing or non-numeric PROGRESS makes
            // parseInt throw.
            if (!StringUtils.isCloudResponse(response)) {
                // Keep polling the upgrade request until the router reports progress 10
                if (Integer.parseInt(JsonUtils.getString(JsonUtils.getResult(response), "PROGRESS")) != 10) {
                    RequestUtils.upgradeRequest().addProcessor(mUpgradeProcessor).execute(mManager);
                } else {
                    // Progress 10 ends the polling; the progress dialog closes before the restart
                    // prompt opens.
                    mProgressDialog.dismiss();
                    InfoDialog.newCACDialog().setTitle("固件升级").setInfo("升级成功，需要重新启动路由器，是否立即启动？").setConfirmText("马上").setOnConfirmListener(() -> RequestUtils.restartRequest().addProcessor(mRestartProcessor).execute(mManager)).setCancelText("稍后").show(getFragmentManager());
                }
            }
        }

        @Override
        public void onFailure(String response) {
            // Failure ends the polling loop, since nothing re-sends the request from here.
            mProgressDialog.dismiss();
            UIHelper.showToast("升级失败");
        }

        @Override
        public void onTimeout() {
            mProgressDialog.dismiss();
            // Dismisses the dialog first, then leaves the rest of the timeout handling to
            // CommonProcessor.
            super.onTimeout();
        }
    };

    public void confRouter(View view) {
        Intent intent = new Intent(this, RouterConfActivity.class);
        startActivity(intent);
    }

    public void confAdmin(View view) {
        Intent intent = new Intent(this, AdminMgrActivity.class);
        startActivity(intent);
    }

    public void routerDetail(View view) {
        Intent intent = new Intent(this, RouterDetailActivity.class);
        startActivity(intent);
    }

    public void restart(View view) {
        InfoDialog.newCACDialog().setTitle("系统重启").setInfo("重启路由器").setConfirmText("确定")
                .setCancelText("取消")
                .setOnConfirmListener(() -> RequestUtils.restartRequest().addProcessor(mRestartProcessor).execute(mManager))
                .show(getFragmentManager());
    }

    /**
     * Shared by the restart button and the post-upgrade restart prompt.
     */
    final Processor mRestartProcessor = new CommonProcessor() {
        @Override
        public void onSuccess(String response) {
            UIHelper.showToast("重启成功");
            // On success, RouterListActivity is opened in a new task; the restart and reset flows
            // both do this.
            UIHelper.startNewTask(RouterListActivity.class);
        }

        @Override
        public void onFailure(String response) {
            UIHelper.showToast("重启失败");
        }
    };

    public void netNav(View view) {
        Intent intent = new Intent(this, NetNavActivity.class);
        startActivity(intent);
    }

    /**
     * The same button opens account details when the cloud is normal and the login screen
     * otherwise.
     */
    public void account(View view) {
        Intent intent;
        if (mApplication.isCloudNormal()) {
            intent = new Intent(this, AccountActivity.class);
        } else {
            intent = new Intent(this, LoginActivity.class);
        }
        startActivity(intent);
    }

    public void sharedMgr(View view) {
        Intent intent = new Intent(this, SharedMgrActivity.class);
        startActivity(intent);
    }

    /**
     * Opens the bundled zxing scanner in QR mode; the scanned text is handled in onActivityResult.
     */
    public void share(View view) {
        Intent intent = new Intent();
        intent.setAction("com.google.zxing.client.android.SCAN")
                .putExtra("SCAN_MODE", "QR_CODE_MODE")
                .putExtra("CHARACTER_SET", "UTF-8")
                .putExtra("SCAN_WIDTH", 800)
                .putExtra("SCAN_HEIGHT", 600)
                .setClass(this, CaptureActivity.class);
        // Request code 0 is not checked on return, so any result with RESULT_OK is treated as a
        // scan.
        startActivityForResult(intent, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            // The scanned text is sent as the target user id for sharing this device. This request
            // goes through executeByCloud, while the other requests here use execute.
            RequestUtils.shareDeviceRequest()
                    .addParam("shared_dev_id", mCurrentRouter.getDevID())
                    .addParam("to_user_id", data.getStringExtra("SCAN_RESULT"))
                    .addProcessor(mShareProcessor).executeByCloud(mManager);
        }
    }

    /**
     * Overrides only onSuccess; every other outcome is left to CommonProcessor.
     */
    private Processor mShareProcessor = new CommonProcessor() {
        @Override
        public void onSuccess(String response) {
            UIHelper.showToast("分享成功");
        }
    };

    public void reset(View view) {
        // Factory reset is sent only after the user confirms the dialog.
        InfoDialog.newCACDialog().setTitle("恢复出厂设置").setInfo("您是否需要恢复出厂设置？").setConfirmText("确定").setCancelText("取消").
                setOnConfirmListener(() -> RequestUtils.resetRequest().addProcessor(mResetProcessor).execute(mManager)).show(getFragmentManager());
    }

    private final Processor mResetProcessor = new CommonProcessor() {
        @Override
        public void onSuccess(String response) {
            UIHelper.showToast("恢复成功");
            // As after a restart, success opens RouterListActivity in a new task.
            UIHelper.startNewTask(RouterListActivity.class);
        }

        @Override
        public void onFailure(String response) {
            UIHelper.showToast("恢复失败");
        }
    };

    public void feedback(View view) {
        Intent intent = new Intent(this, FeedbackActivity.class);
        startActivity(intent);
    }

    public void about(View view) {
        Intent intent = new Intent(this, AboutActivity.class);
        startActivity(intent);
    }
}
