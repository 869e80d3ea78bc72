package net.pririnor.app.utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import net.pririnor.app.MApplication;

/**
 * 定位工具类
 */
public class GPSUtil {

    /**
     * The newest last-known location found by tryGPS, or null.
     */
    public static Location location;

    /**
     * Reads the newest last-known location of the enabled providers into {@link #location}. No
     * updates are requested. Without location permission nothing changes.
     */
    public static void tryGPS() {
        LocationManager lm = (LocationManager) MApplication.getContext().getSystemService(Context.LOCATION_SERVICE);
        if (lm == null) {
            return;
        }
        try {
            Location best = null;
            for (String provider : lm.getProviders(true)) {
                Location l = lm.getLastKnownLocation(provider);
                if (l != null && (best == null || l.getTime() > best.getTime())) {
                    best = l;
                }
            }
            if (best != null) {
                location = best;
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }
}
