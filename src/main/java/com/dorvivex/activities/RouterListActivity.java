/*
 * Shows the routers the user can manage. When the cloud connection is up, the list comes from the
 * cloud device list; otherwise it holds only the application's local router. onCreate picks the
 * first content from the EXTRA_TYPE the activity was started with. After that, @Subscribe handlers
 * for local and cloud connect, login and termination, list changes and device status keep the two
 * status labels and the list in step. Selecting an online cloud router chains a hardware-info
 * request and a config request that fill mCurrentRouter before MainActivity opens, while other
 * online routers open it directly. The add button scans a QR code to bind a device, and scan
 * results return through onActivityResult.
 */
package com.dorvivex.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import butterknife.InjectView;
import butterknife.OnClick;
import butterknife.OnItemClick;
import butterknife.OnItemLongClick;

import com.google.common.eventbus.Subscribe;
import com.google.zxing.client.android.CaptureActivity;
import com.markmao.pulltorefresh.widget.XListView;
import com.dorvivex.AppManager;
import com.dorvivex.HyApplication;
import com.dorvivex.R;
import com.dorvivex.activities.base.BaseActivity;
import com.dorvivex.dialog.OptionDialog;
import com.dorvivex.dialog.ProgressDialog;
import com.dorvivex.models.Router;
import com.dorvivex.network.CommonProcessor;
import com.dorvivex.network.ConnectionManager;
import com.dorvivex.network.Processor;
import com.dorvivex.utils.common.DataUtils;
import com.dorvivex.utils.common.JsonUtils;
import com.dorvivex.utils.common.RequestUtils;
import com.dorvivex.utils.common.StringUtils;
import com.dorvivex.utils.common.UIHelper;
import com.dorvivex.utils.event.ListChangedEvent;
import com.dorvivex.utils.event.cloud.CloudAuthenEvent;
import com.dorvivex.utils.event.cloud.CloudConnectEvent;
import com.dorvivex.utils.event.cloud.CloudConnectionTerminalEvent;
import com.dorvivex.utils.event.local.DeviceStatusChangedEvent;
import com.dorvivex.utils.event.local.LocalAuthenEvent;
import com.dorvivex.utils.event.local.LocalConnectEvent;
import com.dorvivex.utils.event.local.LocalConnectionTerminalEvent;
import com.dorvivex.views.adapters.RouterAdapter;
import com.dorvivex.views.widgets.LoadingView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 路由器列表类
 */
public class RouterListActivity extends BaseActivity {

    /**
     * Intent extra keys read in onCreate. EXTRA_TYPE selects one of the TYPE_ constants, and
     * EXTRA_INFO holds the text shown for TYPE_INFO.
     */
    public static final String      EXTRA_TYPE            = "type";
    public static final String      EXTRA_INFO            = "info";

    /**
     * Launch reasons read from EXTRA_TYPE. An intent without the extra is handled as TYPE_LIST,
     * and a value matching no case leaves the list empty with no message set.
     */
    public static final int         TYPE_LIST             = 0x01;
    public static final int         TYPE_INFO             = 0x02;
    public static final int         TYPE_LOCAL_TERMINAL   = 0x03;
    public static final int         TYPE_CLOUD_TERMINAL   = 0x04;
    public static final int         TYPE_DEVICE_OFFLINE   = 0x05;

    /**
     * Request codes for startActivityForResult. REQUEST_CODE_ADD comes from the scan in
     * operationExecute. Any other code returning RESULT_OK just refreshes the list.
     */
    public static final int         REQUEST_CODE_ADD      = 0x01;
    public static final int         REQUEST_CODE_SHARE    = 0x02;

    /**
     * Connection manager taken from the application in onCreate; every request in this class is
     * executed through it.
     */
    private ConnectionManager       mManager;

    /**
     * The router last tapped or long-pressed. The info and config processors write into it, and
     * the share request reads its dev_id.
     */
    private Router                  mCurrentRouter;

    @InjectView(R.id.local_status_tv)
    TextView                        mLocalStatusTv;
    @InjectView(R.id.cloud_status_tv)
    TextView                        mCloudStatusTv;
    @InjectView(R.id.router_lv)
    LoadingView                     mRouterLv;

