package net.pririnor.app.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity 栈管理. ActivityBase adds each activity in onCreate, marks it current in onResume and
 * removes it in onDestroy.
 */
public class ActivityManagerUtil {

    private static final ActivityManagerUtil instance = new ActivityManagerUtil();

    /** Open activities, oldest first. */
    private final List<Activity> mActivities = new ArrayList<>();
    private Activity mCurrent;

    public static ActivityManagerUtil getInstance() {
        return instance;
    }

    public void addActivity(Activity activity) {
        mActivities.add(activity);
    }

    /**
     * The activity in the foreground (set in onResume).
     */
    public void setCurrentActivity(Activity activity) {
        mCurrent = activity;
    }

    public void removeActivity(Activity activity) {
        mActivities.remove(activity);
        if (mCurrent == activity) {
            mCurrent = null;
        }
    }

    /**
     * The foreground activity; when none is marked, the newest open one; null when none is open.
     */
    public Activity getCurrentActivity() {
        if (mCurrent != null || mActivities.isEmpty()) {
            return mCurrent;
        }
        return mActivities.get(mActivities.size() - 1);
    }

    /**
     * Finishes every open activity, which closes the app's UI. The process itself is left to the
     * system.
     */
    public static void exitApp() {
        for (Activity activity : new ArrayList<>(instance.mActivities)) {
            activity.finish();
        }
    }
}
