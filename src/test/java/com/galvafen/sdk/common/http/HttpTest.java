/*
 * Exercises the SDK's HTTP layer against a local MockWebServer: HttpUtils synchronous GET and
 * POST, asynchronous POST and GET with callbacks, SDKCallback's handling of status/data JSON
 * envelopes, and OkHttp3Downloader's loading and cache shutdown. Each call is paired with a canned
 * body queued by url(), and taken() then reads the request the server recorded to check its path,
 * headers and body. Results from callbacks, which run off the test thread, reach the test through
 * the shared got queue and are read with a timed poll. setUp clears BaseHttp.httpClient and runs
 * Reset.singletons on HttpUtils before starting the server.
 */
package com.galvafen.sdk.common.http;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.*;

import com.galvafen.sdk.common.http.callback.SDKCallback;
import com.galvafen.sdk.common.picasso.OkHttp3Downloader;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.*;
import java.util.concurrent.*;
import okhttp3.*;
import okhttp3.mockwebserver.*;
import org.junit.*;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import testutil.Reset;

@RunWith(RobolectricTestRunner.class)
public class HttpTest {
    /**
     * Gives the cache test a disk directory that JUnit deletes after the test.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * One server per test instance, started in setUp and shut down in tearDown.
     */
    private final MockWebServer server = new MockWebServer();
    /**
     * Callbacks add a result string, bean, list or exception here; a timed poll returns null
     * instead of hanging when no callback arrives.
     */
    private final BlockingQueue<Object> got = new LinkedBlockingQueue<>();

    /**
     * Target type for the data part of a 200 envelope; the public fields match the JSON keys name
     * and n.
     */
    public static class Bean {
        public String name;
        public int n;
    }

    @Before public void setUp() throws IOException {
        BaseHttp.httpClient = null;
        Reset.singletons(HttpUtils.class);
        server.start();
    }

    @After public void tearDown() throws IOException {
        server.shutdown();
    }

    /**
     * Pairs alternating arguments as key, value; the LinkedHashMap keeps insertion order, which
     * the query-string assertion depends on, and an odd count throws
     * ArrayIndexOutOfBoundsException.
     */
    private static Map<String, String> map(String... kv) {
        Map<String, String> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put(kv[i], kv[i + 1]);
        return m;
    }

    /**
     * Queues exactly one response, so every call must be followed by exactly one request or later
     * calls receive the wrong body.
     */
    private String url(String path, String body) {
        server.enqueue(new MockResponse().setBody(body));
        return server.url(path).toString();
    }

    /**
     * Returns null after 5 seconds without a request, which then fails as a NullPointerException
     * in the next assertion.
     */
    private RecordedRequest taken() throws InterruptedException {
        return server.takeRequest(5, SECONDS);
    }

    @Test public void httpUtilsGetsAndPostsSyncAndWithCallback() throws Exception {
        HttpUtils http = HttpUtils.getInstance();
        assertEquals("got", http.httpSynGet(url("/g", "got"), map("q", "a b&c", "n", "5"), map("X-T", "t1")));
        RecordedRequest r = taken();
        // The map order gives q before n; the space becomes + and the & becomes %26, so "a b&c"
        // travels as q=a+b%26c.
        assertEquals("/g?q=a+b%26c&n=5", r.getPath());
        assertEquals("t1", r.getHeader("X-T"));

        assertEquals("form", http.httpSynPost(url("/f", "form"), map("k", "v")));
        r = taken();
        assertEquals("POST", r.getMethod());
        assertEquals("application/x-www-form-urlencoded", r.getHeader("Content-Type"));
        assertEquals("k=v", r.getBody().readUtf8());

        // With this JSON content type the parameter map is sent as a JSON object, {"k":"v"},
        // instead of a form body.
        http.httpPost(url("/j", "json"), map("k", "v"), map("X-T", "t2"), "application/json; charset=utf-8",
                new Callback() {
                    @Override public void onFailure(Call call, IOException e) {
                        got.add(e);
                    }

                    @Override public void onResponse(Call call, Response res) throws IOException {
                        got.add(res.body().string());
                    }
                });
        // Waits for the callback first, since the request is only certain to be recorded once a
        // response has come back.
        assertEquals("json", got.poll(10, SECONDS));
        r = taken();
        assertEquals("application/json; charset=utf-8", r.getHeader("Content-Type"));
        assertEquals("t2", r.getHeader("X-T"));
        assertEquals("{\"k\":\"v\"}", r.getBody().readUtf8());

        // Starting and then shutting down a second server yields a URL on which nothing listens,
        // so the connection fails and httpSynGet returns an empty string instead of throwing.
        MockWebServer dead = new MockWebServer();
        dead.start();
        String deadUrl = dead.url("/").toString();
        dead.shutdown();
        assertEquals("", http.httpSynGet(deadUrl, null));
    }