    /**
     * Backing list of mRouterAdapter, kept package-visible so GetDevListProcessor can rebuild it
     * directly.
     */
    List<Router>                    mRouterData;
    RouterAdapter                   mRouterAdapter;

    /**
     * Created with this activity during field initialisation, before onCreate runs; it only
     * touches the activity's views once a reply arrives.
     */
    private final Processor         mGetDevListProcessor  = new GetDevListProcessor(this);

    /**
     * A new dialog is assigned each time an online router is selected. It is dismissed when the
     * config step succeeds or when either step fails.
     */
    private ProgressDialog          mDialog;

    /**
     * First step of opening a cloud router. Only a reply that isCloudResponse rejects is parsed:
     * IP, MAC, hardware version, current version and latest version are copied into
     * mCurrentRouter. The config request is then sent, so mGetConfigProcessor carries the chain
     * on.
     */
    private Processor               mGetHardInfoProcessor = new CommonProcessor(mDialog) {

                                                              @Override
                                                              public void onSuccess(String msg) {
                                                                  if (!StringUtils.isCloudResponse(msg)) {
                                                                      JSONObject result = JsonUtils
                                                                              .getResult(msg);
                                                                      mCurrentRouter
                                                                              .setIp(JsonUtils
                                                                                      .getString(
                                                                                              result,
                                                                                              "IP"));
                                                                      mCurrentRouter
                                                                              .setMac(JsonUtils
                                                                                      .getString(
                                                                                              result,
                                                                                              "MAC"));
                                                                      mCurrentRouter
                                                                              .setHardwareVer(JsonUtils
                                                                                      .getString(
                                                                                              result,
                                                                                              "HW_VER"));
                                                                      mCurrentRouter
                                                                              .setVer(JsonUtils
                                                                                      .getString(
                                                                                              result,
                                                                                              "VER"));
                                                                      mCurrentRouter
                                                                              .setLatestVer(JsonUtils
                                                                                      .getString(
                                                                                              result,
                                                                                              "LAST_VER"));
                                                                      // The config request is sent only after the hardware
                                                                      // fields are stored, so both sets of values are on
                                                                      // mCurrentRouter by the time MainActivity starts.
                                                                      RequestUtils
                                                                              .getConfigRequest()
                                                                              .addProcessor(
                                                                                      mGetConfigProcessor)
                                                                              .execute(mManager);
                                                                  }
                                                              }

                                                              @Override
                                                              public void onFailure(String info) {
                                                                  // A failure at this step ends the chain: the dialog
                                                                  // is closed and the offline message is shown.
                                                                  mDialog.dismiss();
                                                                  UIHelper.showToast("您要管理的路由器处于离线状态");
                                                              }
                                                          };

