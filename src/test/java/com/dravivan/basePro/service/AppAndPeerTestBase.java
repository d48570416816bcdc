package com.dravivan.basePro.service;

import com.dravivan.basePro.service.ServiceTestSupport.Peer;

import org.junit.After;
import org.junit.Before;

/** For each test: the app started with its user "Wang" logged in, and the peer "Li"; all stopped after it. */
public abstract class AppAndPeerTestBase {

    protected final ServiceTestSupport app = new ServiceTestSupport();
    protected Peer peer;

    @Before
    public void startAppAndPeer() throws InterruptedException {
        app.startApp();
        app.registerAndLogin("Wang");
        peer = app.peer("Li");
    }

    @After
    public void stopAppAndPeer() throws InterruptedException {
        app.stop();
    }
}
