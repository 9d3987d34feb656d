/*
 * Checks common SDK helpers under Robolectric: permission requests and their cached answers, RSA
 * encryption, AutoSize density scaling, DeviceUtils2 configuration and ID reuse, reflection
 * helpers, and AlphaManager task ordering with ExceptionTask. Static state shared by the helpers
 * is set back by reflection both before and after each test. This covers PermissionManager's
 * target SDK and permission cache, AutoSize's adaptation info, and ActivityStack's flag and list.
 * ActivityStack is then initialised with the application again, which the permission tests rely on
 * to find live activities.
 */
package com.galvafen.sdk.common;

import static android.Manifest.permission.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageInfo;
import android.util.DisplayMetrics;
import com.galvafen.sdk.common.autosize.AutoSize;
import com.galvafen.sdk.common.encryption.RSA;
import com.galvafen.sdk.common.manager.ActivityStack;
import com.galvafen.sdk.common.permission.PermissionManager;
import com.galvafen.sdk.common.task.*;
import com.galvafen.sdk.common.utils.DeviceUtils2;
import com.galvafen.sdk.common.utils.ReflexUtils;
import java.lang.reflect.Field;
import java.security.*;
import java.util.*;
import java.util.concurrent.*;
import java.util.concurrent.atomic.AtomicInteger;
import javax.crypto.Cipher;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;
import testutil.Reset;