    /**
     * Second step of opening a cloud router. It fills security, Wi-Fi, WAN and local gateway
     * settings into mCurrentRouter, then opens MainActivity and finishes this activity.
     */
    private final Processor         mGetConfigProcessor   = new CommonProcessor(mDialog) {

                                                              @Override
                                                              public void onSuccess(String msg) {
                                                                  if (!StringUtils
                                                                          .isCloudResponse(msg)) {
                                                                      mDialog.dismiss();
                                                                      JSONObject result = JsonUtils
                                                                              .getResult(msg);
                                                                      mCurrentRouter
                                                                              .setSafe(StringUtils
                                                                                      .stringToBool(JsonUtils
                                                                                              .getString(
                                                                                                      result,
                                                                                                      "SAFE")));
                                                                      // With org.json, isNull is true for a missing key as
                                                                      // well as a JSON null, so without a WIFI object the
                                                                      // Wi-Fi fields on mCurrentRouter keep their previous
                                                                      // values; WAN below works the same way.
                                                                      if (!result
                                                                              .isNull("WIFI")) {
                                                                          JSONObject wifi = JsonUtils
                                                                                  .getJsonObject(
                                                                                          result,
                                                                                          "WIFI");
                                                                          mCurrentRouter
                                                                                  .setSsid(JsonUtils
                                                                                          .getString(
                                                                                                  wifi,
                                                                                                  "SSID"));
                                                                          mCurrentRouter
                                                                                  .setPwd(JsonUtils
                                                                                          .getString(
                                                                                                  wifi,
                                                                                                  "PWD"));
                                                                          // Any SLEVEL value other than the exact string OFF
                                                                          // reads as Wi-Fi enabled.
                                                                          mCurrentRouter
                                                                                  .setWifiEnable(!"OFF"
                                                                                          .equals(JsonUtils
                                                                                                  .getString(
                                                                                                          wifi,
                                                                                                          "SLEVEL")));
                                                                      }
                                                                      if (!result
                                                                              .isNull("WAN")) {
                                                                          JSONObject wan = JsonUtils
                                                                                  .getJsonObject(
                                                                                          result,
                                                                                          "WAN");
                                                                          mCurrentRouter
                                                                                  .setWanType(JsonUtils
                                                                                          .getString(
                                                                                                  wan,
                                                                                                  "CTYPE"));
                                                                          // Account and password are read only for the PPPOE
                                                                          // connection type; for any other type they keep
                                                                          // their previous values.
                                                                          if ("PPPOE"
                                                                                  .equals(mCurrentRouter
                                                                                          .getWanType())) {
                                                                              mCurrentRouter
                                                                                      .setAccount(JsonUtils
                                                                                              .getString(
                                                                                                      wan,
                                                                                                      "USER"));
                                                                              mCurrentRouter
                                                                                      .setPassword((JsonUtils
                                                                                              .getString(
                                                                                                      wan,
                                                                                                      "PWD")));
                                                                          }
                                                                          mCurrentRouter
                                                                                  .setWanIp(JsonUtils
                                                                                          .getString(
                                                                                                  wan,
                                                                                                  "IP"));
                                                                          mCurrentRouter
                                                                                  .setNetmask(JsonUtils
                                                                                          .getString(
                                                                                                  wan,
                                                                                                  "MASK"));
                                                                          mCurrentRouter
                                                                                  .setGateway(JsonUtils
                                                                                          .getString(
                                                                                                  wan,
                                                                                                  "GTW"));
                                                                          mCurrentRouter
                                                                                  .setDns(JsonUtils
                                                                                          .getString(
                                                                                                  wan,
                                                                                                  "DNS"));
                                                                      }
                                                                      // The local gateway comes from the IP inside the
                                                                      // LOCAL object, separate from the WAN IP read above.
                                                                      mCurrentRouter
                                                                              .setLocalGateway(JsonUtils
                                                                                      .getString(JsonUtils
                                                                                              .getJsonObject(
                                                                                                      result,
                                                                                                      "LOCAL"),
                                                                                              "IP"));

                                                                      Intent intent = new Intent(
                                                                              RouterListActivity.this,
                                                                              MainActivity.class);
                                                                      startActivity(intent);
                                                                      // This list activity is finished once MainActivity
                                                                      // starts, so it does not stay beneath it.
                                                                      finish();
                                                                  }
                                                              }

                                                              @Override
                                                              public void onFailure(String info) {
                                                                  mDialog.dismiss();
                                                                  UIHelper.showToast("您要管理的路由器处于离线状态");
                                                              }
                                                          };

    /**
     * Bind result. Success reloads the list through refreshList, and any failure shows the
     * already-bound toast.
     */
    private Processor               mBoundProcessor       = new CommonProcessor() {

                                                              @Override
                                                              public void onSuccess(String msg) {
                                                                  refreshList();
                                                              }

                                                              @Override
                                                              public void onFailure(String info) {
                                                                  UIHelper.showToast("绑定失败，路由器已被绑定");
                                                              }
                                                          };

    /**
     * Share result; only success gives feedback here.
     */
    private Processor               mShareProcessor       = new CommonProcessor() {

                                                              @Override
                                                              public void onSuccess(String msg) {
                                                                  UIHelper.showToast("分享成功");
                                                              }
                                                          };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The left title-bar button maps to leftOperationExecute (refresh) and the right one to
        // operationExecute (add).
        setLeftOperation("刷新");
        setBarTitle("路由器列表");
        setBarOperation("添加");
        setContentView(R.layout.activity_router_list);
        // Paired with unregisterHandler in onDestroy, so the @Subscribe handlers below only apply
        // while this activity exists.
        HyApplication.registerHandler(this);
        mManager = mApplication.connectionManager();

