package com.parse;

/**
 * Robolectric keeps library statics from one test to the next: this undoes Parse.initialize and
 * ParseFacebookUtils.initialize, so that the next test's SpotApp.onCreate can run them again.
 */
public final class ParseTestReset {

    /** A failed request is retried with a back-off of about 19 s in all; this makes it short. */
    public static void shortenRetries() {
        ParseRequest.setDefaultInitialRetryDelay(50);
    }

    public static void reset() {
        try {
            Parse.destroy();
        } catch (NullPointerException e) {
            // ParseCommandCache.onDestroy without a command cache.
        }
        ParseCorePlugins.getInstance().reset();
        ParsePlugins.reset();
        ParseFacebookUtils.isInitialized = false;
        ParseFacebookUtils.controller = null;
    }
}