@RunWith(RobolectricTestRunner.class)
public class CommonTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private static Field field(Class<?> c, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    private static Map<?, ?> deviceCache() throws Exception {
        return (Map<?, ?>) field(DeviceUtils2.class, "CACHE").get(null);
    }

    /**
     * Running both before and after means a test neither sees nor leaves changed static state.
     */
    @Before @After public void reset() throws Exception {
        Reset.singletons(PermissionManager.class, AutoSize.class, AlphaManager.class);
        field(PermissionManager.class, "targetSdkVersion").set(null, 26);
        ((Map<?, ?>) field(PermissionManager.class, "authPermission").get(null)).clear();
        field(AutoSize.class, "adaWInfo").set(null, null);
        field(AutoSize.class, "adaHInfo").set(null, null);
        field(ActivityStack.class, "registered").set(null, false);
        ((List<?>) field(ActivityStack.class, "activities").get(null)).clear();
        ActivityStack.init(app);
    }

    private static Activity activity() {
        return Robolectric.buildActivity(Activity.class).create().get();
    }

    /**
     * At the forced target 26, requestWhole asks for these four permissions and calls back only
     * after onRequestPermissionsResult with the same request code. An activity targeting 22 gets
     * the callback at once and no request is made.
     */
    @Test public void requestWholeAsksManifestPermissionsOrCallsBackBelow23() {
        Activity act = activity();
        AtomicInteger calls = new AtomicInteger();
        PermissionManager pm = PermissionManager.getInstance();
        pm.requestWhole(act, calls::incrementAndGet);
        ShadowActivity.PermissionsRequest req = shadowOf(act).getLastRequestedPermission();
        assertArrayEquals(new String[] {ACCESS_NETWORK_STATE, ACCESS_WIFI_STATE, READ_PHONE_STATE,
                READ_EXTERNAL_STORAGE}, req.requestedPermissions);
        assertEquals(0, calls.get());
        pm.onRequestPermissionsResult(act, req.requestCode);
        assertEquals(1, calls.get());

        Activity old = activity();
        old.getApplicationInfo().targetSdkVersion = 22;
        pm.requestWhole(old, calls::incrementAndGet);
        assertEquals(2, calls.get());
        assertNull(shadowOf(old).getLastRequestedPermission());
    }

    /**
     * While an activity is alive, hasPermission reflects current grants. After it is destroyed,
     * answers come from the earlier results: CAMERA stays true though now denied, RECORD_AUDIO
     * stays false though now granted, and READ_CONTACTS, never checked, is false.
     */
    @Test public void hasPermissionAsksTopActivityElseItsCache() {
        ActivityController<Activity> top = Robolectric.buildActivity(Activity.class).create();
        ShadowApplication sa = shadowOf(app);
        sa.grantPermissions(CAMERA);
        assertTrue(PermissionManager.hasPermission(CAMERA));
        assertFalse(PermissionManager.hasPermission(RECORD_AUDIO));
        top.destroy();
        sa.denyPermissions(CAMERA);
        sa.grantPermissions(RECORD_AUDIO, READ_CONTACTS);
        assertTrue(PermissionManager.hasPermission(CAMERA));
        assertFalse(PermissionManager.hasPermission(RECORD_AUDIO));
        assertFalse(PermissionManager.hasPermission(READ_CONTACTS));
    }

    /**
     * The helper takes a Base64 X.509 public key; decrypting with the private key under
     * RSA/ECB/PKCS1Padding must return the plaintext, which pins the padding the helper uses.
     */
    @Test public void rsaEncryptsForTheMatchingPrivateKey() throws Exception {
        KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
        gen.initialize(1024);
        KeyPair kp = gen.generateKeyPair();
        byte[] enc = RSA.encryptByRSAPublicKey("secret".getBytes("UTF-8"),
                java.util.Base64.getEncoder().encodeToString(kp.getPublic().getEncoded()));
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, kp.getPrivate());
        assertEquals("secret", new String(cipher.doFinal(enc), "UTF-8"));
    }

    /**
     * For a 360×640 design, adapting by width sets density to screen width / 360 on both the
     * activity and app metrics. For example, a 1080-pixel-wide screen gives 3.0 and densityDpi
     * (int)(160 × 3.0) = 480, with scaledDensity keeping the 1.5 font ratio. Adapting by height
     * uses height / 640, and cancel restores the original density and dpi.
     */
    @Test public void autoSizeAdaptsByWidthOrHeightAndCancelRestores() {
        Activity act = activity();
        DisplayMetrics a = act.getResources().getDisplayMetrics(), p = app.getResources().getDisplayMetrics();
        p.scaledDensity = p.density * 1.5f; // the user's font scale
        float d0 = p.density;
        int dpi0 = p.densityDpi;
        float[] screen = AutoSize.getScreenSize(app);
        AutoSize size = AutoSize.getInstance();
        size.init(app, 360, 640, 300, false);
        size.adapter(act, true);
        float w = screen[0] / 360;
        assertEquals(w, a.density, 0f);
        assertEquals(w, p.density, 0f);
        assertEquals((int) (160 * w), p.densityDpi);
        assertEquals(w * 1.5f, p.scaledDensity, 0.001f);
        size.adapter(act, false);
        float h = screen[1] / 640;
        assertEquals(h, a.density, 0f);
        assertEquals(h, p.density, 0f);
        AutoSize.cancel(act);
        assertEquals(d0, a.density, 0f);
        assertEquals(d0, p.density, 0f);
        assertEquals(dpi0, a.densityDpi);
    }

    @Test public void deviceUtilsInitApplicationCachesConfigVersionAndDevice() throws Exception {
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        info.versionName = "2.5";
        info.versionCode = 25;
        // Release "Android 10" is expected back from getOsVersionCode as just "10".
        ShadowBuild.setManufacturer("Acme");
        ShadowBuild.setModel("X9");
        ShadowBuild.setVersionRelease("Android 10");
        deviceCache().clear();
        DeviceUtils2.init(app);
        // After init(app), the expected defaults are app id 10001, channel 1005 and package 3.
        assertEquals("10001", DeviceUtils2.xyAppId());
        assertEquals(1005, DeviceUtils2.CHANNEL_ID());
        assertEquals(3, DeviceUtils2.PACKAGE_ID());
        DeviceUtils2.put("galvafen_channel", "1007"); // no package part: the default
        assertEquals(1007, DeviceUtils2.CHANNEL_ID());
        assertEquals(1, DeviceUtils2.PACKAGE_ID());
        assertEquals(34, DeviceUtils2.getTargetSdkVersion());
        assertEquals("qld.main.MainActivity", DeviceUtils2.getMetaDataMainActivity());
        assertEquals("com.galvafen.h5shell", DeviceUtils2.getAppPackageName());
        assertEquals("2.5", DeviceUtils2.getAppVersionName());
        assertEquals(25, DeviceUtils2.getAppVersionCode());
        assertEquals("Acme X9 10", DeviceUtils2.getManufacturer() + " " + DeviceUtils2.getModel() + " "
                + DeviceUtils2.getOsVersionCode());
    }

    /**
     * The id is 32 lowercase hex characters. After a pause, a cleared cache and a second init it
     * must be unchanged, so it is reused rather than built again on each init.
     */
    @Test public void deviceUtilsInitActivityKeepsItsUniqueId() throws Exception {
        Activity act = activity();
        DeviceUtils2.init(act);
        String id = DeviceUtils2.getUniqueId();
        assertTrue(id.matches("[0-9a-f]{32}"));
        Thread.sleep(5);
        deviceCache().clear();
        DeviceUtils2.init(act);
        assertEquals(id, DeviceUtils2.getUniqueId());
    }

    /**
     * Its generic superclass is HashMap<String, Integer>, and f is private with primitive
     * parameters, which gives ReflexUtils a known case to resolve.
     */
    public static class Sub extends HashMap<String, Integer> {
        private String f(int i, boolean b, float fl, double d, String s) {
            return i + " " + b + " " + fl + " " + d + " " + s;
        }
    }

    /**
     * Index 1 gives Integer, an index past the two type arguments gives Object, and a raw class
     * gives Object; invokeMethod must match boxed Integer, Boolean, Float and Double to f's
     * primitive parameters.
     */
    @Test public void reflexUtilsReadsGenericsAndUnboxesArguments() throws Exception {
        assertEquals(Integer.class, ReflexUtils.getSuperClassGenericType(Sub.class, 1));
        assertEquals(Object.class, ReflexUtils.getSuperClassGenericType(Sub.class, 2));
        assertEquals(Object.class, ReflexUtils.getSuperClassGenericType(HashMap.class, 0));
        String r = ReflexUtils.invokeMethod(new Sub(), "f", 1, true, 2.5f, 3.5, "x");
        assertEquals("1 true 2.5 3.5 x", r);
    }

    /**
     * a sleeps 50 ms, so b would be recorded first if its after(a) link were ignored. b throws
     * inside IgnoreExceptionRun, yet c, which follows b, still runs and the throwable is logged
     * under galvafen_log; the final direct b.run() must not throw either.
     */
    @Test public void exceptionTaskRunsAfterItsPredecessorAndSwallows() throws Exception {
        final List<String> order = new CopyOnWriteArrayList<>();
        final CountDownLatch done = new CountDownLatch(1);
        Task a = new Task("a") {
            @Override public void run() {
                try {
                    Thread.sleep(50);
                } catch (InterruptedException ignored) {
                }
                order.add("a");
            }
        };
        ExceptionTask b = new ExceptionTask("b") {
            @Override public void IgnoreExceptionRun() {
                order.add("b");
                throw new IllegalStateException("boom");
            }
        };
        Task c = new Task("c") {
            @Override public void run() {
                order.add("c");
                done.countDown();
            }
        };
        AlphaManager m = AlphaManager.getInstance(app);
        m.addProject(new Project.Builder().add(a).add(b).after(a).add(c).after(b).create());
        m.start();
        assertTrue(done.await(10, TimeUnit.SECONDS));
        assertEquals(Arrays.asList("a", "b", "c"), order);
        boolean logged = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("galvafen_log")) {
            logged |= item.throwable != null && "boom".equals(item.throwable.getMessage());
        }
        assertTrue(logged);
        b.run();
    }
}