        boolean localNormal = mApplication.isLocalNormal();
        boolean cloudNormal = mApplication.isCloudNormal();
        String username = DataUtils.getUsername(mApplication);
        // While the cloud is down, the username is shown with a not-logged-in suffix; with no
        // saved username the label keeps its layout text.
        if (username != null) mCloudStatusTv.setText(username + (cloudNormal ? "" : "（未登陆）"));
        if (localNormal) mLocalStatusTv.setText("已连接本地小白路由器");

        // Pull-to-refresh asks the cloud for the list when the cloud is up. Otherwise it rebuilds
        // the list from the local router alone and stops the spinner at once, since no reply is
        // awaited on that path.
        mRouterLv.setXListViewListener(new XListView.IXListViewListener() {

            @Override
            public void onRefresh() {
                if (mApplication.isCloudNormal()) {
                    RequestUtils.getDevListRequest().addProcessor(mGetDevListProcessor)
                            .executeByCloud(mManager);
                } else {
                    mRouterData.clear();
                    Router router = mApplication.localRouter();
                    if (router != null) {
                        mRouterData.add(router);
                        mRouterAdapter.notifyDataSetChanged();
                    } else {
                        mRouterAdapter.notifyDataSetChanged();
                        mRouterLv.setEmptyText("暂无设备");
                    }
                    mRouterLv.stopRefresh();
                }
            }
        });

        // The list and adapter are created before the switch below, which may fill them straight
        // away; onRefresh also uses them, but only once the user pulls.
        mRouterData = new ArrayList<Router>();
        mRouterAdapter = new RouterAdapter(mRouterData);
        mRouterLv.setAdapter(mRouterAdapter);

        Router router = mApplication.localRouter();

