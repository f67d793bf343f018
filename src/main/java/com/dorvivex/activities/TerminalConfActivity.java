/*
 * Edits one terminal's display name and limit switch. onCreate fills the form from the Terminal
 * passed in the intent. The bar's save button sends only the MAC and the switch state. On an
 * accepted response, a changed name is stored in the local database and the updated Terminal is
 * returned to the caller with RESULT_OK. On failure or timeout, the switch reverts to the
 * terminal's stored limit.
 */
package com.dorvivex.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.InjectView;

import com.kyleduo.switchbutton.SwitchButton;
import com.dorvivex.R;
import com.dorvivex.activities.base.EventBaseActivity;
import com.dorvivex.models.Terminal;
import com.dorvivex.network.CommonProcessor;
import com.dorvivex.network.Processor;
import com.dorvivex.utils.common.RequestUtils;
import com.dorvivex.utils.common.StringUtils;
import com.dorvivex.utils.common.UIHelper;
import com.dorvivex.utils.db.DBUtils;

public class TerminalConfActivity extends EventBaseActivity {

    @InjectView(R.id.name_et)
    EditText mNameEt;

    @InjectView(R.id.limit_sw)
    SwitchButton mLimitSw;

    /**
     * The terminal from the intent. It changes only after a successful save, so until then it is
     * the reference the switch reverts to.
     */
    private Terminal mTerminal;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBarTitle("终端配置");
        setBarOperation("保存");
        setContentView(R.layout.activity_terminal_conf);

        mTerminal = (Terminal) getIntent().getSerializableExtra("com.dorvivex.ui.terminal");
        ((TextView) findViewById(R.id.mac_tv)).setText(mTerminal.getMac().toUpperCase());
        ((TextView) findViewById(R.id.ip_tv)).setText(mTerminal.getIp());
        mNameEt.setText(mTerminal.getName());
        // Places the cursor after the existing name.
        mNameEt.setSelection(mNameEt.getText().length());
        mLimitSw.setChecked(mTerminal.isLimit());
    }

    @Override
    public void operationExecute(View v) {
        // An empty name blocks the request. The name itself is never sent in the request; it is
        // only stored locally after success.
        if (mNameEt.length() == 0) {
            UIHelper.showToast("设备名不能为空");
            mNameEt.requestFocus();
        } else {
            RequestUtils.setCliCtrlRequest()
                    .addParam("MAC", mTerminal.getMac())
                    .addParam("DPS", StringUtils.boolToString(mLimitSw.isChecked()))
                    .addProcessor(mLimitProcessor)
                    .execute(mManager);
        }
    }

    private final Processor mLimitProcessor = new CommonProcessor() {

        @Override
        public void onSuccess(String response) {
            // Only responses that filterCloudResponse accepts count as saved. Anything else leaves
            // the screen open and the terminal unchanged here.
            if (StringUtils.filterCloudResponse(response)) {
                UIHelper.showToast("设置成功");
                // The database write happens only when the name differs and is non-empty; for
                // example, an unchanged name skips the write.
                if (!mNameEt.getText().toString().equals(mTerminal.getName())
                        && mNameEt.length() != 0) {
                    mTerminal.setName(mNameEt.getText().toString());
                    DBUtils.insertOrUpdateTerminal(mTerminal);
                }
                mTerminal.setLimit(mLimitSw.isChecked());
                Intent intent = new Intent();
                // The updated Terminal goes back under the same extra key it arrived with.
                intent.putExtra("com.dorvivex.ui.terminal", mTerminal);
                setResult(RESULT_OK, intent);
                finish();
            }
        }

        @Override
        public void onFailure(String response) {
            super.onFailure(response);
            // Puts the switch back to the terminal's limit setting after the base handling.
            // Timeout does the same.
            mLimitSw.setChecked(mTerminal.isLimit());
        }

        @Override
        public void onTimeout() {
            super.onTimeout();
            mLimitSw.setChecked(mTerminal.isLimit());
        }

    };

}
