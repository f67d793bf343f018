/*
 * Parental-control screen for one terminal passed in the intent extra. It fills the time views and
 * weekday toggles from the terminal's active settings, or from its cached ones when control is
 * off. The save action checks the times and days, then sends a request. On success, the processor
 * writes the new values into both the active and cache fields, stores the terminal and returns it
 * as the activity result.
 */
package com.dorvivex.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.InjectViews;
import butterknife.OnClick;

import com.dorvivex.R;
import com.dorvivex.activities.base.EventBaseActivity;
import com.dorvivex.dialog.TimeSelectDialog;
import com.dorvivex.models.Terminal;
import com.dorvivex.network.CommonProcessor;
import com.dorvivex.network.Processor;
import com.dorvivex.utils.common.RequestUtils;
import com.dorvivex.utils.common.StringUtils;
import com.dorvivex.utils.common.UIHelper;
import com.dorvivex.utils.db.DBUtils;

import java.util.Arrays;
import java.util.List;

/**
 * 家长控制界面
 */
public class CtrlMgrActivity extends EventBaseActivity {

    /**
     * Read from the intent in onCreate, and used by the save request and its processor afterwards.
     */
    private Terminal mTerminal;

    @InjectView(R.id.start_time_tv)
    TextView mStartTimeTv;

    @InjectView(R.id.end_time_tv)
    TextView mEndTimeTv;

    @InjectViews({
            R.id.mon_btn,
            R.id.tue_btn,
            R.id.wed_btn,
            R.id.thu_btn,
            R.id.fri_btn,
            R.id.sat_btn,
            R.id.sun_btn
    })
    List<Button> mWeekBtns;

    // 处理保存的类
    private final Processor mSaveProcessor = new CommonProcessor() {
        @Override
        public void onSuccess(String response) {
            if (StringUtils.filterCloudResponse(response)) {
                UIHelper.showToast("设置成功");

                mTerminal.setStime(StringUtils.getText(mStartTimeTv));
                mTerminal.setEtime(StringUtils.getText(mEndTimeTv));
                // Active and cache fields receive the same values, so if control is later
                // disabled, onCreate can still reload these settings from the cache.
                mTerminal.setDay(getWeeks());
                // 缓存一下
                mTerminal.setCacheStime(StringUtils.getText(mStartTimeTv));
                mTerminal.setCacheEtime(StringUtils.getText(mEndTimeTv));
                mTerminal.setCacheDay(getWeeks());
                DBUtils.insertOrUpdateTerminal(mTerminal);

                Intent intent = new Intent();
                // The updated terminal goes back to the caller under the same extra key it arrived
                // with.
                intent.putExtra("com.dorvivex.ui.extra.terminal", mTerminal);
                setResult(RESULT_OK, intent);
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBarTitle("家长控制管理");
        setBarOperation("保存");

        setContentView(R.layout.activity_ctrl_mgr);

        mTerminal = (Terminal) getIntent().getSerializableExtra("com.dorvivex.ui.extra.terminal");

        TextView nameTv = (TextView) findViewById(R.id.name_tv);
        nameTv.setText(mTerminal.getName());
        TextView macTv = (TextView) findViewById(R.id.mac_tv);
        macTv.setText(mTerminal.getMac().toUpperCase());

        if (mTerminal.isEnablePC()) {
            mStartTimeTv.setText(mTerminal.getStime());
            mEndTimeTv.setText(mTerminal.getEtime());
            // The day string holds space-separated 1-based numbers. For example, "1 3 7" selects
            // the buttons at indices 0, 2 and 6: Monday, Wednesday and Sunday.
            String[] days = mTerminal.getDay().split(" ");
            for (String day : days) {
                mWeekBtns.get(Integer.parseInt(day) - 1).setSelected(true);
            }
        } else if (!TextUtils.isEmpty(mTerminal.getCacheStime())){
            mStartTimeTv.setText(mTerminal.getCacheStime());
            mEndTimeTv.setText(mTerminal.getCacheEtime());
            String[] days = mTerminal.getCacheDay().split(" ");
            for (String day : days) {
                mWeekBtns.get(Integer.parseInt(day) - 1).setSelected(true);
            }
        }
    }

    /**
     * 点击星期（修改选中状态）
     */
    @OnClick({
            R.id.mon_btn,
            R.id.tue_btn,
            R.id.wed_btn,
            R.id.thu_btn,
            R.id.fri_btn,
            R.id.sat_btn,
            R.id.sun_btn
    })
    void weekSelect(View v) {
        v.setSelected(!v.isSelected());
    }

    @Override
    protected void operationExecute(View v) {
        if (TextUtils.isEmpty(mStartTimeTv.getText()) || TextUtils.isEmpty(mEndTimeTv.getText())) {
            UIHelper.showToast("请设置起止时间");
            return;
        }

        String stime = mStartTimeTv.getText().toString().trim();
        String etime = mEndTimeTv.getText().toString().trim();

        String[] start = stime.split(":");
        String[] end = etime.split(":");
        // Times are compared by their hour and minute parts. For example, 22:00 to 07:00 is
        // rejected because 22 > 7, and 08:30 to 08:30 is rejected because equal minutes also fail.
        if (Integer.parseInt(start[0]) > Integer.parseInt(end[0])
                || (Integer.parseInt(start[0]) == Integer.parseInt(end[0]) && Integer.parseInt(start[1]) >= Integer.parseInt(end[1]))) {
            UIHelper.showToast("时间格式出错，开始时间必须晚于终止时间");
            return;
        }

        List<String> weeks = Arrays.asList(getWeeks().split(" "));
        // With no day selected, getWeeks returns an empty string, and splitting it gives one empty
        // element. That is why the check looks at the first entry rather than at the size alone.
        if (weeks.size() == 0 || TextUtils.isEmpty(weeks.get(0))) {
            UIHelper.showToast("天数不能为空");
        } else {
            // 保存...
            RequestUtils.setCliCtrlRequest()
                    .addParam("MAC", mTerminal.getMac())
                    .addParam("STIME", stime)
                    .addParam("ETIME", etime)
                    .addParam("DAY", weeks)
                    .addProcessor(mSaveProcessor)
                    .execute(mManager);
        }
    }

    private String getWeeks() {
        StringBuilder sb = new StringBuilder();
        // The index is the button's position in mWeekBtns, so selecting Tuesday and Friday gives
        // "2 5". trim then removes the trailing space.
        ButterKnife.apply(mWeekBtns, (view, index) -> {
            if (view.isSelected()) {
                sb.append(index + 1).append(" ");
            }
        });

        return sb.toString().trim();
    }

    /**
     * 选择开始时间
     */
    public void start(View view) {
        // The confirmed text goes straight into the start view, and it is not checked until save.
        TimeSelectDialog.newInstance()
                .setOnConfirmListener(mStartTimeTv::setText)
                .show(getFragmentManager());
    }

    /**
     * 选择结束时间
     */
    public void end(View view) {
        // Like start, but the confirmed text goes into the end view.
        TimeSelectDialog.newInstance()
                .setOnConfirmListener(mEndTimeTv::setText)
                .show(getFragmentManager());
    }

}
