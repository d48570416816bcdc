/*
 * Plays the launcher's part in a cold start under Robolectric, where started services and
 * activities are only recorded and never created by themselves. It creates the service the
 * application asked for, registers its binder for bindService, sets up WelcomeActivity and
 * advances the main looper's clock. Each next screen is then built from the intent taken from the
 * application's shadow, passing through the guide screen when that comes first. The reached
 * screen's decor view is drawn with native graphics into a bitmap saved under target, and
 * printTexts walks the view tree to print what a person would read on it.
 */
package com.dravivan.mainPro;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dravivan.basePro.DravivanApplication;
import com.dravivan.basePro.MgrService;
import com.dravivan.mainPro.ui.login.BootPageActivity;
import com.dravivan.mainPro.ui.login.LoginUI;
import com.dravivan.mainPro.ui.login.WelcomeActivity;
import com.dravivan.mainPro.ui.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts the app as the launcher does (the application, the service it starts, then
 * WelcomeActivity), follows the screens it opens, saves a picture of the screen it reaches as
 * target/start-screen.png and prints that screen's texts.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartScreenshotTest {

    @Test
    public void startReachesLoginOrMainScreen() throws Exception {
        DravivanApplication app = (DravivanApplication) RuntimeEnvironment.getApplication();

        // The application started MgrService; create it and let bindService hand out its binder.
        Intent serviceIntent = shadowOf(app).getNextStartedService();
        // The application must have asked for the service while it was created; without that
        // intent there is nothing to build or bind.
        assertNotNull(serviceIntent);
        MgrService service = Robolectric.buildService(MgrService.class, serviceIntent).create().get();
        // Without this registration a bindService call from the screens would get no binder from
        // this service instance.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, MgrService.class), service.onBind(serviceIntent));

        ActivityController<WelcomeActivity> welcome =
                Robolectric.buildActivity(WelcomeActivity.class).setup();
        // WelcomeActivity decides after 3 seconds where to go.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));

        Intent next = shadowOf(app).getNextStartedActivity();
        assertNotNull("WelcomeActivity opened no screen", next);
        assertTrue(welcome.get().isFinishing());
        // The finished welcome screen is taken through the rest of its lifecycle so it does not
        // stay attached while the next screen runs.
        welcome.pause().stop().destroy();

        // Screens are told apart by the class name in the intent's component.
        if (BootPageActivity.class.getName().equals(next.getComponent().getClassName())) {
            // a first start shows the guide pages; its button leads on to the login
            BootPageActivity guide = Robolectric.buildActivity(BootPageActivity.class, next).setup().get();
            guide.findViewById(R.id.button1).performClick();
            assertTrue(guide.isFinishing());
            // The guide's intent has been taken from the queue already, so this reads the screen
            // the guide's button started.
            next = shadowOf(app).getNextStartedActivity();
            assertNotNull("the guide opened no screen", next);
        }
        String target = next.getComponent().getClassName();
        // Only the login screen or the main screen counts as the end of the start.
        assertTrue("unexpected screen " + target, LoginUI.class.getName().equals(target)
                || MainActivity.class.getName().equals(target));
        Activity screen = Robolectric.buildActivity(
                Class.forName(target).asSubclass(Activity.class), next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        View decor = screen.getWindow().getDecorView();
        // The decor view is laid out by setup; with the w360dp-h640dp-xhdpi qualifier the screen
        // is 720 by 1280 pixels, and the view's size sets the bitmap's size.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File png = new File("target/start-screen.png");
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        System.out.println("Product: " + app.getString(R.string.product_type));
        System.out.println("Screen reached: " + target);
        System.out.println("Screenshot: " + png.getAbsolutePath());
        printTexts(decor);
    }

    private static void printTexts(View view) {
        // A view that is invisible or gone is skipped together with all its children, since the
        // return comes before the recursion.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            CharSequence text = textView.getText();
            // A text view with empty text prints its hint instead, and prints nothing when it has
            // no hint either.
            if (text.length() > 0) {
                System.out.println("  text: " + text);
            } else if (textView.getHint() != null) {
                System.out.println("  hint: " + textView.getHint());
            }
        }
        // EditText and Button extend TextView, so their texts print too, and a TextView that is
        // also a ViewGroup is both printed and walked.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
