/*
 * Lists the router's client terminals and lets the user switch a time-based internet limit on or
 * off for each one, or open a terminal to edit its schedule. mGetTerminalsProcessor fills
 * mTerminalData from the router's reply, merging in names and cached schedules stored in the local
 * database. The adapter's switch calls onChanged, which sends the new limit and hands the sent
 * values to a SwitchProcessor that updates the terminal on success. Tapping a row opens
 * CtrlMgrActivity, and its result is written back into mSelectedTerminal.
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
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 家长控制
 */
public class ParentalControlActivity extends EventBaseActivity implements
		TerminalAdapter.OnSwitchChangedListener {

	public static final String EXTRA_TERMINAL = "com.dorvivex.ui.extra.terminal";
	/**
	 * Space-separated day numbers used when a terminal with no cached days is switched on; split
	 * on spaces, it yields seven entries.
	 */
	private static final String sDefaultDays = "1 2 3 4 5 6 7";

	private List<Terminal> mTerminalData;
	private TerminalAdapter mTerminalAdapter;
	/**
	 * Set on row tap and read in onActivityResult, so it must still be the terminal that was
	 * opened when the result comes back.
	 */
	private Terminal mSelectedTerminal;

	@InjectView(R.id.terminal_lv)
	LoadingView mTerminalLv;

	/**
	 * When set, the next onChanged call is swallowed once, and no request is sent. Nothing sets
	 * it: the redraw after a failure builds fresh rows, which report no change.
	 */
	private boolean mSkipNextChange;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBarTitle("家长控制");
		setContentView(R.layout.activity_parental_control);
		// Pull-to-refresh sends the same list request as refresh, but without switching to the
		// loading view first.
		mTerminalLv.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				RequestUtils.getCliCtrlRequest().addProcessor(mGetTerminalsProcessor).execute(mManager);
			}
		});

		mTerminalData = new ArrayList<>();
		mTerminalAdapter = new TerminalAdapter(mTerminalData,
				"该设备已启用时长限制", "该设备不限制上网时长",
				TerminalAdapter.TYPE_CTRL);
		mTerminalLv.setAdapter(mTerminalAdapter);
		mTerminalAdapter.setOnSwitchChangedListener(this);

		RequestUtils.getCliCtrlRequest().addProcessor(mGetTerminalsProcessor)
				.execute(mManager);
	}

	@OnItemClick(R.id.data_list)
	void terminalItemSelected(int position) {
		// The position is shifted down by one before indexing, so tapping position 1 selects
		// mTerminalData[0].
		mSelectedTerminal = mTerminalData.get(position - 1);
		if (mSelectedTerminal.isForbid()) {
			UIHelper.showToast("该终端已被禁止上网，请先解除禁止");
		} else {
			Intent intent = new Intent(this, CtrlMgrActivity.class);
			intent.putExtra(EXTRA_TERMINAL, mSelectedTerminal);
			startActivityForResult(intent, 0);
		}
	}

	@OnClick(R.id.refresh_btn)
	void refresh() {
		mTerminalLv.loadingView();
		RequestUtils.getCliCtrlRequest().addProcessor(mGetTerminalsProcessor)
				.execute(mManager);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// On success both the live schedule and its cached copy take the edited values and the
		// limit is marked on, so switching it off and on again later resends this schedule.
		if (resultCode == RESULT_OK) {
			Terminal terminal = (Terminal) data
					.getSerializableExtra(EXTRA_TERMINAL);
			mSelectedTerminal.setStime(terminal.getStime());
			mSelectedTerminal.setEtime(terminal.getEtime());
			mSelectedTerminal.setDay(terminal.getDay());
			mSelectedTerminal.setEnablePC(true);
			mSelectedTerminal.setCacheStime(terminal.getStime());
			mSelectedTerminal.setCacheEtime(terminal.getEtime());
			mSelectedTerminal.setCacheDay(terminal.getDay());

			mTerminalAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onChanged(CompoundButton view, Terminal terminal) {
		if (!mSkipNextChange) {
			String stime, etime, day = null;
			List<String> days;
			// Switching on resends the cached schedule, or all day every day when none is cached:
			// with no cache this sends 00:00, 24:00 and the seven days from sDefaultDays.
			// Switching off sends NULL times and an empty day list, and day stays null.
			if (view.isChecked()) {
				stime = terminal.getCacheStime() != null ? terminal
						.getCacheStime() : "00:00";
				etime = terminal.getCacheEtime() != null ? terminal
						.getCacheEtime() : "24:00";
				day = terminal.getCacheDay() != null ? terminal.getCacheDay()
						: sDefaultDays;
				days = Arrays.asList(day.split(" "));
			} else {
				stime = "NULL";
				etime = "NULL";
				days = new ArrayList<>();
			}

			// The sent values also go to the processor, since the terminal is only changed once
			// the router accepts them.
			RequestUtils.setCliCtrlRequest().addParam("MAC", terminal.getMac())
					.addParam("STIME", stime).addParam("ETIME", etime)
					.addParam("DAY", days)
					.addProcessor(new SwitchProcessor(terminal, stime, etime, day))
					.execute(mManager);
		} else {
			mSkipNextChange = false;
		}
	}

	private final Processor mGetTerminalsProcessor = new Processor() {
		@Override
		public void onSuccess(String response) {
			// A response that isCloudResponse flags is ignored here; any other response rebuilds
			// the list from scratch.
			if (!StringUtils.isCloudResponse(response)) {
				mTerminalLv.stopRefresh();
				mTerminalData.clear();

				JSONObject jsonObject = JsonUtils.parseJsonObject(response);
				JSONArray jsonArray = JsonUtils.getJsonArray(jsonObject,
						"result");
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonTerminal = JsonUtils.getJsonObjectAtIndex(
							jsonArray, i);

					Terminal terminal = Terminal.parse(jsonTerminal);
					// A non-null STIME marks a terminal whose limit is on, and only then are ETIME
					// and DAY read.
					if (!jsonTerminal.isNull("STIME")) {
						terminal.setStime(JsonUtils.getString(jsonTerminal,
								"STIME"));
						terminal.setEtime(JsonUtils.getString(jsonTerminal,
								"ETIME"));

						JSONArray dayArray = JsonUtils.getJsonArray(
								jsonTerminal, "DAY");
						terminal.setDay(StringUtils
								.convertDayToString(dayArray));

						terminal.setEnablePC(true);
					}

					// A locally stored terminal with the same MAC supplies the id, name and cached
					// schedule, while the router's values stay the live ones.
					Terminal stored = DBUtils.getTerminalByMac(terminal.getMac());
					if (stored != null) {
						terminal.setId(stored.getId());
						terminal.setName(stored.getName());
						terminal.setCacheStime(stored.getStime());
						terminal.setCacheEtime(stored.getEtime());
						terminal.setCacheDay(stored.getDay());
					} else {
						terminal.setName(terminal.getHostName());
					}
					
					// The terminal whose MAC matches this device's own is placed first; with three
					// terminals where the second one matches, the list order becomes second,
					// first, third.
					String mac = NetworkUtils.getMac();
					if (mac != null && mac.equals(terminal.getMac())) {
						mTerminalData.add(0, terminal);
					} else {
						mTerminalData.add(terminal);
					}
				}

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

	/**
	 * Holds the terminal and the values sent for it, and applies them only after the router
	 * accepts the change.
	 */
	private class SwitchProcessor extends Processor {
		private Terminal terminal;
		private String stime, etime, day;

		public SwitchProcessor(Terminal terminal, String stime, String etime,
				String day) {
			this.terminal = terminal;
			this.stime = stime;
			this.etime = etime;
			this.day = day;
		}

		@Override
		public void onSuccess(String response) {
			if (StringUtils.filterCloudResponse(response)) {
				UIHelper.showToast("设置成功");

				// isEnablePC still holds the state from before the toggle, so this branch runs
				// when the limit was just switched on: it stores the sent schedule and saves the
				// terminal to the database. Switching off keeps the old times.
				if (!terminal.isEnablePC()) {
					terminal.setStime(stime);
					terminal.setEtime(etime);
					terminal.setDay(day);
					terminal.setCacheStime(stime);
					terminal.setCacheEtime(etime);
					terminal.setCacheDay(day);
					DBUtils.insertOrUpdateTerminal(terminal);
				}
				terminal.setEnablePC(!terminal.isEnablePC());

				mTerminalAdapter.notifyDataSetChanged();
			}
		}

		@Override
		public void onFailure(String response) {
			UIHelper.showToast("设置失败");

			// The adapter redraws the switch in its old state.
			mTerminalAdapter.notifyDataSetChanged();
		}

		/**
		 * As on failure, redraws the rows from the unchanged terminal state.
		 */
		@Override
		public void onTimeout() {
			UIHelper.showToast("响应超时");

			mTerminalAdapter.notifyDataSetChanged();
		}
	}

}
