/*
 * Runs MeritAction end to end against an HTTP server on the loopback address, which decodes each
 * form-encoded post to /event into a map and records it. The status field picks the reply, so a
 * test can make uploads succeed or fail. Uploads and deletions finish on other threads, so tests
 * poll with await rather than checking right away. The tests cover the init event and its
 * signature, the resend of a failed row, Java and native crash reports, de-duplication of repeated
 * Lua reports, and submit calls without an event name.
 */
package com.calsavo.statistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.util.ArrayMap;

import com.calsavo.statistics.bean.TempData;
import com.calsavo.statistics.callback.Callback;
import com.calsavo.statistics.db.EventDatabase;
import com.calsavo.statistics.db.EventRecord;
import com.calsavo.statistics.util.Md5Util;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileWriter;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

@RunWith(RobolectricTestRunner.class)
public class MeritActionTest {

    /**
     * A fresh server is started in setUp for each test and stopped in tearDown.
     */
    private HttpServer server;
    /**
     * The server thread adds to this list and the test thread reads it, so every access
     * synchronizes on the list itself.
     */
    private final List<Map<String, String>> received = new ArrayList<>();
    /**
     * Volatile because the test thread changes it while the server's handler thread reads it.
     */
    private volatile int status = 200;
    private Activity activity;
    private final MeritAction merit = MeritAction.getInstance();

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, which is read back to build serverUrl.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/event", exchange -> {
            Map<String, String> form = new HashMap<>();
            // Splitting with limit 2 keeps any '=' inside a value, so "sign=a=b" decodes to sign
            // -> "a=b".
            for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
                String[] parts = pair.split("=", 2);
                form.put(URLDecoder.decode(parts[0], "UTF-8"), URLDecoder.decode(parts[1], "UTF-8"));
            }
            synchronized (received) {
                received.add(form);
            }
            // A 200 status replies with code 0; any other status replies with code 1, which is how
            // a test makes the upload fail.
            byte[] body = (status == 200 ? "{\"code\":0,\"msg\":\"ok\"}" : "{\"code\":1}").getBytes(StandardCharsets.UTF_8);
            // The exact body length is sent as the content length before the body is written.
            exchange.sendResponseHeaders(status, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        // Points MeritAction's uploads at this server; it is set before any test calls init, so
        // the first event already goes here.
        TempData.serverUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/event";
        // setup() takes the activity through create, start and resume.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /**
     * Fixed options; the expected signature in the first test is built from gameCode, uuid and
     * gameKey given here.
     */
    private void init() {
        MeritOptions options = new MeritOptions();
        options.uuid = "device-1";
        options.gameCode = "demo";
        options.gameKey = "demo-key";
        options.gameVersion = "1.0";
        merit.init(activity, options);
    }

    /**
     * Polls up to 250 times at 20 ms, about 5 seconds, then asserts once more, so a condition met
     * on the last check passes and a timeout fails the test.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Copies matching events under the lock so callers can read them without holding it.
     */
    private List<Map<String, String>> events(Predicate<Map<String, String>> filter) {
        List<Map<String, String>> events = new ArrayList<>();
        synchronized (received) {
            for (Map<String, String> event : received) {
                if (filter.test(event)) {
                    events.add(event);
                }
            }
        }
        return events;
    }

    /**
     * Returns the earliest matching event in arrival order, once at least one has arrived.
     */
    private Map<String, String> awaitEvent(Predicate<Map<String, String>> filter) throws InterruptedException {
        await(() -> !events(filter).isEmpty());
        return events(filter).get(0);
    }

    /**
     * The table id arrives as a form string, so the record id is compared through String.valueOf,
     * e.g. id 3 matches "3".
     */
    private boolean hasRow(String tableId) {
        for (EventRecord record : EventDatabase.getInstance(activity).queryAll()) {
            if (tableId.equals(String.valueOf(record.id))) {
                return true;
            }
        }
        return false;
    }

    /**
     * The signature is MD5 of gameCode, uuid, event name, the event's own time field and gameKey
     * joined, e.g. "demo" + "device-1" + "init_OK" + time + "demo-key".
     */
    @Test
    public void initUploadsItsEventAndDeletesTheRow() throws Exception {
        init();
        Map<String, String> event = awaitEvent(e -> "init_OK".equals(e.get(MeritActionParam.EVENT_NAME)));
        assertEquals("init_log", event.get(MeritActionParam.EVENT_TYPE));
        assertEquals("demo", event.get("game_name"));
        assertEquals("1.0", new JSONObject(event.get("package")).getString("game_version"));
        assertEquals(Md5Util.getMD5("demo" + "device-1" + "init_OK" + event.get("time") + "demo-key", false), event.get("sign"));
        // Row deletion may follow the upload reply, so it is awaited rather than checked once.
        await(() -> !hasRow(event.get(MeritActionParam.TABLE_ID)));
    }

    @Test
    public void aFailedInitEventIsKeptAndSentByALaterCheck() throws Exception {
        // Status 500 makes the init upload fail, and the row must then still be stored.
        status = 500;
        init();
        String tableId = awaitEvent(e -> "init_OK".equals(e.get(MeritActionParam.EVENT_NAME))).get(MeritActionParam.TABLE_ID);
        assertTrue(hasRow(tableId));

        status = 200;
        // Clearing the record means the next match can only be the resend.
        synchronized (received) {
            received.clear();
        }
        merit.meritPoolUtil.checkunSubmit(activity, 1);
        // The same table id arriving again shows the kept row itself was sent.
        awaitEvent(e -> tableId.equals(e.get(MeritActionParam.TABLE_ID)));
        await(() -> !hasRow(tableId));
    }

    @Test
    public void anUncaughtExceptionIsSentAsACrashWithTheUserData() throws Exception {
        init();
        merit.putUserData(activity, "role", "hero");
        // The default handler in place after init is called directly on the test thread, as a
        // dying thread would call it.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("bad state"));

        Map<String, String> crash = awaitEvent(e -> "crash_log".equals(e.get(MeritActionParam.EVENT_TYPE)));
        assertEquals("java.lang.IllegalStateException", crash.get(MeritActionParam.EVENT_ID));
        // The event name starts with the exception's toString() followed by an underscore and
        // further text.
        assertTrue(crash.get(MeritActionParam.EVENT_NAME).startsWith("java.lang.IllegalStateException: bad state_"));
        // The user data put before the crash travels as a JSON object in the first extension
        // field.
        assertEquals("hero", new JSONObject(crash.get(MeritActionParam.EVENT_EXT1)).getString("role"));
    }

    @Test
    public void aNativeCrashFileLeftBeforeInitIsParsedSentAndDeleted() throws Exception {
        // The crash file is written before init, so it is init that finds and handles it.
        File crashFile = new File(activity.getFilesDir(), "ncrash.txt");
        try (FileWriter writer = new FileWriter(crashFile)) {
            writer.write("signal 11 (SIGSEGV), code 1 (SEGV_MAPERR), fault addr 0x0\n"
                    + "#00 pc 0001a2b4  /data/app/lib/libgame.so (foo+12)\n"
                    + "#01 pc 0001a300  /data/app/lib/libgame.so (bar+4)\n");
        }
        init();

        Map<String, String> crash = awaitEvent(e -> "crash_log".equals(e.get(MeritActionParam.EVENT_TYPE)));
        // The event id joins the signal name and the code name, each kept in its parentheses.
        assertEquals("(SIGSEGV)(SEGV_MAPERR)", crash.get(MeritActionParam.EVENT_ID));
        String frames = "/data/app/lib/libgame.so (foo+12)/data/app/lib/libgame.so (bar+4)";
        // The event name adds an underscore and the MD5 of the frames' library paths and symbols,
        // joined with no separator.
        assertEquals("(SIGSEGV)(SEGV_MAPERR)_" + Md5Util.getMD5(frames, false), crash.get(MeritActionParam.EVENT_NAME));
        assertFalse(crashFile.exists());
    }

    @Test
    public void aLuaReportIsSentOnceThenCountedAndOneWithoutDataIsDropped() throws Exception {
        init();
        ArrayMap<String, Object> noData = new ArrayMap<>();
        noData.put(MeritActionParam.EVENT_NAME, "no data");
        // A report without EVENT_DATA; the final assertion requires that it is never uploaded.
        merit.postUnityLuaException(activity, noData);

        String data = "attempt to index nil\nstack traceback:\n\tmain.lua:12: in f\n - stack";
        // The key is the event name, a tab, then the frame line after "stack traceback:" with its
        // newline; the " - stack" text after it is not included.
        String key = Md5Util.getMD5("lua error\tmain.lua:12: in f\n", false);
        // Two identical reports at once: each one that is taken as new waits here for the other.
        CountDownLatch bothNew = new CountDownLatch(2);
        // When a line containing the key is logged, the logging thread counts down and waits up to
        // 1 second for the other report. If both reports were taken as new, they would be held
        // together at that point, and the assertions below still require one upload and a repeat
        // count of 1.
        ShadowLog.stream = new PrintStream(OutputStream.nullOutputStream()) {
            @Override
            public void println(String line) {
                if (line.contains(key)) {
                    bothNew.countDown();
                    try {
                        bothNew.await(1, TimeUnit.SECONDS);
                    } catch (InterruptedException ignored) {
                    }
                }
            }
        };
        try {
            for (int i = 0; i < 2; i++) {
                ArrayMap<String, Object> report = new ArrayMap<>();
                report.put(MeritActionParam.EVENT_NAME, "lua error");
                report.put(MeritActionParam.EVENT_DATA, data);
                merit.postUnityLuaException(activity, report);
            }
            awaitEvent(e -> "lua_log".equals(e.get(MeritActionParam.EVENT_TYPE)));
            // md5Cache holds the record under the same key, so its repeat count shows how often
            // the report was seen again.
            EventRecord cached = (EventRecord) merit.meritPoolUtil.md5Cache.get(key);
            await(() -> cached.repeatCount == 1);
            assertEquals(1, events(e -> "lua_log".equals(e.get(MeritActionParam.EVENT_TYPE))).size());
            assertEquals("lua error", cached.eventId);
        } finally {
            // Restored in finally so later tests do not log through this stream.
            ShadowLog.stream = null;
        }
        assertTrue(events(e -> "no data".equals(e.get(MeritActionParam.EVENT_NAME))).isEmpty());
    }

    @Test
    public void submitWithoutAnEventNameSendsNothing() throws Exception {
        init();
        // Fails the test if the unnamed submit gets any answer at all.
        Callback failOnAnyAnswer = new Callback() {
            @Override
            public void onFailed(int code, String msg) {
                fail();
            }

            @Override
            public void onSuccess(JSONObject obj) {
                fail();
            }
        };
        ArrayMap<String, Object> unnamed = new ArrayMap<>();
        unnamed.put(MeritActionParam.EVENT_DATA, "unnamed");
        merit.submit(activity, unnamed, failOnAnyAnswer);

        // A named submit gives a point to wait for, after which the unnamed one is checked for at
        // the server.
        ArrayMap<String, Object> named = new ArrayMap<>();
        named.put(MeritActionParam.EVENT_NAME, "level_up");
        // Thread-safe list because the callback may add to it from another thread.
        List<JSONObject> answers = new CopyOnWriteArrayList<>();
        merit.submit(activity, named, new Callback() {
            @Override
            public void onFailed(int code, String msg) {
            }

            @Override
            public void onSuccess(JSONObject obj) {
                answers.add(obj);
            }
        });
        await(() -> !answers.isEmpty());
        assertTrue(events(e -> "unnamed".equals(e.get(MeritActionParam.EVENT_DATA))).isEmpty());
    }
}
