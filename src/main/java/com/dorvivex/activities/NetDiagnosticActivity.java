/*
 * Runs a network diagnosis screen with five fixed check items. A single network debug request
 * decides whether items 0 and 4 are shown as normal, and a Handler then steps through the items on
 * a timer to show progress. mChecking blocks a second run: it is set when a request is sent and
 * cleared when the stepping ends or the request fails or times out. The bar operation button
 * resets every item and sends a new request.
 */
package com.dorvivex.activities;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import butterknife.InjectView;

import com.dorvivex.R;
import com.dorvivex.activities.base.EventBaseActivity;
import com.dorvivex.models.DiagInfo;
import com.dorvivex.network.CommonProcessor;
import com.dorvivex.network.Processor;
import com.dorvivex.utils.common.JsonUtils;
import com.dorvivex.utils.common.RequestUtils;
import com.dorvivex.utils.common.StringUtils;
import com.dorvivex.utils.common.UIHelper;
import com.dorvivex.views.adapters.DiagInfoAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 网络诊断
 */
public class NetDiagnosticActivity extends EventBaseActivity {

    @InjectView(R.id.diag_status_iv)
    ImageView mDiagIv;
    @InjectView(R.id.diag_info_lv)
    ListView mDiagInfoLv;
    private List<DiagInfo> mDiagInfoData;
    private DiagInfoAdapter mDiagInfoAdapter;
    private boolean mChecking;

    /**
     * The step index travels in msg.what: for 0 to 3 it finishes item what, starts item what + 1
     * and shows the next status icon; 4 changes no item or icon; 5 finishes item 4 and ends the
     * run. Each step except 5 schedules the next one 1.5 seconds later, so a run takes 7.5 seconds
     * from message 0 to message 5.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what != 5) {
                // 设置上一项完成
                if (msg.what != 4) {
                    // These indexes rely on getInfos producing exactly five items; message 3 reads
                    // index 4, the last one.
                    DiagInfo preInfo = mDiagInfoData.get(msg.what);
                    preInfo.setStatus(DiagInfo.Status.DONE);

                    // 开始检测下一项
                    DiagInfo info = mDiagInfoData.get(msg.what + 1);
                    info.setStatus(DiagInfo.Status.STARING);
                }

                // 设置图标
                switch (msg.what) {
                    case 0:
                        // Icons ic_diag_2 to ic_diag_5 follow steps 0 to 3; ic_diag_1 is restored
                        // in operationExecute before a repeat run.
                        mDiagIv.setImageResource(R.drawable.ic_diag_2);
                        break;
                    case 1:
                        mDiagIv.setImageResource(R.drawable.ic_diag_3);
                        break;
                    case 2:
                        mDiagIv.setImageResource(R.drawable.ic_diag_4);
                        break;
                    case 3:
                        mDiagIv.setImageResource(R.drawable.ic_diag_5);
                        break;
                }

                mDiagInfoAdapter.notifyDataSetChanged();

                // 延迟执行
                sendEmptyMessageDelayed(msg.what + 1, 1500);
            } else {
                // msg.what - 1 is 4 here, the last item.
                DiagInfo preInfo = mDiagInfoData.get(msg.what - 1);
                preInfo.setStatus(DiagInfo.Status.DONE);
                mDiagInfoAdapter.notifyDataSetChanged();
                // The running flag is cleared here, or by a failed or timed-out request.
                mChecking = false;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBarTitle("网络医生");
        setBarOperation("诊断");
        setContentView(R.layout.activity_net_diag);

        mDiagInfoData = getInfos();
        mDiagInfoAdapter = new DiagInfoAdapter(mDiagInfoData);
        mDiagInfoLv.setAdapter(mDiagInfoAdapter);

        // 发送网络诊断请求
        RequestUtils.netDebugRequest().addProcessor(mNetDiagProcessor).execute(mManager);
        // Set after the request is sent; the processor's failure and timeout callbacks clear it
        // again.
        mChecking = true;
    }

    /**
     * Initialized when the activity instance is created, so it already exists when onCreate sends
     * the first request even though it is declared below.
     */
    private final Processor mNetDiagProcessor = new CommonProcessor() {
        @Override
        public void onSuccess(String response) {
            // Only a response for which isCloudResponse is false is parsed; the boolean at
            // result.NET.RT2INT sets the normal flag of both the internet item and the cloud item,
            // the other three are not touched, and message 0 then starts the stepping at once.
            if (!StringUtils.isCloudResponse(response)) {
                // 解析数据
                boolean rt2int = JsonUtils.getBooleanFromString(JsonUtils.getJsonObject(JsonUtils.getJsonObject(JsonUtils.parseJsonObject(response),
                        "result"), "NET"), "RT2INT");
                if (rt2int) {
                    // 正常
                    mDiagInfoData.get(0).setNormal(true);
                    mDiagInfoData.get(4).setNormal(true);
                } else {
                    // 异常
                    mDiagInfoData.get(0).setNormal(false);
                    mDiagInfoData.get(4).setNormal(false);
                }

                // 启动进度
                mHandler.sendEmptyMessage(0);
            }
        }

        // No run starts, so the diagnosis can be started again.
        @Override
        public void onFailure(String error) {
            super.onFailure(error);
            mChecking = false;
        }

        @Override
        public void onTimeout() {
            super.onTimeout();
            mChecking = false;
        }
    };


    private List<DiagInfo> getInfos() {
        List<DiagInfo> infos = new ArrayList<>();
        DiagInfo info = new DiagInfo();
        info.setName("因特网检测");
        info.setDetail("检测路由器是否正常连接因特网");
        // Only the first item starts in STARING, matching the state operationExecute restores
        // before a repeat run.
        info.setStatus(DiagInfo.Status.STARING);
        infos.add(info);

        info = new DiagInfo();
        info.setName("网络安全检测");
        info.setDetail("检测网路环境是否存在安全风险");
        infos.add(info);

        info = new DiagInfo();
        info.setName("局域网检测");
        info.setDetail("检测路由器配置，DHCP、网关、IP地址冲突");
        infos.add(info);

        info = new DiagInfo();
        info.setName("无线网络检测");
        info.setDetail("检测路由器无线网络信号强度、无线干扰");
        infos.add(info);

        info = new DiagInfo();
        info.setName("云平台连接检测");
        info.setDetail("检测路由器&手机和平台的连接是否正常");
        infos.add(info);

        return infos;
    }

    @Override
    protected void operationExecute(View oper) {
        // While a run is active, a second tap only shows a toast.
        if (mChecking) {
            UIHelper.showToast("正在检测");
        } else {
            // 恢复网络诊断内容
            for (DiagInfo info : mDiagInfoData) {
                // Every item goes back to PRE and normal before the new request, so results from
                // the previous run do not linger.
                info.setStatus(DiagInfo.Status.PRE);
                info.setNormal(true);
            }

            mDiagIv.setImageResource(R.drawable.ic_diag_1);
            mDiagInfoData.get(0).setStatus(DiagInfo.Status.STARING);
            mDiagInfoAdapter.notifyDataSetChanged();

            // 发送网络诊断请求
            RequestUtils.netDebugRequest().addProcessor(mNetDiagProcessor).execute(mManager);
            mChecking = true;
        }
    }
}