    /**
     * Reports both outcomes as strings in got, so a test can tell which path ran and with what
     * code, message and data.
     */
    class Failing extends SDKCallback<String> {
        Failing() {
            super(false);
        }

        @Override public void onSuccess(String s) {
            got.add("success " + s);
        }

        @Override public void onFail(int code, String msg, String data) {
            got.add(code + " " + msg + " " + data);
        }
    }

    /**
     * Serves body on /c through an asynchronous GET without parameters and returns whatever the
     * callback queued within 10 seconds, or null.
     */
    private Object answer(String body, SDKCallback<?> cb) throws InterruptedException {
        HttpUtils.getInstance().httpGet(url("/c", body), null, cb);
        return got.poll(10, SECONDS);
    }

    @Test public void sdkCallbackHandsDataOrFailure() throws Exception {
        // For status 200 the data field is converted to the callback's type argument: a String
        // here, a Bean next, and a List<Bean> in the third case.
        assertEquals("hi", answer("{\"status\":200,\"data\":\"hi\"}", new SDKCallback<String>(false) {
            @Override public void onSuccess(String s) {
                got.add(s);
            }
        }));
        Bean bean = (Bean) answer("{\"status\":200,\"data\":{\"name\":\"a\",\"n\":2}}", new SDKCallback<Bean>(false) {
            @Override public void onSuccess(Bean b) {
                got.add(b);
            }
        });
        assertEquals("a", bean.name);
        assertEquals(2, bean.n);
        // For a list type the items are taken from the rows array inside the data object, giving
        // two beans with the second named y.
        List<?> list = (List<?>) answer("{\"status\":200,\"data\":{\"rows\":[{\"name\":\"x\"},{\"name\":\"y\"}]}}",
                new SDKCallback<List<Bean>>(false) {
                    @Override public void onSuccess(List<Bean> l) {
                        got.add(l);
                    }
                });
        assertEquals(2, list.size());
        assertEquals("y", ((Bean) list.get(1)).name);

        // A non-200 status goes to onFail with the status, message and data, producing "403 denied
        // d".
        assertEquals("403 denied d", answer("{\"status\":403,\"message\":\"denied\",\"data\":\"d\"}", new Failing()));
        // Only the code prefix is checked: an empty body gives -10001, and a body that is not
        // JSON, such as "<html>", gives 104.
        assertTrue(((String) answer("", new Failing())).startsWith("-10001 "));
        assertTrue(((String) answer("<html>", new Failing())).startsWith("104 "));
    }

    @Test public void okHttp3DownloaderLoadsAndClosesOnlyItsOwnCache() throws Exception {
        // Built from a Context, the downloader makes its own client and cache, kept in the private
        // field cache.
        OkHttp3Downloader own = new OkHttp3Downloader(RuntimeEnvironment.getApplication());
        Response res = own.load(new Request.Builder().url(url("/i", "img")).build());
        assertEquals("img", res.body().string());

        // A 1 MiB (1 << 20 bytes) cache in the temporary folder, owned by this test's client.
        OkHttpClient client = new OkHttpClient.Builder().cache(new Cache(tmp.newFolder(), 1 << 20)).build();
        // Shutting down a downloader that was handed an outside client must leave that client's
        // cache open.
        new OkHttp3Downloader(client).shutdown();
        own.shutdown();
        assertFalse(client.cache().isClosed());
        // Reflection reads the private cache field so the test can check that shutdown closed the
        // cache the downloader built itself.
        Field f = OkHttp3Downloader.class.getDeclaredField("cache");
        f.setAccessible(true);
        assertTrue(((Cache) f.get(own)).isClosed());
    }
}
