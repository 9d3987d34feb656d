/*
 * Drives GalvaFenGameData end to end against a MockWebServer that the SDK's shared OkHttp client
 * is redirected to. The mock answers time and IP lookups, upgrades /link/stats to a WebSocket, and
 * wraps every other reply in a status JSON envelope whose status the tests can switch. Tests store
 * events through the public API and inspect the resulting CollectData rows by data type. They then
 * call ReportTask passes by hand to see which rows are sent, on which pass, to which path, and
 * which are kept. Text frames reaching the mock socket are queued in wsIn, so tests can read them
 * in order.
 */
package com.galvafen.gamedata;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.galvafen.gamedata.database.DatabaseManager;
import com.galvafen.gamedata.database.table.CollectData;
import com.galvafen.gamedata.lifecycle.ReportManager;
import com.galvafen.gamedata.lifecycle.ReportTask;
import com.galvafen.gamedata.model.ADStatus;
import com.galvafen.gamedata.model.ConfigParams;
import com.galvafen.gamedata.model.MonitorType;
import com.galvafen.gamedata.utils.ConfigStore;
import com.galvafen.gamedata.utils.CrashHandler;
import com.galvafen.gamedata.utils.gpu.GpuInfoRenderer;
import com.galvafen.sdk.common.Constant;
import com.galvafen.sdk.common.bean.UserExtraData;
import com.galvafen.sdk.common.database.holder.SQLiteDatabaseHolder;
import com.galvafen.sdk.common.encryption.Base64;
import com.galvafen.sdk.common.http.BaseHttp;
import com.galvafen.sdk.common.http.HttpUtils;
import com.galvafen.sdk.common.manager.ThreadPoolExecutorOwn;
import com.galvafen.sdk.common.socket.SocketClientManager;
import com.galvafen.sdk.common.task.AlphaManager;
import com.galvafen.sdk.common.utils.DeviceUtils2;
import com.galvafen.sdk.common.utils.GalvaFenNativeUtils;
import com.galvafen.sdk.common.utils.GalvaFenSharedPUtils;
import com.galvafen.sdk.common.utils.GeneralUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import testutil.Reset;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.*;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import javax.microedition.khronos.opengles.GL10;
import javax.net.ServerSocketFactory;

