package com.common.evrelin.basic.gps.service;

import android.location.Location;

/**
 * Static helpers that decide whether a new GPS fix should replace the current best one.
 */
public class CheckLocationUtil {

    /**
     * 检测间隔
     */

    private static final int CHECK_INTERVAL = 3000;

    /***
     * 判断新位置是否优于当前最佳位置
     *
     * @param newLocation
     * @param currentBestLocation
     * @return
     */

    public static boolean isBetterLocation(Location newLocation,
                                           Location currentBestLocation) {
        // Only newLocation is non-null here; it is dereferenced only when currentBestLocation is
        // non-null.
        boolean isANewLocation = false;
        if (currentBestLocation == null) {

            // A new location is always better than no location
            isANewLocation = true;
        } else {

            // Check whether the new location fix is newer or older
            boolean isSignificantlyNewer = newLocation.getTime()
                    - currentBestLocation.getTime() > CHECK_INTERVAL;
            // Time deltas are in milliseconds against CHECK_INTERVAL (3000). A fix 5000 ms newer
            // always wins, one 5000 ms older always loses, and one 2000 ms apart goes on to the
            // accuracy checks.
            boolean isSignificantlyOlder = newLocation.getTime()
                    - currentBestLocation.getTime() < -CHECK_INTERVAL;
            boolean isNewer = newLocation.getTime()
                    - currentBestLocation.getTime() > 0;
            if (isSignificantlyNewer) {
                isANewLocation = true;
            } else if (isSignificantlyOlder) {
                isANewLocation = false;
            } else {
                // Check whether the new location fix is more or less accurate
                int accuracyDelta = (int) (newLocation.getAccuracy() - currentBestLocation
                        .getAccuracy());
                // The difference is cast to int, so fractions are dropped: 10.7 - 10.2 = 0.5
                // becomes 0, which counts as neither more nor less accurate.
                boolean isLessAccurate = accuracyDelta > 0;
                boolean isMoreAccurate = accuracyDelta < 0;
                // 200 is in the same unit as getAccuracy, which is metres on Android.
                boolean isSignificantlyLessAccurate = accuracyDelta > 200;

                // Check if the old and new location are from the same provider
                boolean isFromSameProvider = isSameProvider(
                        newLocation.getProvider(),
                        currentBestLocation.getProvider());

                // Determine location quality using a combination of timeliness
                // and
                // accuracy
                if (isMoreAccurate) {
                    isANewLocation = true;
                } else if (isNewer && !isLessAccurate) {
                    isANewLocation = true;
                } else if (isNewer && !isSignificantlyLessAccurate
                        && isFromSameProvider) {
                    isANewLocation = true;
                }
            }
        }

        return isANewLocation;
    }

    /** Checks whether two providers are the same */

    private static boolean isSameProvider(String provider1, String provider2) {
        // Two null providers count as the same; a null never matches a non-null.
        if (provider1 == null) {
            return provider2 == null;
        }
        return provider1.equals(provider2);
    }

}
