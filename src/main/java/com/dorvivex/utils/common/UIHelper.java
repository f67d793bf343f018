/*
 * Keeps one static Context and uses it for toasts, a foreground check and starting an activity in
 * a cleared task; replaceFragment alone takes everything it needs as arguments. initWithContext
 * must run before any method that reads sContext, or those calls throw NullPointerException.
 */
package com.dorvivex.utils.common;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.dorvivex.R;

public final class UIHelper {

    /**
     * Read by every method except replaceFragment; each initWithContext call replaces it.
     */
    private static Context sContext;

    public static void initWithContext(Context context) {
        sContext = context;
    }

    public static Context getContext() {
        return sContext;
    }

    /**
     * 显示Toast
     * 
     * @param msg
     */
    public static void showToast(String msg) {
        Toast.makeText(sContext, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * 是否运行在前端
     */
    public static boolean isRunningForeground() {
        ActivityManager am = (ActivityManager) sContext
                .getSystemService(Context.ACTIVITY_SERVICE);
        // get the info from the currently running task
        ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
        // Only the top activity of the most recent task is checked; true only when its package
        // equals this app's.
        String currentPackageName = cn.getPackageName();
        if (!TextUtils.isEmpty(currentPackageName)
                && currentPackageName.equals(sContext.getPackageName())) {
            return true;
        }

        return false;
    }

    public static void replaceFragment(FragmentManager manager, Fragment fragment) {
        // The animators are enter, exit, pop-enter and pop-exit in that order; since the replace
        // goes on the back stack, back reverses it with the last two. The fragment fills the root
        // content view, and commit() runs later, not at once.
        manager
                .beginTransaction()
                .setCustomAnimations(R.animator.slide_right_in,
                        R.animator.slide_left_out, 
                        R.animator.slide_left_in,
                        R.animator.slide_right_out)
                .replace(android.R.id.content, fragment).addToBackStack(null)
                .commit();

    }
    
    /**
     * 跳转到新的activity
     * 
     * @param activityClass
     */
    public static void startNewTask(Class<? extends Activity> activityClass) {
        Intent intent = new Intent(sContext, activityClass);
        // NEW_TASK lets a non-Activity context start an activity, and CLEAR_TASK empties that task
        // first so back does not return to earlier screens.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        sContext.startActivity(intent);
    }
}