import okhttp3.HttpUrl;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class GalvaFenGameDataTest {
    /**
     * The mock's clock leads the device by SKEW: /server/time returns the current epoch second
     * plus 1000, and initRunsTaskGraphOnce expects data.now() to lead DeviceUtils2.now() by that
     * amount, within 2.
     */
    private static final long SKEW = 1000;
    /**
     * Text frames received by the mock WebSocket, in arrival order; message() takes from here with
     * a 5 s timeout.
     */
    private final BlockingQueue<String> wsIn = new LinkedBlockingQueue<>();
    /**
     * Status used in the envelope for every path outside /server/. It is volatile because the
     * dispatcher reads it on server threads; recordsStayUntilSentAndWaitForInit sets 500 to make
     * uploads fail and then sets 200 again.
     */
    private volatile int status = 200;
    /**
     * The close code sent by the client, which the lifecycle test waits to see as 1000.
     */
    private volatile int closeCode;
    /**
     * Host address of the last accepted connection, written on the server's accept thread and
     * echoed back by /server/ip. It starts empty, so the init test can tell that a connection was
     * accepted.
     */
    private volatile String peer = "";
    private Thread.UncaughtExceptionHandler savedHandler;
    private MockWebServer server;
    private Activity activity;
    private GalvaFenGameData data;

    @Before
    public void setUp() throws Exception {
        // Saved before any test replaces the default handler, as the crash test does, and restored
        // in tearDown.
        savedHandler = Thread.getDefaultUncaughtExceptionHandler();
        Reset.pool();
        Reset.singletons(GalvaFenGameData.class, DatabaseManager.class, SQLiteDatabaseHolder.class,
                ReportManager.class, AlphaManager.class, ConfigStore.class, SocketClientManager.class,
                HttpUtils.class, CrashHandler.class);
        server = new MockWebServer();
        server.setServerSocketFactory(new ServerSocketFactory() { // records the caller's address
            @Override
            public ServerSocket createServerSocket() throws IOException {
                return new ServerSocket() {
                    @Override
                    public Socket accept() throws IOException {
                        Socket s = super.accept();
                        peer = s.getInetAddress().getHostAddress();
                        return s;
                    }
                };
            }
            // Only the no-argument factory method is implemented; if the server asked for a socket
            // through any of these overloads, start would fail with this exception.
            public ServerSocket createServerSocket(int p) { throw new UnsupportedOperationException(); }
            public ServerSocket createServerSocket(int p, int b) { throw new UnsupportedOperationException(); }
            public ServerSocket createServerSocket(int p, int b, InetAddress a) { throw new UnsupportedOperationException(); }
        });
        final WebSocketListener serverWs = new WebSocketListener() {
            @Override
            public void onMessage(WebSocket ws, String text) {
                wsIn.add(text);
            }

            @Override
            public void onClosing(WebSocket ws, int code, String reason) {
                closeCode = code;
                // Replies to the client's close frame with a normal close so the handshake
                // completes; closeCode keeps the code the client sent.
                ws.close(1000, null);
            }
        };
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest r) {
                String p = r.getPath();
                // This is the WebSocket endpoint that connect() needs; every other path gets a
                // plain JSON reply.
                if (p.startsWith("/link/stats")) return new MockResponse().withWebSocketUpgrade(serverWs);
                // By default data is an empty JSON string; only the time and IP lookups return
                // objects.
                String d = "\"\"";
                if (p.startsWith("/server/time")) d = "{\"time\":" + (System.currentTimeMillis() / 1000 + SKEW) + "}";
                if (p.startsWith("/server/ip")) d = "{\"ip\":\"" + peer + "\"}";
                // Lookups under /server/ always report 200, so switching status to 500 affects
                // only report uploads.
                int s = p.startsWith("/server/") ? 200 : status;
                // For example, with status 500 an upload is answered with
                // {"status":500,"message":"ok","data":""}.
                return new MockResponse().setBody("{\"status\":" + s + ",\"message\":\"ok\",\"data\":" + d + "}");
            }
        });
        server.start();
        final HttpUrl base = server.url("/");
        // The shared client is cleared and then HttpUtils.getInstance is called before it is
        // wrapped; the next line dereferences BaseHttp.httpClient, so getInstance must leave it
        // set.
        BaseHttp.httpClient = null;
        HttpUtils.getInstance();
        // The interceptor keeps each request's path and query but replaces scheme, host and port
        // with the mock's, so SDK URLs with any host reach the dispatcher above.
        BaseHttp.httpClient = BaseHttp.httpClient.newBuilder().addInterceptor(c -> c.proceed(c.request().newBuilder()
                .url(c.request().url().newBuilder().scheme("http").host(base.host()).port(base.port()).build())
                .build())).build();
        // setup() takes the activity through create, start and resume, giving init a live content
        // view to attach to.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        data = GalvaFenGameData.getInstance();
    }

    @After
    public void tearDown() throws IOException {
        Reset.pool();
        SocketClientManager.get().disconnection();
        server.shutdown();
        Thread.setDefaultUncaughtExceptionHandler(savedHandler);
        // gameDataEventsArePostedTimelyAndInBatches sets an OAID; it is reset here so later tests
        // start without one.
        DeviceUtils2.setOaid("");
    }

    /**
     * init does its startup work off the calling thread. The wait ends when the app key reaches
     * ConfigStore, and the checks below expect the clock skew, the echoed IP, the GLSurfaceView,
     * the IDs, one type-1010 row, the install flag and a queued executor task to be in place by
     * then.
     */
    @Test
    public void initRunsTaskGraphOnce() throws Exception {
        ConfigParams config = new ConfigParams();
        config.setAppId("10001");
        config.setAppKey("key1");
        data.init(activity, config);
        until(() -> "key1".equals(ConfigStore.getInstance().get("data_key_app_key", "")));

        assertEquals(SKEW, data.now() - DeviceUtils2.now(), 2);
        assertFalse(peer.isEmpty());
        assertEquals(peer, ConfigStore.getInstance().get("data_key_net_ip", ""));
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The view is expected as the last child of the content view; main-thread work posted by
        // init runs because until() idles the main looper.
        assertTrue(content.getChildAt(content.getChildCount() - 1) instanceof GLSurfaceView);
        ConfigStore store = ConfigStore.getInstance();
        assertEquals("10001", store.get("data_key_game_app_id", ""));
        // These are the same channel and package values that DeviceUtils2 gives in CommonTest,
        // although this config sets only the app id and key.
        assertEquals(25, (int) store.get("data_key_channel_master_id", 0));
        assertEquals(1005, (int) store.get("data_key_channel_id", 0));
        assertEquals(3, (int) store.get("data_key_package_id", 0));
        assertEquals(1, rows(1010).size());
        assertTrue(GalvaFenSharedPUtils.getBoolean(activity, "GalvaFenInstallReported", false));
        Field pool = ThreadPoolExecutorOwn.class.getDeclaredField("executor");
        pool.setAccessible(true);
        // A non-empty queue on the static executor shows that init left scheduled work behind.
        assertFalse(((ScheduledThreadPoolExecutor) pool.get(null)).getQueue().isEmpty());

        // A second init with another activity and an empty config is expected to change nothing:
        // the first context stays, and the 11010000 record is still stored exactly once.
        Activity other = Robolectric.buildActivity(Activity.class).setup().get();
        data.init(other, new ConfigParams());
        assertSame(activity, data.getContext());
        assertEquals(1, rows(5000).stream().filter(r -> r.getDataMap().contains("11010000")).count());
    }

    /**
     * Role events of data type 1 are stored as type-1000 rows and type 3 as type-1001 rows; the
     * first pass posts both to /report/timely and empties the store.
     */
    @Test
    public void gameDataEventsArePostedTimelyAndInBatches() throws Exception {
        ready();
        ConfigStore.getInstance().put("data_key_game_app_id", "10001");
        DeviceUtils2.setOaid("oaid-1");
        data.addGameDataEvent(role(1, "r1", "open1"));
        data.addGameDataEvent(role(3, "r3", ""));
        assertEquals(1, rows(1000).size());
        assertEquals(1, rows(1001).size());

        run(1);
        Map<String, JSONObject> byRole = new HashMap<>();
        // Both go out on the same pass in no fixed order, so they are keyed by rid.
        for (int i = 0; i < 2; i++) {
            RecordedRequest r = take();
            assertEquals("/report/timely", r.getPath());
            JSONObject j = JSON.parseObject(r.getBody().readUtf8());
            byRole.put(j.getString("rid"), j);
        }
        JSONObject timely = byRole.get("r1");
        assertEquals("1", timely.getString("type"));
        assertEquals("10001", timely.getString("app_id"));
        assertEquals("oaid-1", timely.getString("oaid"));
        assertEquals(data.now(), timely.getLongValue("ts"), 2);
        assertFalse(timely.containsKey("model"));
        // certificate is the open id encoded by the native AES helper and then Base64. With an
        // empty open id, as for r3, the key is left out.
        assertEquals(Base64.encode(GalvaFenNativeUtils.encodeByAES("open1".getBytes())), timely.getString("certificate"));
        assertEquals("3", byRole.get("r3").getString("type"));
        assertFalse(byRole.get("r3").containsKey("certificate"));
        assertTrue(all().isEmpty());

        // A type-3 record added after that first pass is held back: the next 58 passes send
        // nothing, and the following pass, the 60th counting the first, sends it.
        data.addGameDataEvent(role(3, "r3b", ""));
        run(58);
        assertEquals(2, server.getRequestCount());
        run(1);
        assertEquals("r3b", JSON.parseObject(take().getBody().readUtf8()).getString("rid"));
    }

    /** Batch: every pending record reaches the server, none is deleted unsent. */
    @Test
    public void batchSendsEveryPendingRecord() throws Exception {
        ready();
        data.addGameDataEvent(role(3, "a", ""));
        data.addGameDataEvent(role(3, "b", ""));
        run(60);
        Set<String> sent = new HashSet<>();
        RecordedRequest r;
        // Requests are collected until none arrives for 100 ms, because the records may go out in
        // separate requests; a set ignores their order.
        while ((r = server.takeRequest(100, TimeUnit.MILLISECONDS)) != null) {
            sent.add(JSON.parseObject(r.getBody().readUtf8()).getString("rid"));
        }
        assertEquals(new HashSet<>(Arrays.asList("a", "b")), sent);
        assertTrue(all().isEmpty());
    }

    /**
     * Error, poster, update, reinstall and upgrade events each go to /report/generous and carry
     * the stored model and the session id. Since there are five requests and five distinct acts,
     * each kind is sent exactly once.
     */
    @Test
    public void generousEventsArePostedOnePerRun() throws Exception {
        ready();
        ConfigStore.getInstance().put("data_key_model", "M1");
        data.addError("boom");
        data.addPoster(1, ADStatus.CLICK, "ad", "board", "srv", "role");
        data.addUpdateEvent("2.0");
        data.addReinstallEvent();
        data.addUpgradeEvent();
        Set<String> acts = new HashSet<>();
        for (int i = 1; i <= 5; i++) {
            run(1);
            // The request count grows by exactly one per pass, so a pass never sends two of these.
            assertEquals(i, server.getRequestCount());
            RecordedRequest r = take();
            assertEquals("/report/generous", r.getPath());
            JSONObject j = JSON.parseObject(r.getBody().readUtf8());
            assertEquals("M1", j.getString("model"));
            assertEquals(GeneralUtils.getSessionId(), j.getString("session_id"));
            acts.add(j.getString("act"));
        }
        assertEquals(new HashSet<>(Arrays.asList("Exception", "Data", "Update", "ReInstall", "Upgrade")), acts);
        assertTrue(all().isEmpty());
    }

    @Test
    public void installRecordWaitsForOaidLookupAtMostEightRuns() throws Exception {
        ConfigParams config = new ConfigParams();
        config.setAppId("10001");
        data.init(activity, config);
        until(() -> GalvaFenSharedPUtils.getBoolean(activity, "GalvaFenInstallReported", false));
        // The pool is reset, ReportManager is initialised again and earlier requests are drained,
        // so the passes and requests below are counted from this point.
        Reset.pool();
        ReportManager.getInstance().init(activity);
        drain();
        // The first pass keeps the type-1010 install record and sends nothing.
        run(1);
        assertEquals(1, rows(1010).size());
        assertNull(server.takeRequest(100, TimeUnit.MILLISECONDS));
        // At most passes 2 to 9 run, stopping once the row is gone, so the record must leave
        // within eight more passes, as the Install act on /report/generous.
        for (int i = 2; i <= 9 && !rows(1010).isEmpty(); i++) run(1);
        RecordedRequest r = take();
        assertEquals("/report/generous", r.getPath());
        assertEquals("Install", JSON.parseObject(r.getBody().readUtf8()).getString("act"));
        assertTrue(rows(1010).isEmpty());

        // With the flag cleared, addInstallEvent stores a fresh record; one pass keeps it, and
        // once ConfigStore is blocked the next pass removes it.
        ReportManager.getInstance().init(activity);
        GalvaFenSharedPUtils.putBoolean(activity, "GalvaFenInstallReported", false);
        data.addInstallEvent();
        run(1);
        assertEquals(1, rows(1010).size());
        ConfigStore.getInstance().setBlocked(true); // the lookup has ended
        run(1);
        assertTrue(rows(1010).isEmpty());
    }

    @Test
    public void uploadGameInfoPostsItsMapUnchanged() throws Exception {
        ready();
        Map<String, Object> map = new HashMap<>();
        map.put("level", 7);
        // A blank category (" ") or an empty action stores nothing; only the full call is stored
        // and then posted to /mg.json.
        data.uploadGameInfo(" ", "Act", map);
        data.uploadGameInfo("Cat", "", map);
        assertTrue(all().isEmpty());
        data.uploadGameInfo("Cat", "Act", map);
        run(1);
        RecordedRequest r = take();
        assertEquals("/mg.json", r.getPath());
        // The body is the caller's map plus act, cat and ic. Parsing it into a TreeMap sorts the
        // keys, so the string compare does not depend on field order.
        assertEquals("{\"act\":\"Act\",\"cat\":\"Cat\",\"ic\":\"TrackEvent\",\"level\":7}",
                JSON.toJSONString(JSON.parseObject(r.getBody().readUtf8(), TreeMap.class)));
        assertTrue(all().isEmpty());
    }

    /**
     * socketLog and addTag(1000) both store type-6000 rows. Counting from ready(), nine passes
     * send nothing and the tenth posts both in one /report/addition request, with the app id under
     * device_biz_data.
     */
    @Test
    public void socketLogsArePostedTogetherEveryTenthRun() throws Exception {
        ready();
        ConfigStore.getInstance().put("data_key_game_app_id", "10001");
        JSONObject log = new JSONObject();
        log.put("k", "v");
        data.socketLog(log);
        data.addTag(1000);
        assertEquals(2, rows(6000).size());
        run(9);
        assertEquals(0, server.getRequestCount());
        run(1);
        RecordedRequest r = take();
        assertEquals("/report/addition", r.getPath());
        JSONObject j = JSON.parseObject(r.getBody().readUtf8());
        JSONArray records = j.getJSONArray("additional_records");
        assertEquals(2, records.size());
        JSONObject a = records.getJSONObject(0), b = records.getJSONObject(1);
        // Order in the array is not fixed, so each record is picked by whether it has key k; tag
        // 1000 is expected as op_type 10000.
        assertEquals("v", (a.containsKey("k") ? a : b).getString("k"));
        assertEquals(10000, (a.containsKey("k") ? b : a).getIntValue("op_type"));
        assertEquals("10001", j.getJSONObject("device_biz_data").getString("app_id"));
        assertTrue(rows(6000).isEmpty());
    }

    /**
     * Tags are stored as type-5000 rows, and a pass without a connected socket keeps them. Once
     * connected, two passes deliver both as type-201 messages: tag 9003 as eventCode 90030000, and
     * (MonitorTypeNetwork, 42) as 20042 with its type name.
     */
    @Test
    public void tagsGoOverTheSocketAsType201() throws Exception {
        ready();
        data.addTag(9003);
        data.addTag(MonitorType.MonitorTypeNetwork, 42, "net");
        run(1);
        assertEquals(2, rows(5000).size());
        connect();
        run(2);
        JSONObject a = JSON.parseObject(message());
        JSONObject b = JSON.parseObject(message());
        assertEquals(201, a.getIntValue("type"));
        assertEquals(90030000, a.getJSONObject("data").getIntValue("eventCode"));
        assertEquals("TrackEvent", a.getJSONObject("data").getString("ic"));
        assertEquals(20042, b.getJSONObject("data").getIntValue("eventCode"));
        assertEquals("MonitorTypeNetwork", b.getJSONObject("data").getString("eventType"));
        assertTrue(rows(5000).isEmpty());
    }

    @Test
    public void wsSendRecordsGoOverTheSocketUnchanged() throws Exception {
        ready();
        // An int and a JSON string are both stored as type-6010 rows. Without a socket a pass
        // keeps them; once connected, each is sent exactly as its stored data map, in insertion
        // order.
        data.wsSend(40000);
        data.wsSend("{\"k\":\"v\"}");
        List<CollectData> stored = rows(6010);
        assertEquals(2, stored.size());
        run(1);
        assertEquals(2, rows(6010).size());
        connect();
        run(2);
        assertEquals(stored.get(0).getDataMap(), message());
        assertEquals(stored.get(1).getDataMap(), message());
        // opType() unwraps the type-200 envelope, so the 40000 passed to wsSend comes back as
        // op_type.
        assertEquals(40000, opType(stored.get(0).getDataMap()));
        assertTrue(rows(6010).isEmpty());
    }

    /**
     * With no socket, onStart stores an op_type-30000 record carrying the session id. Once
     * connected, onStart and onStop send 30000 and 20000 at once without a pass, while the earlier
     * row stays; onDestroy must close the socket with code 1000.
     */
    @Test
    public void lifecycleSendsOpTypesOrKeepsThem() throws Exception {
        ready();
        data.onStart();
        List<CollectData> kept = rows(6000);
        assertEquals(1, kept.size());
        JSONObject k = JSON.parseObject(kept.get(0).getDataMap());
        assertEquals(30000, k.getIntValue("op_type"));
        assertEquals(GeneralUtils.getSessionId(), k.getString("session_id"));
        connect();
        data.onStart();
        data.onStop();
        assertEquals(30000, opType(message()));
        assertEquals(20000, opType(message()));
        assertEquals(1, rows(6000).size());
        data.onDestroy();
        until(() -> closeCode == 1000);
        assertFalse(SocketClientManager.get().isConnect());
    }

    @Test
    public void recordsStayUntilSentAndWaitForInit() throws Exception {
        // This error is added before the store is initialised but is expected as a type-1040 row
        // once ready() has run.
        data.addError("early");
        ready();
        assertEquals(1, rows(1040).size());
        data.socketLog(Collections.singletonMap("k", "v"));
        status = 500;
        // While uploads answer 500, ten passes keep both the error row and the socket-log row;
        // after switching to 200, ten passes empty the store.
        run(10);
        assertEquals(1, rows(1040).size());
        assertEquals(1, rows(6000).size());
        status = 200;
        run(10);
        assertTrue(all().isEmpty());
    }

    @Test
    public void crashHandlerPassesOnAndGpuRendererStores() {
        List<Throwable> passed = new ArrayList<>();
        // A recording handler is made the default first. After install, the new default must log
        // the crash under galvafen_log and pass the same throwable to that earlier handler.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> passed.add(e));
        CrashHandler.getInstance().install();
        RuntimeException crash = new RuntimeException("crash-42");
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
        assertEquals(Collections.singletonList(crash), passed);
        assertTrue(ShadowLog.getLogsForTag("galvafen_log").stream().anyMatch(l -> l.msg.contains("crash-42")));

        // The proxy answers glGetString for GL_RENDERER and GL_VENDOR with fixed strings and
        // returns null for everything else; onSurfaceCreated must store both strings in
        // ConfigStore.
        GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class[]{GL10.class},
                (p, m, a) -> !m.getName().equals("glGetString") ? null
                        : (Integer) a[0] == GL10.GL_RENDERER ? "Renderer-X" : (Integer) a[0] == GL10.GL_VENDOR ? "Vendor-Y" : "?");
        new GpuInfoRenderer().onSurfaceCreated(gl, null);
        assertEquals("Renderer-X", ConfigStore.getInstance().get("data_key_gpu_render", ""));
        assertEquals("Vendor-Y", ConfigStore.getInstance().get("data_key_gpu_vendor", ""));
    }

    /**
     * Prepares storage and reporting for the test activity without GalvaFenGameData.init.
     */
    private void ready() {
        DatabaseManager.getInstance().init(activity);
        ReportManager.getInstance().init(activity);
    }

    private static UserExtraData role(int type, String roleId, String openId) {
        UserExtraData u = new UserExtraData();
        u.setDataType(type);
        u.setRoleID(roleId);
        u.setOpenId(openId);
        return u;
    }

    /**
     * Each pass builds a new ReportTask, so any counting across passes, such as sending every
     * tenth pass, cannot live in a task's instance fields.
     */
    private static void run(int times) {
        for (int i = 0; i < times; i++) new ReportTask(ReportManager.getInstance()).run();
    }

    private static List<CollectData> all() {
        return SQLiteDatabaseHolder.getInstance().queryAll(CollectData.class);
    }

    /**
     * Filters all stored rows by data type, for example rows(1010) for the install record.
     */
    private static List<CollectData> rows(int type) {
        return all().stream().filter(r -> r.getDataType() == type).collect(Collectors.toList());
    }

    private RecordedRequest take() throws InterruptedException {
        RecordedRequest r = server.takeRequest(5, TimeUnit.SECONDS);
        assertNotNull(r);
        return r;
    }

    /**
     * Discards requests until none arrives within 100 ms.
     */
    private void drain() throws InterruptedException {
        while (server.takeRequest(100, TimeUnit.MILLISECONDS) != null) ;
    }

    private String message() throws InterruptedException {
        String m = wsIn.poll(5, TimeUnit.SECONDS);
        assertNotNull(m);
        return m;
    }

    /**
     * Messages look like {"type":200,"data":...}; data is read as a string and parsed again to get
     * op_type.
     */
    private static int opType(String message) {
        JSONObject m = JSON.parseObject(message);
        assertEquals(200, m.getIntValue("type"));
        return JSON.parseObject(m.getString("data")).getIntValue("op_type");
    }

    /**
     * Waits, for at most until()'s 10 s, until SocketClientManager reports a connection to the
     * link-stats URL.
     */
    private void connect() {
        SocketClientManager.get().connect(Constant.DATA.URL.LINK_STATS);
        until(SocketClientManager.get()::isConnect);
    }

    /**
     * Polls every 10 ms for up to 10 s, idling the main looper each time so work posted to the
     * main thread runs while background threads continue.
     */
    private static void until(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
