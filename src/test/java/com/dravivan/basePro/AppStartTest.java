package com.dravivan.basePro;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.dravivan.basePro.service.JBusiService;
import com.dravivan.basePro.service.impl.ServiceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void applicationStartsMgrServiceWhichOpensTheServices() {
        DravivanApplication app = (DravivanApplication) RuntimeEnvironment.getApplication();
        assertSame(app, DravivanApplication.getInstance());
        Intent started = shadowOf(app).getNextStartedService();
        assertNotNull(started);
        Robolectric.buildService(MgrService.class, started).create();
        assertNotNull(JBusiService.getInstance().getProtocol());
        assertNotNull(ServiceManager.getInstance().getIAuthService());
    }
}
