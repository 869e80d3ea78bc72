package net.pririnor.app.utils;

import android.os.Handler;
import android.os.Looper;

import net.pririnor.app.widget.ext.Act0;

/**
 * Runs actions on the main thread, now or after a delay.
 */
public class CallUtil {

    /**
     * Runs the action on the main thread after delayMs milliseconds.
     */
    public static void asynCall(int delayMs, Act0 action) {
        new Handler(Looper.getMainLooper()).postDelayed(action::run, delayMs);
    }

    /**
     * Posts the action to the main thread (also when already on it).
     */
    public static void mainCall(Act0 action) {
        new Handler(Looper.getMainLooper()).post(action::run);
    }
}
