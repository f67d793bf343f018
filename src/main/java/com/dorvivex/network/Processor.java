/*
 * Base callback for one network request: raw response or pushed-message text arrives here, and
 * StringUtils.isResponseSuccess decides whether it goes to onSuccess or onFailure. Subclasses
 * supply those two handlers and may override onTimeout. catchException logs any exception raised
 * while a handler ran.
 */
package com.dorvivex.network;

import android.util.Log;

import com.dorvivex.utils.common.StringUtils;

public abstract class Processor {
    public static final int ERR_CODE_RESPONSE = 1;
    public static final int ERR_CODE_MSG = 2;

    long mStartTime;
    /**
     * Set by Request.addProcessor, and zero when the one-argument overload is used.
     */
    long mTimeout;

    void responseArrived(String s) throws Exception {
        if (StringUtils.isResponseSuccess(s)) {
            onSuccess(s);
        } else {
            onFailure(s);
        }
    }

    void messageArrived(String s) throws Exception {
        if (StringUtils.isResponseSuccess(s)) {
            onSuccess(s);
        } else {
            onFailure(s);
        }
    }

    public abstract void onSuccess(String json);

    public abstract void onFailure(String error);

    public void onTimeout() {

    }

    public void catchException(Exception e, final int errCode) {
        if (errCode == ERR_CODE_RESPONSE) {
            Log.e(Processor.class.getSimpleName(), "response error: " + e.getMessage());
        } else {
            Log.e(Processor.class.getSimpleName(), "message error: " + e.getMessage());
        }

        e.printStackTrace();
    }
}
