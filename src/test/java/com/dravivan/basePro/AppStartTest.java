/*
 * Robolectric checks of start-up: the application is its own shared instance and starts a service
 * whose creation brings up the protocol and auth services, and backing out of the welcome screen
 * launches no other screen.
 */
package com.dravivan.basePro;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.dravivan.basePro.service.JBusiService;
import com.dravivan.basePro.service.impl.ServiceManager;
import com.dravivan.mainPro.ui.login.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void applicationStartsMgrServiceWhichOpensTheServices() {
        DravivanApplication app = (DravivanApplication) RuntimeEnvironment.getApplication();
        assertSame(app, DravivanApplication.getInstance());
        // The shadow records the services started while the application was created; null would
        // mean none was.
        Intent started = shadowOf(app).getNextStartedService();
        assertNotNull(started);
        // The service is created with that intent, and the next two asserts check what its
        // creation brought up.
        Robolectric.buildService(MgrService.class, started).create();
        assertNotNull(JBusiService.getInstance().getProtocol());
        assertNotNull(ServiceManager.getInstance().getIAuthService());
    }

    @Test
    public void backOnTheWelcomeScreenOpensNoOtherScreen() {
        DravivanApplication app = (DravivanApplication) RuntimeEnvironment.getApplication();
        Intent serviceIntent = shadowOf(app).getNextStartedService();
        MgrService service = Robolectric.buildService(MgrService.class, serviceIntent).create().get();
        // Registers this service's binder so a bind from the welcome screen is answered by it.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, MgrService.class), service.onBind(serviceIntent));
        ActivityController<WelcomeActivity> welcome = Robolectric.buildActivity(WelcomeActivity.class).setup();
        welcome.get().onBackPressed();
        // The screen is fully torn down before the clock is advanced.
        welcome.pause().stop().destroy();
        // WelcomeActivity would decide after 3 seconds where to go.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        // Tasks due within the four idled seconds have run, and none of them started an activity.
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
