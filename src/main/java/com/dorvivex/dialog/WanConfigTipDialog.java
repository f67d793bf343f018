/*
 * Shows the dialog_wan_config_tip layout as a title-less dialog in the AppDialog style. It takes
 * no arguments and reports nothing back, so callers only build it with newDialog() and call
 * show().
 */
package com.dorvivex.dialog;

import android.app.DialogFragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorvivex.R;

public class WanConfigTipDialog extends DialogFragment {
    public static WanConfigTipDialog newDialog() {
        return new WanConfigTipDialog();
    }

    public void show(FragmentManager manager) {
        show(manager, null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.AppDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_wan_config_tip, container, false);
    }
}
