package net.pririnor.app.utils;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Activity 栈管理. ActivityBase adds each activity in onCreate, marks it current in onResume and
 * removes it in onDestroy.
 */
public class ActivityManagerUtil {

    private static ActivityManagerUtil instance;

    /** Open activities, oldest first. Weak, so a leaked entry never keeps an activity alive. */
    private final List<WeakReference<Activity>> mActivities = new ArrayList<>();
    private WeakReference<Activity> mCurrent;

    private ActivityManagerUtil() {
    }

    public static synchronized ActivityManagerUtil getInstance() {
        if (instance == null) {
            instance = new ActivityManagerUtil();
        }
        return instance;
    }

    public synchronized void addActivity(Activity activity) {
        if (activity != null && indexOf(activity) < 0) {
            mActivities.add(new WeakReference<>(activity));
        }
    }

    /**
     * The activity in the foreground (set in onResume).
     */
    public synchronized void setCurrentActivity(Activity activity) {
        mCurrent = activity == null ? null : new WeakReference<>(activity);
    }

    public synchronized void removeActivity(Activity activity) {
        int i = indexOf(activity);
        if (i >= 0) {
            mActivities.remove(i);
        }
        if (mCurrent != null && mCurrent.get() == activity) {
            mCurrent = null;
        }
    }

    /**
     * The foreground activity; when none is marked, the newest open one; null when none is open.
     */
    public synchronized Activity getCurrentActivity() {
        Activity current = mCurrent == null ? null : mCurrent.get();
        if (current != null) {
            return current;
        }
        for (int i = mActivities.size() - 1; i >= 0; i--) {
            Activity activity = mActivities.get(i).get();
            if (activity != null) {
                return activity;
            }
        }
        return null;
    }

    /**
     * Finishes every open activity, newest first, which closes the app's UI. The process itself
     * is left to the system.
     */
    public static void exitApp() {
        List<WeakReference<Activity>> all;
        ActivityManagerUtil util = getInstance();
        synchronized (util) {
            all = new ArrayList<>(util.mActivities);
            util.mActivities.clear();
            util.mCurrent = null;
        }
        for (int i = all.size() - 1; i >= 0; i--) {
            Activity activity = all.get(i).get();
            if (activity != null && !activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    private int indexOf(Activity activity) {
        // Entries whose activity was collected are dropped on the way.
        for (int i = mActivities.size() - 1; i >= 0; i--) {
            Activity a = mActivities.get(i).get();
            if (a == null) {
                mActivities.remove(i);
            } else if (a == activity) {
                return i;
            }
        }
        return -1;
    }
}
