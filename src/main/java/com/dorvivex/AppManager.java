package com.dorvivex;

import android.app.Activity;
import android.content.Context;
import android.os.Process;

import java.util.Stack;

/**
 * Keeps the stack of open activities. Every BaseActivity adds itself in onCreate and is handed back
 * in onDestroy.
 */
public final class AppManager {
    private static final AppManager sInstance = new AppManager();

    private final Stack<Activity> mActivities = new Stack<>();

    private AppManager() {
    }

    public static AppManager getInstance() {
        return sInstance;
    }

    public void add(Activity activity) {
        mActivities.add(activity);
    }

    /**
     * Stops tracking the activity and finishes it, unless it is already destroyed (the call from
     * onDestroy only removes it).
     */
    public void finish(Activity activity) {
        mActivities.remove(activity);
        if (!activity.isDestroyed()) {
            activity.finish();
        }
    }

    public boolean contains(Class<? extends Activity> cls) {
        for (Activity activity : mActivities) {
            if (activity.getClass() == cls) {
                return true;
            }
        }
        return false;
    }

    /**
     * 退出应用: finishes every tracked activity, then ends the process.
     */
    public void exit(Context context) {
        for (Activity activity : mActivities) {
            activity.finish();
        }
        mActivities.clear();
        Process.killProcess(Process.myPid());
    }
}
