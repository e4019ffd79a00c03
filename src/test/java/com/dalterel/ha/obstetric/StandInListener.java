package com.dalterel.ha.obstetric;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

/**
 * Starts the web service's stand-in before the test JVM's first test (surefire's listener, see
 * pom.xml): the app's start (the Home section) calls the service, and NetWorkWorker, one object for
 * the whole JVM, reads api.url only once, so a test that starts the app without StandIn.start()
 * would leave every later test without the stand-in.
 */
public class StandInListener extends RunListener {

    @Override
    public void testRunStarted(Description description) throws Exception {
        StandIn.start();
    }
}
