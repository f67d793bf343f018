/*
 * Shows the name, upper-cased MAC and IP of the Terminal passed under the
 * "com.dorvivex.ui.terminal" extra, read-only.
 */
package com.dorvivex.activities;

import android.os.Bundle;
import android.widget.TextView;

import com.dorvivex.R;
import com.dorvivex.activities.base.EventBaseActivity;
import com.dorvivex.models.Terminal;

public class TerminalForbidActivity extends EventBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBarTitle("终端信息");
        setContentView(R.layout.activity_terminal_forbid);

        // The caller must supply this extra; it is cast and used without a null check.
        Terminal terminal = (Terminal) getIntent().getSerializableExtra("com.dorvivex.ui.terminal");
        ((TextView) findViewById(R.id.name_tv)).setText(terminal.getName());
        ((TextView) findViewById(R.id.mac_tv)).setText(terminal.getMac().toUpperCase());
        ((TextView) findViewById(R.id.ip_tv)).setText(terminal.getIp());
    }

}
