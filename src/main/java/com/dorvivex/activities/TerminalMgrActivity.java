/*
 * Lists the router's client terminals and lets the user block or allow each one's internet access.
 * onCreate sets the layout first, because that call runs view injection and fills mTerminalLv. It
 * then wires pull-to-refresh, builds the adapter over mTerminalData and issues the first terminal
 * request. mGetTerminalsProcessor refills that list in place on each response. A switch change
 * sends a set request whose ForbidProcessor flips the terminal's local forbid flag on success, and
 * tapping a row opens a detail screen whose result is copied back into the tapped terminal.
 */
package com.dorvivex.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.CompoundButton;

import butterknife.InjectView;
import butterknife.OnClick;
import butterknife.OnItemClick;

import com.markmao.pulltorefresh.widget.XListView;
import com.dorvivex.R;
import com.dorvivex.activities.base.EventBaseActivity;
import com.dorvivex.models.Terminal;
import com.dorvivex.network.CommonProcessor;
import com.dorvivex.network.Processor;
import com.dorvivex.utils.common.JsonUtils;
import com.dorvivex.utils.common.NetworkUtils;
import com.dorvivex.utils.common.RequestUtils;
import com.dorvivex.utils.common.StringUtils;
import com.dorvivex.utils.common.UIHelper;
import com.dorvivex.utils.db.DBUtils;
import com.dorvivex.views.adapters.TerminalAdapter;
import com.dorvivex.views.widgets.LoadingView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 终端管理
 */
public class TerminalMgrActivity extends EventBaseActivity implements TerminalAdapter.OnSwitchChangedListener {

    /**
     * Extra key for the Terminal sent to both detail screens and for the updated Terminal read
     * back in onActivityResult.
     */
    public static final String EXTRA_TERMINAL = "com.dorvivex.ui.terminal";

