package com.dalterel.ha.obstetric;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.Callable;

import standin.StandInServer;

/**
 * Test helper for the web service's stand-in (stubs/server/standin/StandInServer.java).
 * NetWorkWorker is one object for the whole test JVM and reads api.url once, when first used: so
 * every test that reaches the service calls start() first (e.g. in @Before), and all share one
 * stand-in. A -Dapi.url given to Maven is kept, and the tests use that server instead.
 */
public final class StandIn {

    private StandIn() {
    }

    /**
     * Starts the stand-in on a free port of 127.0.0.1 once per JVM and points api.url at it. The
     * guard is the system property, which all of Robolectric's class loaders share.
     */
    public static synchronized void start() throws Exception {
        if (System.getProperty("api.url") == null) {
            System.setProperty("api.url", StandInServer.start(0, "stubs/service-data.json").getBase());
        }
    }

    /**
     * OkHttp answers on its own thread and hands back through the main looper: runs that looper
     * until done is true (at most about 10 s).
     */
    public static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.call()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no answer from the stand-in at " + System.getProperty("api.url"));
    }
}
