/*
 * Checks that GalvaFenBQSDK hands every tracking call, with the caller's own argument objects and
 * in call order, to a plugin appended to its private plugins list. It also checks that the plugin
 * set up by init turns register, pay and exit into GismSDK reports. GismSDK counters are read
 * before init and compared as increases, so earlier reports recorded in GismSDK do not affect the
 * result.
 */
package com.galvafen.bq;

import static org.junit.Assert.*;

import android.app.Activity;
import com.alibaba.fastjson.JSONObject;
import com.galvafen.bq.common.IBQPlugin;
import com.galvafen.bq.entity.TrackingOrder;
import com.galvafen.bq.entity.TrackingPay;
import com.galvafen.bq.entity.TrackingUser;
import com.gism.sdk.GismEvent;
import com.gism.sdk.GismSDK;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import testutil.Reset;

@RunWith(RobolectricTestRunner.class)
public class GalvaFenBQSDKTest {

    @Before
    public void setUp() {
        Reset.singletons(GalvaFenBQSDK.class);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void handsTrackingToPluginsAndAliDataReportsToGism() throws Exception {
        GalvaFenBQSDK sdk = GalvaFenBQSDK.getInstance();
        // Baselines are taken before init because the GismSDK counts and event list are not
        // cleared here; every check below compares an increase.
        int launches = GismSDK.getLaunchCount(), exits = GismSDK.getExitCount(), events = GismSDK.getEvents().size();
        sdk.init(Robolectric.buildActivity(Activity.class).get(), new JSONObject());
        assertEquals(launches + 1, GismSDK.getLaunchCount());
        // a recording plugin beside the AliData that init created
        List<Object> calls = new ArrayList<>();
        // The private list is reached by reflection, and the proxy is appended after whatever init
        // put there, so it sees each later call.
        Field plugins = GalvaFenBQSDK.class.getDeclaredField("plugins");
        plugins.setAccessible(true);
        ((List<IBQPlugin<?>>) plugins.get(sdk)).add((IBQPlugin<?>) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{IBQPlugin.class}, (p, m, args) -> {
                    calls.add(m.getName());
                    // A no-argument method such as setTrackingExit arrives with args null, so only
                    // its name is recorded.
                    calls.addAll(Arrays.asList(args == null ? new Object[0] : args));
                    return null;
                }));
        TrackingUser user = new TrackingUser();
        user.setLoginMethod("phone");
        TrackingOrder order = new TrackingOrder();
        TrackingPay pay = new TrackingPay();
        pay.setCurrencyAmount(199);
        pay.setProductName("gems");
        sdk.setTrackingRegister(user);
        sdk.setTrackingLogin(user);
        sdk.setTrackingOrder(order);
        sdk.setTrackingPay(pay);
        sdk.setTrackingEvent("level", "{}");
        sdk.setTrackingExit();

        assertEquals(Arrays.asList("setTrackingRegister", user, "setTrackingLogin", user, "setTrackingOrder", order,
                "setTrackingPay", pay, "setTrackingEvent", "level", "{}", "setTrackingExit"), calls);
        List<GismEvent> sent = GismSDK.getEvents();
        // Of the six calls, only register and pay are expected to add Gism events; login, order
        // and the custom event add none.
        assertEquals(events + 2, sent.size());
        GismEvent register = sent.get(events), paid = sent.get(events + 1);
        assertEquals("register", register.getName());
        assertEquals("phone", register.getValues().get("registerType"));
        assertEquals(true, register.getValues().get("isRegisterSuccess"));
        assertEquals("pay", paid.getName());
        // The float delta allows for 1.99 not being exact in binary.
        assertEquals(1.99f, (Float) paid.getValues().get("payAmount"), 0.0001f); // 199 cents
        assertEquals("gems", paid.getValues().get("contentName"));
        assertEquals(exits + 1, GismSDK.getExitCount());
    }
}
