/*
 * Robolectric tests of app start-up and the splash screen. The first test checks what the
 * application loaded and started: ids and the game entry from DeviceUtils2, the Gism config, the
 * X5 flag, and ActivityStack tracking an activity from create to destroy. The second test builds
 * the splash and checks three things: the runtime permission request, the health-advice view with
 * its fade, and that MainActivity starts only after both the advice and the permission answer are
 * done. freshProcess clears static state by reflection, and mainStarted advances the main looper
 * between checks.
 */
package qld.main;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.*;
import android.view.animation.AlphaAnimation;

import com.galvafen.h5shell.R;
import com.galvafen.sdk.common.manager.ActivityStack;
import com.galvafen.sdk.common.utils.DeviceUtils2;
import com.gism.sdk.*;
import com.tencent.smtt.sdk.QbSdk;

import java.time.Duration;
import java.util.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

/**
 * NAME_ASCENDING runs the tests in order of their letter prefixes, so a_ always runs before b_.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartAndSplashTest {

    /** Runs before the first test's application: undoes what an earlier application of this sandbox left. */
    @BeforeClass
    public static void freshProcess() {
        ReflectionHelpers.setStaticField(ActivityStack.class, "registered", false);
        ReflectionHelpers.<List<?>>getStaticField(ActivityStack.class, "activities").clear();
        ReflectionHelpers.<Map<?, ?>>getStaticField(DeviceUtils2.class, "CACHE").clear();
        // With the config cleared, getConfig in a_ can only return what this run's application
        // passed to init.
        ReflectionHelpers.setStaticField(GismSDK.class, "config", null);
        // Starting the flag at false means the assertTrue in a_ passes only if this run's start-up
        // sets it again.
        ReflectionHelpers.setStaticField(QbSdk.class, "k", false); // getIsInitX5Environment
    }

    @Test
    public void a_applicationLoadsConfigAndStartsServices() {
        // DeviceUtils2's cache was emptied in freshProcess, so these values come from this run's
        // load.
        assertEquals("10001", DeviceUtils2.xyAppId());
        assertEquals("https://game.h5shell.example/index.html", DeviceUtils2.getT("galvafen_game_entry", ""));
        GismConfig gism = GismSDK.getConfig();
        assertEquals("sample_bq_app_id|H5Shell|sample_channel",
                gism.getAppID() + "|" + gism.getAppName() + "|" + gism.getAppChannel());
        assertTrue(QbSdk.getIsInitX5Environment());
        // create() alone registers the activity. After destroy the stack has to be empty again, so
        // TopActivity gives null.
        ActivityController<Activity> c = Robolectric.buildActivity(Activity.class).create();
        assertSame(c.get(), ActivityStack.TopActivity());
        c.destroy();
        assertNull(ActivityStack.TopActivity());
    }

    @Test
    public void b_splashShowsAdviceAsksPermissionsAndHandsOverWhenBothAreDone() throws Exception {
        // setup() runs create, start and resume. The splash asks for permissions during these, so
        // the last request is already recorded.
        GalvaFenSplashActivity splash = Robolectric.buildActivity(GalvaFenSplashActivity.class).setup().get();
        ShadowActivity ss = shadowOf(splash);
        ShadowActivity.PermissionsRequest req = ss.getLastRequestedPermission();
        List<String> asked = Arrays.asList(req.requestedPermissions);
        assertTrue(asked.contains(Manifest.permission.READ_PHONE_STATE));
        // INTERNET is a normal permission granted at install, so it must not be part of a runtime
        // request.
        assertFalse(asked.contains(Manifest.permission.INTERNET));

        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // idle() runs posted work without moving the clock, so the advice view is attached before
        // it is inspected.
        looper.idle();
        View view = ((ViewGroup) splash.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(R.drawable.xy_splash_health_advice, shadowOf(view.getBackground()).getCreatedFromResId());
        assertTrue(view.getAnimation() instanceof AlphaAnimation);

        assertNull(mainStarted(ss, looper)); // the advice is done, the permission answer is not
        // A new int array is all zeros, and 0 is PERMISSION_GRANTED, so this answers every asked
        // permission as granted.
        splash.onRequestPermissionsResult(req.requestCode, req.requestedPermissions, new int[asked.size()]);
        Intent next = null;
        // This allows up to 50 passes of 2 s of simulated time plus 50 ms of real time each,
        // because the hand-over comes from another thread.
        for (int i = 0; i < 50 && next == null; i++) {
            next = mainStarted(ss, looper);
        }
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // Starting MainActivity also has to finish the splash.
        assertTrue(splash.isFinishing());
    }

    /** Plays 2 s of the splash; the started activity that has a component (not the permission dialog). */
    private static Intent mainStarted(ShadowActivity ss, ShadowLooper looper) throws InterruptedException {
        // Moving the simulated clock runs delayed posts, such as the end of the advice animation.
        looper.idleFor(Duration.ofSeconds(2));
        Thread.sleep(50); // the splash's own thread posts the hand-over
        // This runs whatever the splash's thread posted to the main looper during the sleep.
        looper.idle();
        // Reading started intents consumes them, so an intent skipped here is gone for later
        // calls.
        for (Intent i; (i = ss.getNextStartedActivity()) != null; ) {
            if (i.getComponent() != null) return i;
        }
        // This is null when nothing with a component was started in this pass, as in the check
        // before the permission answer.
        return null;
    }
}
