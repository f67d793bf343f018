/*
 * Reports a failed or timed-out request to the user: it dismisses an optional ProgressDialog and,
 * unless built with show set to false, shows a toast. Success does nothing. The no-argument form
 * shows toasts and has no dialog.
 */
package com.dorvivex.network;

import com.dorvivex.dialog.ProgressDialog;
import com.dorvivex.utils.common.UIHelper;

public class CommonProcessor extends Processor {
    private ProgressDialog mDialog;
    private boolean mShow;

    public CommonProcessor() {
        this(true);
    }

    public CommonProcessor(boolean show) {
        this(null, show);
    }

    public CommonProcessor(ProgressDialog progressDialog) {
        this(progressDialog, true);
    }

    public CommonProcessor(ProgressDialog progressDialog, boolean show) {
        mDialog = progressDialog;
        mShow = show;
    }

    @Override
    public void onSuccess(String result) {
    }

    @Override
    public void onFailure(String error) {
        if (mDialog != null) {
            mDialog.dismiss();
        }
        if (mShow) {
            UIHelper.showToast("设置失败");
        }
    }

    @Override
    public void onTimeout() {
        // Timeouts from ClientSocket arrive through its main-thread handler, so this dismiss and
        // the toast run on the UI thread.
        if (mDialog != null) {
            mDialog.dismiss();
        }
        if (mShow) {
            UIHelper.showToast("操作超时，请检查网络或路由器连接");
        }
    }
}