    @InjectView(R.id.terminal_lv)
    LoadingView mTerminalLv;
    private TerminalAdapter mTerminalAdapter;
    private List<Terminal> mTerminalData;
    /**
     * Row tapped last. onActivityResult writes into this same object, so the change shows in its
     * list row.
     */
    private Terminal mSelectedTerminal;
    /**
     * When set, the next onChanged call is skipped instead of sending a new request. Nothing sets
     * it: the redraw after a failure builds fresh rows, which report no change.
     */
    private boolean mSkipNextChange;
    private final Processor mGetTerminalsProcessor = new Processor() {
        @Override
        public void onSuccess(String response) {
            // When isCloudResponse is true, none of this runs, not even stopRefresh.
            if (!StringUtils.isCloudResponse(response)) {
                mTerminalLv.stopRefresh();
                // Cleared before refilling so that repeated refreshes do not stack duplicate rows.
                mTerminalData.clear();
                JSONObject json = JsonUtils.parseJsonObject(response);
                JSONArray result = JsonUtils.getJsonArray(json, "result");
                for (int i = 0; i < result.length(); i++) {
                    Terminal terminal = Terminal.parse(JsonUtils.getJsonObjectAtIndex(result, i));
                    // A name stored locally under the same MAC wins, and the reported host name is
                    // used otherwise.
                    Terminal stored = DBUtils.getTerminalByMac(terminal.getMac());
                    if (stored != null) {
                        terminal.setName(stored.getName());
                    } else {
                        terminal.setName(terminal.getHostName());
                    }
                    String mac = NetworkUtils.getMac();
                    // This phone's own MAC is moved to the top. For results A, B (own), C the list
                    // grows [A], then [B, A], then [B, A, C].
                    if (mac != null && mac.equals(terminal.getMac())) {
                        mTerminalData.add(0, terminal);
                    } else {
                        mTerminalData.add(terminal);
                    }
                }
                // An empty result shows the empty view and leaves the adapter unnotified.
                if (mTerminalData.size() == 0) {
                    mTerminalLv.emptyView();
                } else {
                    mTerminalAdapter.notifyDataSetChanged();
                    mTerminalLv.listView();
                }
            }
        }

        @Override
        public void onFailure(String response) {
            // Failure and timeout both end the pull-to-refresh, show the empty view and leave
            // mTerminalData as it was.
            mTerminalLv.stopRefresh();
            mTerminalLv.emptyView();
            UIHelper.showToast("请求出错");
        }

        @Override
        public void onTimeout() {
            mTerminalLv.stopRefresh();
            mTerminalLv.emptyView();
            UIHelper.showToast("响应超时");
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBarTitle("终端管理");
        setContentView(R.layout.activity_terminal_mgr);
        mTerminalLv.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh sends the same request as refresh() but skips loadingView, since
                // the list shows its own refresh indicator.
                RequestUtils.getCliCtrlRequest()
                        .addProcessor(mGetTerminalsProcessor).execute(mManager);
            }
        });
        mTerminalData = new ArrayList<Terminal>();
        mTerminalAdapter = new TerminalAdapter(mTerminalData,
                "允许终端连接互联网", "已禁止终端连接到互联网", TerminalAdapter.TYPE_MGR);
        mTerminalLv.setAdapter(mTerminalAdapter);
        mTerminalAdapter.setOnSwitchChangedListener(this);
        RequestUtils.getCliCtrlRequest()
                .addProcessor(mGetTerminalsProcessor).execute(mManager);
    }

    @OnItemClick(R.id.data_list)
    void terminalItemSelected(int position) {
        // For position 1 this picks index 0, the first terminal.
        mSelectedTerminal = mTerminalData.get(position - 1);
        // Blocked terminals open TerminalForbidActivity with no result expected. Others open
        // TerminalConfActivity with request code 0, whose result reaches onActivityResult.
        if (mSelectedTerminal.isForbid()) {
            Intent intent = new Intent(this, TerminalForbidActivity.class);
            intent.putExtra(EXTRA_TERMINAL, mSelectedTerminal);
            startActivity(intent);
        } else {
            Intent intent = new Intent(this, TerminalConfActivity.class);
            intent.putExtra(EXTRA_TERMINAL, mSelectedTerminal);
            startActivityForResult(intent, 0);
        }
    }

    @OnClick(R.id.refresh_btn)
    void refresh() {
        mTerminalLv.loadingView();
        RequestUtils.getCliCtrlRequest()
                .addProcessor(mGetTerminalsProcessor).execute(mManager);
    }

    @Override
    public void onChanged(CompoundButton view, Terminal terminal) {
        if (!mSkipNextChange) {
            // FORBID is taken from the switch's new checked state, and the MAC names the target
            // terminal.
            RequestUtils.setCliCtrlRequest()
                    .addParam("MAC", terminal.getMac())
                    .addParam("FORBID", StringUtils.boolToString(view.isChecked()))
                    .addProcessor(new ForbidProcessor(terminal)).execute(mManager);
        } else {
            mSkipNextChange = false;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            // Only the limit flag and the name are copied from the returned terminal. Other fields
            // of the selected terminal stay as they were.
            Terminal updated = (Terminal) data.getSerializableExtra(
                    EXTRA_TERMINAL);
            mSelectedTerminal.setLimit(updated.isLimit());
            mSelectedTerminal.setName(updated.getName());
            mTerminalAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Handles one forbid or allow request and keeps the terminal whose switch changed.
     */
    private class ForbidProcessor extends CommonProcessor {

        private Terminal terminal;

        public ForbidProcessor(Terminal terminal) {
            this.terminal = terminal;
        }

        @Override
        public void onSuccess(String response) {
            // On success the stored forbid flag is inverted instead of read from the switch, so a
            // blocked terminal becomes allowed and the other way round.
            if (StringUtils.filterCloudResponse(response)) {
                if (terminal.isForbid()) {
                    terminal.setForbid(false);
                    UIHelper.showToast("终端" + terminal.getName() + "解除禁用成功");
                } else {
                    terminal.setForbid(true);
                    UIHelper.showToast("禁用终端" + terminal.getName() + "成功");
                }
                mTerminalAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onFailure(String response) {
            super.onFailure(response);
            // The redraw resets the switch to the old state.
            mTerminalAdapter.notifyDataSetChanged();
        }

        @Override
        public void onTimeout() {
            // Redrawing puts the switch back to the terminal's unchanged forbid state.
            mTerminalAdapter.notifyDataSetChanged();
            UIHelper.showToast("响应超时");
        }
    }
}
