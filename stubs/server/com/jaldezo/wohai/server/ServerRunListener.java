package com.jaldezo.wohai.server;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

/** Starts the backend stand-in when a test run starts (registered in surefire's properties). */
public class ServerRunListener extends RunListener {

    @Override
    public void testRunStarted(Description description) throws Exception {
        Backend.start();
    }
}
