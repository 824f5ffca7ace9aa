/*
 * Sends one event by building the form from the map plus stored and device values, posting it to
 * the configured server, and reporting through the Callback. submit queues this on a single
 * background thread, so its posts run one at a time in order; syncSubmit runs it on the caller's
 * thread. Exceptions thrown while building or posting are caught and reported as onFailed(-1,
 * message).
 */
package com.calsavo.statistics.net;

import android.content.Context;
import android.text.TextUtils;
import android.util.ArrayMap;

import com.calsavo.statistics.MeritActionParam;
import com.calsavo.statistics.bean.TempData;
import com.calsavo.statistics.bean.request.DeviceBean;
import com.calsavo.statistics.bean.request.PackageBean;
import com.calsavo.statistics.callback.Callback;
import com.calsavo.statistics.util.GsonUtil;
import com.calsavo.statistics.util.Md5Util;
import com.calsavo.statistics.util.PreferenceUtil;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Posts one event to the statistics server at TempData.serverUrl, as a form: the event's map
 * entries, uuid, game_name, time, device and package (JSON), and sign, the MD5 of game_name, uuid,
 * event_name, time and the game key. The server answers {"code":0,...} when it keeps the event.
 */
public class EventSubmitter {

    private static final ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * Posts on the submitter's own thread.
     */
    public static void submit(Context context, ArrayMap<String, Object> map, Callback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                syncSubmit(context, map, callback, false);
            }
        });
    }

    /**
     * Posts on the calling thread. Each call makes one attempt, whatever noTry says; rows left
     * unsent are sent again by MeritPoolUtil.checkunSubmit.
     */
    public static void syncSubmit(Context context, ArrayMap<String, Object> map, Callback callback, boolean noTry) {
        try {
            // No request is made without an address; -1 marks a local failure, the same code that
            // the catch uses.
            if (TextUtils.isEmpty(TempData.serverUrl)) {
                callback.onFailed(-1, "no server address");
                return;
            }
            String uuid = PreferenceUtil.getString(context, TempData.K_UUID);
            // A null game name becomes empty, so neither the form nor the sign gets the text
            // "null".
            String gameName = TempData.gameName == null ? "" : TempData.gameName;
            String time = String.valueOf(System.currentTimeMillis());
            StringBuilder form = new StringBuilder();
            // Null values are left out; others are sent as String.valueOf text, so a number 3 goes
            // as "3".
            for (Map.Entry<String, Object> entry : map.entrySet()) {
                if (entry.getValue() != null) {
                    appendField(form, entry.getKey(), String.valueOf(entry.getValue()));
                }
            }
            appendField(form, "uuid", uuid);
            appendField(form, "game_name", gameName);
            appendField(form, "time", time);
            appendField(form, "device", GsonUtil.getGson().toJson(DeviceBean.getInstance(context)));
            appendField(form, "package", GsonUtil.getGson().toJson(PackageBean.getInstance(context)));
            // The sign joins five parts with no separator: game "g", uuid "u", event "e", time
            // "1700" and key "k" hash "gue1700k", in lower-case hex; a missing event name or key
            // adds "null".
            appendField(form, "sign", Md5Util.getMD5(gameName + uuid + map.get(MeritActionParam.EVENT_NAME) + time + TempData.gameKey, false));

            HttpURLConnection connection = (HttpURLConnection) new URL(TempData.serverUrl).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.toString().getBytes(StandardCharsets.UTF_8));
            }
            int status = connection.getResponseCode();
            // From status 400 on, getInputStream throws, so the error stream is read instead, and
            // it may be null.
            InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            String body = in == null ? "" : read(in);
            connection.disconnect();
            // Only 200 counts; another 2xx such as 204 goes to onFailed with the body as the
            // message.
            if (status != HttpURLConnection.HTTP_OK) {
                callback.onFailed(status, body);
                return;
            }
            // A 200 body that is not JSON throws here and ends in onFailed(-1, message).
            JSONObject json = new JSONObject(body);
            // A missing or non-numeric code reads as -1, so only an explicit 0 means success.
            if (json.optInt("code", -1) == 0) {
                callback.onSuccess(json);
            } else {
                callback.onFailed(json.optInt("code", -1), json.optString("msg"));
            }
        } catch (Exception e) {
            callback.onFailed(-1, String.valueOf(e.getMessage()));
        }
    }

    private static void appendField(StringBuilder form, String name, String value) throws Exception {
        if (form.length() > 0) {
            form.append('&');
        }
        // URLEncoder writes a space as '+'; a null value throws, which syncSubmit reports as a
        // failure.
        form.append(URLEncoder.encode(name, "UTF-8")).append('=').append(URLEncoder.encode(value, "UTF-8"));
    }

    private static String read(InputStream in) throws Exception {
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = stream.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            // All bytes are gathered before decoding, so a UTF-8 character split across two buffer
            // reads stays intact.
            return out.toString("UTF-8");
        }
    }
}
