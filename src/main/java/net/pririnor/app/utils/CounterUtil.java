package net.pririnor.app.utils;

import android.os.CountDownTimer;

/**
 * 倒计时工具类 (one shared timer).
 */
public class CounterUtil {

    private static CounterUtil instance;
    private CountDownTimer mTimer;

    private CounterUtil() {
    }

    public static synchronized CounterUtil getInstance() {
        if (instance == null) {
            instance = new CounterUtil();
        }
        return instance;
    }

    /**
     * Sets up the countdown. Any earlier timer is cancelled and replaced. Call on the main
     * thread; the ticks arrive there.
     */
    public void init(long millisInFuture, long interval, CountTimeListener listener) {
        stop();
        mTimer = new CountDownTimer(millisInFuture, interval) {
            @Override
            public void onTick(long millisUntilFinished) {
                listener.onTick(millisUntilFinished);
            }

            @Override
            public void onFinish() {
                listener.onFinish();
            }
        };
    }

    /**
     * Starts (or restarts from the full time) the countdown set by init.
     */
    public void start() {
        if (mTimer != null) {
            mTimer.start();
        }
    }

    /**
     * Cancels the countdown; onFinish is not called.
     */
    public void stop() {
        if (mTimer != null) {
            mTimer.cancel();
        }
    }

    public interface CountTimeListener {
        void onTick(long millisUntilFinished);

        void onFinish();
    }
}
