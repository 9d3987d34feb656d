/*
 * Drives DownLoader against a MockWebServer dispatcher that serves a fixed random buffer, whole
 * for plain requests and as a slice for "bytes=s-e" Range requests, recording every Range header.
 * Each test builds a DownLoadConfig for three bursts in a temporary folder, starts a loader and
 * calls syncDownloadState until it returns false, while the callbacks collect events and the
 * latest progress. The volatile flags change the server's answers mid-test: onlyFirst fails every
 * range that does not start at 0, and a non-zero length answers plain requests with only a
 * Content-Length header and fails all ranges. The resume tests persist burst state through
 * GalvaFenSharedPUtils under the key from makeFile().
 */
package com.galvafen.sdk.common.manager.download;

import static org.junit.Assert.*;

import android.content.Context;
import com.alibaba.fastjson.JSON;
import com.galvafen.sdk.common.utils.GalvaFenSharedPUtils;
import java.io.RandomAccessFile;
import java.io.File;
import java.nio.file.Files;
import java.util.*;
import java.util.concurrent.*;
import okhttp3.mockwebserver.*;
import okio.Buffer;
import org.junit.*;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DownLoaderTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private final MockWebServer server = new MockWebServer();
    /**
     * Read on the server's dispatcher thread; a test may replace it with another array after setUp
     * has filled this one.
     */
    private volatile byte[] data = new byte[10000];
    /**
     * Concurrent because requests arrive on server threads; a set makes the check independent of
     * burst order and folds repeated requests.
     */
    private final Set<String> ranges = ConcurrentHashMap.newKeySet();
    /**
     * Callbacks run on the downloader's threads, so a copy-on-write list is used.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    private final Context app = RuntimeEnvironment.getApplication();
    private volatile boolean onlyFirst;
    private volatile float progress;
    private volatile long length;

    @Before public void setUp() throws Exception {
        // Seed 7 gives the same 10000 bytes on every run, so saved file contents can be compared
        // exactly.
        new Random(7).nextBytes(data);
        server.setDispatcher(new Dispatcher() {
            @Override public MockResponse dispatch(RecordedRequest r) {
                String range = r.getHeader("Range");
                // Without a Range header the whole buffer is sent, or, when length is set, only a
                // Content-Length header, so a size of several GB can be reported without any body.
                if (range == null) return length > 0 ? new MockResponse().setHeader("Content-Length", length)
                        : new MockResponse().setBody(new Buffer().write(data));
                ranges.add(range);
                // substring(6) drops "bytes="; "bytes=3333-6665" gives s=3333, e=6665 and a slice
                // of e - s + 1 = 3333 bytes; with length set, ranges past the int limit return 503
                // before the cast values are used.
                String[] se = range.substring(6).split("-");
                int s = (int) Long.parseLong(se[0]), e = (int) Long.parseLong(se[1]);
                if (onlyFirst && s > 0 || length > 0) return new MockResponse().setResponseCode(503);
                return new MockResponse().setResponseCode(206).setBody(new Buffer().write(data, s, e - s + 1));
            }
        });
        server.start();
    }

    @After public void tearDown() throws Exception {
        server.shutdown();
    }

    /**
     * Three bursts per download; the callback records start with the reported length, fail, and ok
     * with the path and the size on disk, while progress keeps only the latest percentage.
     */
    private DownLoadConfig config(String name) {
        return new DownLoadConfig(server.url("/file").toString(), new File(tmp.getRoot(), name).getPath(), 3,
                new DownLoader.DownLoadCallback() {
                    @Override public void onFail() {
                        events.add("fail");
                    }

                    @Override public void onProgress(float percent) {
                        progress = percent;
                    }

                    @Override public void onStart(long fileLength) {
                        events.add("start " + fileLength);
                    }

                    @Override public void onSuccess(String filePath) {
                        events.add("ok " + filePath + " " + new File(filePath).length());
                    }
                });
    }

    /**
     * Polls up to 500 times, 10 ms apart, for roughly 5 seconds, stopping as soon as
     * syncDownloadState returns false.
     */
    private void drive(DownLoader loader) throws InterruptedException {
        loader.start();
        for (int i = 0; i < 500 && loader.syncDownloadState(); i++) Thread.sleep(10);
    }

    private static Set<String> set(String... s) {
        return new HashSet<>(Arrays.asList(s));
    }

    @Test public void fetchesRangeBurstsIntoPlace() throws Exception {
        DownLoadConfig c = config("f.bin");
        drive(new DownLoader(c, app));
        assertEquals(Arrays.asList("start 10000", "ok " + c.getSavePath() + " 10000"), events);
        assertEquals(1f, progress, 0f);
        // 10000 bytes in three bursts: the first two take 3333 bytes each (0-3332, 3333-6665) and
        // the last takes the remaining 3334 (6666-9999).
        assertEquals(set("bytes=0-3332", "bytes=3333-6665", "bytes=6666-9999"), ranges);
        assertArrayEquals(data, Files.readAllBytes(new File(c.getSavePath()).toPath()));
    }

    /**
     * A name ending in .apk makes the loader check the file as a zip; random bytes fail that
     * check, so the file is removed and fail follows start.
     */
    @Test public void apkThatIsNoZipIsDeletedAndFails() throws Exception {
        DownLoadConfig c = config("g.apk");
        drive(new DownLoader(c, app));
        assertEquals(Arrays.asList("start 10000", "fail"), events);
        assertFalse(new File(c.getSavePath()).exists());
    }

    @Test public void savedBurstsResumeOnSecondStart() throws Exception {
        // Only the range starting at 0 succeeds, so the first loader completes just its first
        // third.
        onlyFirst = true;
        DownLoadConfig c = config("h.bin");
        DownLoader first = new DownLoader(c, app);
        first.start();
        // 0.3333f equals 3333 of 10000 bytes, the point at which the first burst is done; the
        // state is saved only after that.
        for (int i = 0; i < 500 && progress < 0.3333f; i++) {
            first.syncDownloadState();
            Thread.sleep(10);
        }
        first.saveProgress();
        onlyFirst = false;
        ranges.clear();
        // A new loader with the same config reads the saved bursts and must request only the two
        // unfinished ranges.
        drive(new DownLoader(c, app));
        // Takes the last event, since the first loader's start event comes before it.
        assertEquals("ok " + c.getSavePath() + " 10000", events.get(events.size() - 1));
        assertEquals(set("bytes=3333-6665", "bytes=6666-9999"), ranges);
        assertArrayEquals(data, Files.readAllBytes(new File(c.getSavePath()).toPath()));
    }

    @Test public void successWaitsForTheLastByteBeyondFloatPrecision() throws Exception {
        // 1 << 24 = 16777216 is where float stops holding every integer: 16777217 rounds to
        // 16777216 as a float, so a ratio of done to total can read 1.0 while one byte is still
        // missing.
        int done = 1 << 24;
        data = new byte[done + 1];
        data[done] = 7;
        DownLoadConfig c = config("big.bin");
        // Pre-sizes the file to done bytes and saves one burst in the stored JSON form, leaving
        // only the final byte, value 7, to fetch.
        try (RandomAccessFile f = new RandomAccessFile(c.getSavePath(), "rw")) {
            f.setLength(done);
        }
        GalvaFenSharedPUtils.putString(app, c.makeFile(),
                JSON.toJSONString(Collections.singletonList(new Burst(0, done, done, 0))));
        drive(new DownLoader(c, app));
        assertEquals("ok " + c.getSavePath() + " " + (done + 1), events.get(1));
        // Only that last byte, offset 16777216, may be requested.
        assertEquals(set("bytes=16777216-16777216"), ranges);
    }

    @Test public void splitsFilesBeyond2GBWithoutOverflow() throws Exception {
        // 4.5 billion bytes is more than an int can hold, so the burst offsets must be computed as
        // long values: three bursts of 1.5 billion each.
        length = 4500000000L;
        DownLoader loader = new DownLoader(config("huge.bin"), app);
        loader.start();
        // A single sync after start; the test then waits for all three range requests, which are
        // recorded even though the server answers them with 503.
        loader.syncDownloadState();
        for (int i = 0; i < 500 && ranges.size() < 3; i++) Thread.sleep(10);
        assertEquals(set("bytes=0-1499999999", "bytes=1500000000-2999999999", "bytes=3000000000-4499999999"), ranges);
    }
}
