package com.calsavo.statistics.util;

import android.app.Activity;
import android.content.Context;
import android.util.ArrayMap;

import com.calsavo.statistics.MeritActionParam;
import com.calsavo.statistics.callback.Callback;
import com.calsavo.statistics.db.EventDatabase;
import com.calsavo.statistics.db.EventRecord;
import com.calsavo.statistics.net.EventSubmitter;
import com.google.gson.reflect.TypeToken;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Sends again the events that are left in the database.
 */
public class MeritPoolUtil {

    // 崩溃上报进行中时为 true，此时不补报
    public final AtomicBoolean uploading = new AtomicBoolean(false);
    // 上报进行中的行 id
    public final Map<Long, Boolean> insertStatus = new ConcurrentHashMap<>();
    // 最近 10 个 Lua 报告，按 MD5
    public final Md5Cache md5Cache = new Md5Cache(10);

    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private volatile boolean cancelled;

    /**
     * Uploads, off the calling thread, the rows left from before this call whose upload is not
     * under way, and deletes each row whose upload succeeds. Nothing is sent while a crash upload
     * runs. type is 0 on init and 1 on resume.
     */
    public void checkunSubmit(Context context, int type) {
        Context appContext = context.getApplicationContext();
        // A row stamped later was stored after this call, by a report that sends it itself.
        long since = System.currentTimeMillis();
        cancelled = false;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                LogUtil.showLogI("checkunSubmit type=" + type);
                for (EventRecord record : EventDatabase.getInstance(appContext).queryAll()) {
                    if (cancelled || uploading.get()) {
                        return;
                    }
                    if (insertStatus.containsKey(record.id) || record.timestamp > since) {
                        continue;
                    }
                    insertStatus.put(record.id, false);
                    String tableId = String.valueOf(record.id);
                    EventSubmitter.syncSubmit(appContext, toMap(record), new Callback() {
                        @Override
                        public void onFailed(int code, String msg) {
                            insertStatus.remove(record.id);
                        }

                        @Override
                        public void onSuccess(JSONObject obj) {
                            EventDatabase.getInstance(appContext).delete(tableId);
                            insertStatus.remove(record.id);
                        }
                    }, true);
                }
            }
        });
    }

    /**
     * Stops the uploads of checkunSubmit after the one under way.
     */
    public void cannel(Activity activity) {
        cancelled = true;
    }

    private static ArrayMap<String, Object> toMap(EventRecord record) {
        ArrayMap<String, Object> map = new ArrayMap<>();
        if (record.extJson != null) {
            Map<String, Object> ext = GsonUtil.getGson().fromJson(record.extJson, new TypeToken<Map<String, Object>>() {}.getType());
            map.putAll(ext);
        }
        map.put(MeritActionParam.EVENT_ID, record.eventId);
        map.put(MeritActionParam.EVENT_NAME, record.eventName);
        map.put(MeritActionParam.EVENT_DATA, record.eventData);
        map.put(MeritActionParam.EVENT_TYPE, record.eventType);
        map.put(MeritActionParam.TABLE_ID, String.valueOf(record.id));
        return map;
    }

    /**
     * The most recently added entries, at most maxSize of them.
     */
    public static class Md5Cache {
        private final int maxSize;
        private final LinkedHashMap<String, Object> entries = new LinkedHashMap<>();

        public Md5Cache(int maxSize) {
            this.maxSize = maxSize;
        }

        public synchronized Object get(String key) {
            return entries.get(key);
        }

        /**
         * Adds the entry unless the key is cached, and returns the cached value, or null if added.
         */
        public synchronized Object putIfAbsent(String key, Object value) {
            Object cached = entries.putIfAbsent(key, value);
            if (entries.size() > maxSize) {
                entries.remove(entries.keySet().iterator().next());
            }
            return cached;
        }

        public synchronized int getCurrentSize() {
            return entries.size();
        }
    }
}
