package com.example.fcardona.yoohoo;

import android.os.Looper;

import com.parse.ParseTestReset;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.UUID;
import java.util.concurrent.Callable;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the tests: the app runs on Robolectric against the local Parse Server that
 * backend/server.sh starts. Each test tags the data it creates, since the server's data stays.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    /** Unique per test, put in the names of the objects the test creates. */
    protected final String tag = UUID.randomUUID().toString().substring(0, 8);

    @Before
    public void shortenRetries() {
        ParseTestReset.shortenRetries();
    }

    @After
    public void resetParse() {
        ParseTestReset.reset();
        // Facebook's SDK waits on a background thread for Play services' advertising-id service,
        // which is not on this host and never connects: free those threads, or after some tests
        // the shared AsyncTask pool runs out.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            for (StackTraceElement frame : thread.getStackTrace()) {
                if (frame.getClassName().startsWith("com.facebook.internal.AttributionIdentifiers")) {
                    thread.interrupt();
                    break;
                }
            }
        }
    }

    /** Runs the main looper, where Parse delivers its callbacks, until the condition holds. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            Thread.sleep(50);
        }
        fail("timed out waiting for the app");
    }
}
