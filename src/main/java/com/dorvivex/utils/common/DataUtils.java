/*
 * Keeps one username and password in static fields, loading them once from the private preferences
 * file named SP_NAME and writing both back on saveUser. The getters trigger the load on their
 * first call, so no separate setup call is needed.
 */
package com.dorvivex.utils.common;

import android.content.Context;
import android.content.SharedPreferences;

public class DataUtils {

    private static String sUsername;

    private static String sPassword;

    /**
     * Becomes true after the first load and is never reset, so later getter calls return the
     * cached fields without rereading preferences.
     */
    private static boolean sInit = false;

    private static synchronized void init(Context context) {
        SharedPreferences sp = context.getSharedPreferences(GlobalConstants.SP_NAME, Context.MODE_PRIVATE);
        sUsername = sp.getString(GlobalConstants.KEY_NAME, null);
        sPassword = sp.getString(GlobalConstants.KEY_PWD, null);
        sInit = true;
    }

    public static String getUsername(Context context) {
        if (!sInit)
            init(context);
        return sUsername;
    }

    public static String getPassword(Context context) {
        if (!sInit)
            init(context);
        return sPassword;
    }

    public static void saveUser(Context context, String username, String pwd) {
        sUsername = username;
        sPassword = pwd;
        SharedPreferences sp = context.getSharedPreferences(GlobalConstants.SP_NAME, Context.MODE_PRIVATE);
        sp.edit()
                .putString(GlobalConstants.KEY_NAME, username)
                .putString(GlobalConstants.KEY_PWD, pwd)
                .apply();
    }

}
