/*
 * Launches the app the way Android would under Robolectric: it builds the splash activity, grants
 * whatever permissions it asks for, then advances the main looper until the splash starts the next
 * activity. MainActivity is built from that intent, and a page-finished event is fed to the game
 * WebView's client. show() records each stage by printing the visible view tree through describe()
 * and drawing the decor view into a PNG under target/. The splash hands over from its own thread,
 * so the waiting loop mixes looper idling with real sleeps.
 */
package qld;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import qld.jsbridge.BridgeWebView;
import qld.main.GalvaFenSplashActivity;
import qld.main.MainActivity;

/** Starts the app as Android would and prints and draws each screen (see README). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("application: " + app.getClass().getName());
        GalvaFenSplashActivity splash = Robolectric.buildActivity(GalvaFenSplashActivity.class).setup().get();
        ShadowActivity ss = shadowOf(splash);
        // Assumes the splash requested permissions during setup; with no request, req is null and
        // the next line throws.
        ShadowActivity.PermissionsRequest req = ss.getLastRequestedPermission();
        System.out.println("permission request " + req.requestCode + ": " + String.join(", ", req.requestedPermissions));
        shadowOf(app).grantPermissions(req.requestedPermissions);
        // A zero-filled int array reports each permission as PERMISSION_GRANTED, which is 0.
        splash.onRequestPermissionsResult(req.requestCode, req.requestedPermissions, new int[req.requestedPermissions.length]);

        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        looper.idleFor(Duration.ofMillis(800)); // the health advice has faded in
        show(splash, "1-splash");
        Intent next = null;
        // At most 100 rounds of 100 ms looper time plus 20 ms of real sleep; intents without a
        // component are printed but the loop keeps waiting.
        for (int i = 0; i < 100 && (next == null || next.getComponent() == null); i++) {
            looper.idleFor(Duration.ofMillis(100));
            Thread.sleep(20); // the splash's own thread posts the hand-over
            next = ss.getNextStartedActivity();
            if (next != null) System.out.println("splash started " + next);
        }
        if (next == null || next.getComponent() == null) throw new AssertionError("no hand-over");
        System.out.println("splash finishing: " + splash.isFinishing());

        // MainActivity is built from the splash's own intent, so it sees whatever data and extras
        // the splash passed on.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        looper.idle();
        // The id is looked up by name at runtime; getIdentifier returns 0 when no such id exists.
        BridgeWebView bwv = main.findViewById(main.getResources().getIdentifier("bwv_main", "id", app.getPackageName()));
        // The bridge view wraps a system WebView, whose shadow records the loaded URL, the client
        // and any evaluated script.
        android.webkit.WebView sys = (android.webkit.WebView) bwv.getView();
        String gameUrl = shadowOf(sys).getLastLoadedUrl();
        System.out.println("game view loaded: " + gameUrl);
        show(main, "2-main-loading");

        // the browser's part: the game page reports it finished loading, through TBS's system client
        shadowOf(sys).getWebViewClient().onPageFinished(sys, gameUrl);
        looper.idle();
        // The truncation to 60 characters throws if the last loaded URL is shorter than that.
        System.out.println("page script: " + shadowOf(sys).getLastEvaluatedJavascript()
                + "\nlast injected: " + shadowOf(sys).getLastLoadedUrl().substring(0, 60) + "...");
        show(main, "3-main-game");
    }

    private static void show(Activity activity, String name) throws Exception {
        View decor = activity.getWindow().getDecorView();
        StringBuilder sb = new StringBuilder();
        describe(decor, sb, "  ");
        System.out.println("== " + name + " (" + activity.getClass().getSimpleName() + ")\n" + sb);
        // Falls back to 1080x1920 when the decor view has no size yet, which is the 360x640 dp
        // screen at xxhdpi's factor of 3.
        int w = decor.getWidth() > 0 ? decor.getWidth() : 1080, h = decor.getHeight() > 0 ? decor.getHeight() : 1920;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        // a real frame's time (Robolectric leaves 0: a fade would draw its first frame)
        ReflectionHelpers.setField(ReflectionHelpers.getField(decor, "mAttachInfo"), "mDrawingTime", SystemClock.uptimeMillis());
        decor.draw(new Canvas(bitmap));
        // The path is relative to the working directory, so target/ must already exist.
        try (FileOutputStream out = new FileOutputStream("target/screen-" + name + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  -> target/screen-" + name + ".png " + w + "x" + h);
    }

    /**
     * Skips invisible and gone views together with their subtrees; plain views, the bridge view
     * and any com.tencent class count as leaves so WebView internals are not listed, and groups
     * print only when they have an id, with children at the same indent.
     */
    private static void describe(View v, StringBuilder sb, String indent) {
        if (v.getVisibility() != View.VISIBLE) return;
        // Views with NO_ID (-1) or id 0 get no resource name, which avoids a lookup that would
        // throw.
        String id = v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : "";
        boolean leaf = !(v instanceof ViewGroup) || v instanceof BridgeWebView
                || v.getClass().getName().startsWith("com.tencent");
        if (leaf || !id.isEmpty()) {
            sb.append(indent).append(v.getClass().getSimpleName()).append(id.isEmpty() ? "" : " #" + id);
            if (v instanceof TextView) sb.append(" \"").append(((TextView) v).getText()).append('"');
            if (v.getBackground() != null) sb.append(" background");
            sb.append('\n');
        }
        if (!leaf) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) describe(g.getChildAt(i), sb, indent);
        }
    }
}
