package com.example.fcardona.yoohoo;

import android.location.Location;

/**
 * Location helpers.
 */
class ApiServices {

    /**
     * Two minutes in milliseconds: 1000 * 60 * 2 = 120000. A fix newer than this is taken
     * regardless of accuracy.
     */
    private static final int TWO_MINUTES = 1000 * 60 * 2;

    /**
     * Decides whether location should replace currentBestLocation, first by age and then by
     * accuracy and provider.
     */
    static boolean isBetterLocation(Location location, Location currentBestLocation) {
        boolean result;
        if (currentBestLocation == null) {
            // Un nuevo location es siempre mejor que ninguno location
            result = true;

        }else {

            // Positive when the new fix is more recent; e.g. 130000 ms newer exceeds the
            // two-minute threshold.
            long timeDelta = location.getTime() - currentBestLocation.getTime();
            boolean isSignificantlyNewer = timeDelta > TWO_MINUTES;
            boolean isSignificantlyOlder = timeDelta < -TWO_MINUTES;
            boolean isNewer = timeDelta > 0;

            if (isSignificantlyNewer) {
                result = true;

            } else if (isSignificantlyOlder) {
                // A fix more than two minutes older is never better, however accurate.
                result = false;

            } else {

                // Accuracy is a radius, so a smaller value is better; a positive delta means the
                // new fix is worse. The cast drops fractions, so a 0.5 m difference counts as
                // equal.
                final int accuracyDelta    = (int) (location.getAccuracy() - currentBestLocation.getAccuracy());
                boolean isLessAccurate      = accuracyDelta > 0;
                boolean isMoreAccurate      = accuracyDelta < 0;
                // 200 is in the units of getAccuracy; for example 150 → 400 gives a delta of 250,
                // which counts as significantly worse.
                boolean isSignificantlyLessAccurate = accuracyDelta > 200;

                boolean isFromSameProvider = isSameProvider(
                        location.getProvider(),
                        currentBestLocation.getProvider());

                // Determine location quality using a combination of timeliness and accuracy
                if (isMoreAccurate) {
                    result = true;

                } else if (isNewer && !isLessAccurate) {
                    result = true;

                } else result = isNewer && !isSignificantlyLessAccurate && isFromSameProvider;

            }
        }
        return result;
    }

    /**
     * If the location from the same provider or from other provider.
     */
    private static boolean isSameProvider(String provider1, String provider2) {
        // Two null providers count as the same.
        if (provider1 == null) {
            return provider2 == null;
        }
        return provider1.equals(provider2);

    }
}