        // Example: started with TYPE_CLOUD_TERMINAL while the local link is up, the list shows
        // only the local router. With TYPE_DEVICE_OFFLINE, the cloud list is requested whatever
        // the cloud state.
        switch (getIntent().getIntExtra(EXTRA_TYPE, TYPE_LIST)) {
        case TYPE_LIST:
            // With the cloud down, the local router is the only possible entry; with no local
            // router either, the empty view is shown.
            if (cloudNormal) getRouterList();
            else if (router != null) {
                mRouterData.add(router);
                mRouterAdapter.notifyDataSetChanged();
                mRouterLv.listView();
            } else mRouterLv.emptyView();

            break;
        case TYPE_INFO:
            // TYPE_INFO shows the caller's EXTRA_INFO text in place of any list, and no request is
            // sent.
            mRouterLv.setEmptyText(getIntent().getStringExtra(EXTRA_INFO));
            break;
        case TYPE_LOCAL_TERMINAL:
            // After the local link ends, only the cloud can supply routers; without it, a network
            // error text is set instead.
            if (cloudNormal) getRouterList();
            else mRouterLv.setEmptyText("无法连接路由器，请检查网络");
            break;
        case TYPE_CLOUD_TERMINAL:
            if (localNormal) {
                // The list is filled from the application's local router only when isLocalNormal
                // reports the local link up.
                mRouterData.add(router);
                mRouterAdapter.notifyDataSetChanged();
                mRouterLv.listView();
            } else mRouterLv.setEmptyText("无法连接云端，请检查网络");
            break;
        case TYPE_DEVICE_OFFLINE:
            getRouterList();
            break;
        }

    }

    /**
     * Lets GetDevListProcessor and OptionDialog reach the application without touching the
     * inherited field.
     */
    public HyApplication getHyApplication() {
        return mApplication;
    }

    /**
     * Sends the cloud device-list request. GetDevListProcessor rebuilds mRouterData and sets the
     * list or empty state when the reply arrives.
     */
    private void getRouterList() {
        RequestUtils.getDevListRequest().addProcessor(mGetDevListProcessor)
                .executeByCloud(mManager);
    }

    /**
     * Called by the refresh button, a successful bind and unmatched activity results. The cloud
     * path shows the loading view and leaves the rest to GetDevListProcessor. The local path
     * rebuilds the list synchronously from the local router and stops the spinner itself.
     */
    public void refreshList() {
        if (mApplication.isCloudNormal()) {
            mRouterLv.loadingView();
            getRouterList();
        } else {
            mRouterData.clear();
            if (mApplication.localRouter() != null) mRouterData.add(mApplication.localRouter());
            mRouterAdapter.notifyDataSetChanged();
            if (mRouterData.size() == 0) {
                if (mApplication.isCloudNormal()) mRouterLv.setEmptyText("您的账号尚未绑定任何路由器");
                else mRouterLv.setEmptyText("无法连接本地路由器");
                mRouterLv.emptyView();
            }
            mRouterLv.stopRefresh();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        HyApplication.unregisterHandler(this);
    }

    @Subscribe
    public void handleLocalConnectionTerminalEvent(LocalConnectionTerminalEvent event) {
        mLocalStatusTv.setText("本地未连接小白路由器");
        if (mApplication.isCloudNormal()) {
            getRouterList();
        } else {
            mRouterLv.setEmptyText("无法连接路由器，请检查网络");
        }
    }

    @Subscribe
    public void handleLocalConnectEvent(LocalConnectEvent event) {
        // Only a failed connect changes the label; a successful connect waits for the login event
        // to report the state.
        if (!event.getResult()) mLocalStatusTv.setText("无法连接本地路由器");
    }

    /**
     * Local login succeeded. With the cloud up, a fresh list already merges in the local router;
     * without it, the list holds only the local router.
     */
    @Subscribe
    public void handleLocalAuthenEvent(LocalAuthenEvent event) {
        if (event.getResult()) {
            mLocalStatusTv.setText("已连接本地小白路由器");
            if (mApplication.isCloudNormal()) {
                getRouterList();
            } else {
                mRouterData.clear();
                mRouterData.add(mApplication.localRouter());
                mRouterAdapter.notifyDataSetChanged();
                mRouterLv.listView();
            }
        } else {
            mLocalStatusTv.setText("登陆本地小白路由器失败");
        }
    }

    @Subscribe
    public void handleCloudConnectionTerminalEvent(CloudConnectionTerminalEvent event) {
        mRouterData.clear();
        if (DataUtils.getUsername(mApplication) == null) {
            mCloudStatusTv.setText("未登陆");
        } else {
            mCloudStatusTv.setText(DataUtils.getUsername(mApplication) + "（未登陆）");
        }
        if (mApplication.isLocalNormal()) {
            mRouterData.add(mApplication.localRouter());
            mRouterAdapter.notifyDataSetChanged();
            mRouterLv.listView();
        } else {
            mRouterAdapter.notifyDataSetChanged();
            mRouterLv.setEmptyText("无法连接云端，请检查网络");
        }
    }

    @Subscribe
    public void handleCloudConnectEvent(CloudConnectEvent event) {
        if (!event.getResult()) {
            String username = DataUtils.getUsername(mApplication);
            // A failed cloud connect updates only the label; the list is left as it is.
            mCloudStatusTv.setText(username == null ? "未登陆" : username + "（未登陆）");
        }
    }

    @Subscribe
    public void handleCloudAuthenEvent(CloudAuthenEvent event) {
        // A successful cloud login shows the username and reloads the cloud list behind the
        // loading view.
        if (event.getResult()) {
            mCloudStatusTv.setText(DataUtils.getUsername(mApplication));
            mRouterLv.loadingView();
            getRouterList();
        } else {
            mCloudStatusTv.setText("云端登陆失败");

        }
    }

    @Subscribe
    public void handleListChangedEvent(ListChangedEvent event) {
        // Any list-change event reloads the whole list from the cloud, without checking the cloud
        // state first.
        mRouterLv.loadingView();
        getRouterList();
    }

    @Subscribe
    public void handleDeviceStatusChangedEvent(DeviceStatusChangedEvent event) {
        // Online state is updated in place for every entry whose dev_id matches, so a router
        // listed twice changes in both places. The list is not re-sorted, so a router that goes
        // online keeps its position.
        for (Router router : mRouterData) {
            if (router.getDevID().equals(event.getDevId())) router.setOnline(event.getResult());
        }
        mRouterAdapter.notifyDataSetChanged();
    }

    @Override
    protected void leftOperationExecute(View view) {
        refreshList();
    }

    @Override
    protected void operationExecute(View view) {
        // Adding needs the cloud. The scan uses zxing's CaptureActivity in QR-code mode, and the
        // scanned text comes back in onActivityResult under REQUEST_CODE_ADD.
        if (mApplication.isCloudNormal()) {
            Intent intent = new Intent();
            intent.setAction("com.google.zxing.client.android.SCAN")
                    .putExtra("SCAN_MODE", "QR_CODE_MODE").putExtra("CHARACTER_SET", "UTF-8")
                    .putExtra("SCAN_WIDTH", 800).putExtra("SCAN_HEIGHT", 600)
                    .setClass(this, CaptureActivity.class);
            startActivityForResult(intent, REQUEST_CODE_ADD);
        } else {
            UIHelper.showToast("请先登录云平台");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK are ignored. SCAN_RESULT is the device id when adding and
        // the target user id when sharing. Sharing sends the dev_id of mCurrentRouter, so that
        // field must still hold the router chosen before the scan.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CODE_ADD) {
                // The bind request marks the scanned id as unencrypted and goes through the cloud;
                // mBoundProcessor reloads the list on success.
                RequestUtils.addDevRequest().addParam("dev_id", data.getStringExtra("SCAN_RESULT"))
                        .addParam("is_encrypted", false).addProcessor(mBoundProcessor)
                        .executeByCloud(mManager);
            } else if (requestCode == REQUEST_CODE_SHARE) {
                RequestUtils.shareDeviceRequest()
                        .addParam("shared_dev_id", mCurrentRouter.getDevID())
                        .addParam("to_user_id", data.getStringExtra("SCAN_RESULT"))
                        .addProcessor(mShareProcessor).executeByCloud(mManager);
            } else {
                refreshList();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back exits the whole application through AppManager when MainActivity is not among its
        // tracked activities, and returning true consumes the key; in every other case normal key
        // handling applies.
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && !AppManager.getInstance().contains(MainActivity.class)) {
            AppManager.getInstance().exit(mApplication);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @OnClick(R.id.user_iv)
    void userClick() {
        // The user icon opens the account screen while logged into the cloud, otherwise the login
        // screen.
        startActivity(mApplication.isCloudNormal() ? new Intent(this, AccountActivity.class)
                : new Intent(this, LoginActivity.class));
    }

    /**
     * List positions run one ahead of mRouterData: position 1 maps to index 0. Offline routers
     * only get a toast. Cloud routers need their hardware info and config loaded first, through
     * mGetHardInfoProcessor and then mGetConfigProcessor. All other routers open MainActivity at
     * once.
     */
    @OnItemClick(R.id.data_list)
    void routerItemSelected(int position) {
        mCurrentRouter = mRouterData.get(position - 1);
        if (!mCurrentRouter.isOnline()) {
            UIHelper.showToast("您要管理的路由器处于离线状态");
        } else {
            // A fresh dialog is shown for each selection; whichever processor finishes dismisses
            // the one mDialog then holds.
            mDialog = ProgressDialog.newInstance(getString(R.string.progress_info));
            mDialog.show(getFragmentManager(), null);
            // The application's current router is set before either branch, so it is in place both
            // for the cloud request chain and for a direct start of MainActivity.
            mApplication.setCurrentRouter(mCurrentRouter);
            if (mCurrentRouter.isCloudType()) {
                RequestUtils.getHardInfoRequest().addProcessor(mGetHardInfoProcessor)
                        .execute(mManager);
            } else {
                Intent intent = new Intent(this, MainActivity.class);
                startActivity(intent);
                finish();
            }
        }

    }

    @OnItemLongClick(R.id.data_list)
    boolean routerItemSetting(int position) {
        // The long press uses the same one-ahead position mapping as a tap and opens OptionDialog
        // for that router. Returning true consumes the press, so no item click follows.
        mCurrentRouter = mRouterData.get(position - 1);
        OptionDialog.newInstance(mCurrentRouter).show(getFragmentManager(), null);
        return true;
    }
}
