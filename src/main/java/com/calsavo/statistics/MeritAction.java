/*
 * Turns native crashes, Java crashes and Lua script errors into stored events and uploads them. It
 * runs as one lazily created shared instance. init saves options to preferences, clears the shared
 * user data, installs the two crash callbacks, hooks the lifecycle of the launching activity and
 * queues an init event. Each report takes the same path: an ArrayMap is filled with EVENT_*
 * fields, an EventRecord is inserted into EventDatabase, and the returned row id is kept under
 * TABLE_ID. The map is then sent through EventSubmitter, and the row is deleted only on success,
 * so failed rows stay stored. mArrayMap holds user values that every path copies into EVENT_EXT1
 * under its own lock, while fixedThreadPool runs file reading and uploads.
 */
package com.calsavo.statistics;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.util.ArrayMap;

import com.calsavo.statistics.net.EventSubmitter;
import com.calsavo.statistics.db.EventDatabase;
import com.calsavo.statistics.db.EventRecord;
import com.calsavo.statistics.bean.TempData;
import com.calsavo.statistics.bean.request.DeviceBean;
import com.calsavo.statistics.bean.request.PackageBean;
import com.calsavo.statistics.callback.Callback;
import com.calsavo.statistics.crashreport.CSCrash;
import com.calsavo.statistics.crashreport.CSCrashError;
import com.calsavo.statistics.crashreport.CSCrashUnwinder;
import com.calsavo.statistics.crashreport.JavaCrashUtils;
import com.calsavo.statistics.util.GsonUtil;
import com.calsavo.statistics.util.LogUtil;
import com.calsavo.statistics.util.Md5Util;
import com.calsavo.statistics.util.MeritPoolUtil;
import com.calsavo.statistics.util.PreferenceUtil;
import com.calsavo.statistics.util.SystemInfoUtil;
import com.calsavo.statistics.util.TimeUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class MeritAction {

    /**
     * Volatile so that double-checked locking in getInstance hands other threads a fully
     * constructed object instead of a half-built one.
     */
    private volatile static MeritAction instance;
    /**
     * Field initializers run before this body, so both null checks find null here, and each
     * instance gets its own map and its own pool of five threads. meritPoolUtil is assigned
     * without a check because it is always replaced.
     */
    private MeritAction(){
        if(mArrayMap==null){
            mArrayMap=new ArrayMap<>();
        }
        if(fixedThreadPool==null){
            fixedThreadPool = Executors.newFixedThreadPool(5);
        }
        meritPoolUtil=new MeritPoolUtil();
    }
    /**
     * The first check skips locking once the instance exists. The second check, inside the lock,
     * stops two threads that both saw null from each building an instance.
     */
    public static MeritAction getInstance() {
        if (instance == null) {
            synchronized (MeritAction.class) {
                if (instance == null) {
                    instance = new MeritAction();
                }
            }
        }
        return instance;
    }

    /**
     * Set on the first init only, so later init calls on the same instance register no second set
     * of lifecycle callbacks.
     */
    private Application.ActivityLifecycleCallbacks activityLifecycleCallbacks;
    private ExecutorService fixedThreadPool = null;
    /**
     * Public and nullable: every use checks it for null, and postUnityLuaException recreates it if
     * it has been cleared.
     */
    public MeritPoolUtil meritPoolUtil =null;
    /**
     * User key/value pairs written by putUserData and serialized into EVENT_EXT1 of each crash or
     * Lua report. Writers, the clear in init and the serializing readers all synchronize on the
     * map itself.
     */
    private volatile ArrayMap<String,String> mArrayMap;


    /**
     * Can be called more than once. Preferences are overwritten only by non-empty values, while
     * the TempData fields and the report type are always replaced.
     */
    public void init(Context context, MeritOptions meritOptions) {
        LogUtil.showLogE("MeritAction init");
        // An empty uuid leaves any uuid stored by an earlier run untouched instead of erasing it.
        if(!TextUtils.isEmpty(meritOptions.uuid)){
            PreferenceUtil.putString(context, TempData.K_UUID, meritOptions.uuid);
        }
        // TempData takes the raw option values, even null or empty ones, while the preference
        // writes below skip empty values. The two can therefore disagree after an init with an
        // empty code or key.
        TempData.gameName=meritOptions.gameCode;
        TempData.gameKey=meritOptions.gameKey;
        if(!TextUtils.isEmpty(meritOptions.gameCode)){
            PreferenceUtil.putString(context,TempData.K_GAMENAME,meritOptions.gameCode);
        }
        if(!TextUtils.isEmpty(meritOptions.gameKey)){
            PreferenceUtil.putString(context,TempData.K_GAMEKEY,meritOptions.gameKey);
        }
        // The report type is stored as its decimal string on every init, so the last call wins.
        PreferenceUtil.putString(context,TempData.K_NETREPORTTYPE,String.valueOf(meritOptions.reportType));
        // User data from a previous init is dropped, so reports after this point carry only values
        // put after it.
        if(mArrayMap!=null){
            synchronized (mArrayMap){
                mArrayMap.clear();
            }
        }
        // Called only for the side effect of creating the shared DeviceBean with this context; the
        // return value is discarded.
        DeviceBean.getInstance(context);
        PackageBean.getInstance(context).game_version=meritOptions.gameVersion;


        // 创建 CSCrash.OnCrashCallback 实例 -->> 核心库
        CSCrash.OnCrashCallback nativeCrashCallback = new CSCrash.OnCrashCallback() {
            // Runs when the native handler reports a crash. All work is handed to the pool so that
            // the callback itself returns at once.
            @Override
            public void onCrash(String path) {//path是ncrash.txt
                LogUtil.showLogI("native onCrash");
                // Reads the crash file, its "_bak" and "_map" companions and the main thread's
                // stack. It then stores a record, deletes the file and uploads. A failure in any
                // optional part only drops that part.
                fixedThreadPool.execute(new Runnable() {
                    @Override
                    public void run() {
                        try{
                            File file = new File(path);
                            // A missing file means there is nothing to report, so the else branch
                            // only clears the uploading flag.
                            if (file.exists()) {
                                // The flag stays true until a submit callback, the missing-file
                                // branch or the outer catch clears it.
                                if(meritPoolUtil!=null)
                                    meritPoolUtil.uploading.set(true);
                                // 读取文件内容
                                FileInputStream fis = new FileInputStream(file);
                                InputStreamReader inputStreamReader = new InputStreamReader(fis);
                                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                                StringBuffer sb = new StringBuffer();
                                String text;
                                // readLine strips line terminators, so each line gets '\n' added
                                // back to keep the original layout.
                                while ((text = bufferedReader.readLine()) != null) {
                                    sb.append(text).append('\n');
                                }
                                bufferedReader.close();
                                inputStreamReader.close();
                                fis.close();
                                sb.append("\n");
                                try{
                                    // The stack of the main thread at processing time is appended
                                    // under a "java:" header; any failure to read it is ignored
                                    // and the report goes on.
                                    Thread thread = Looper.getMainLooper().getThread();
                                    StackTraceElement[] stackTraceElements = thread.getStackTrace();
                                    if (stackTraceElements != null && stackTraceElements.length > 0) {
                                        sb.append("java:\n");
                                        for (StackTraceElement stackTraceElement : stackTraceElements) {
                                            sb.append(stackTraceElement.toString()).append("\n");
                                        }
                                    }

                                }catch (Throwable e){}
                                sb.append("\n");
                                StringBuilder logSys=new StringBuilder();
                                try{
                                    // The companion file is named by appending "_bak" to the crash
                                    // file path. Its text goes into EVENT_EXT3 as log_sys, not
                                    // into EVENT_DATA.
                                    File logSysFile = new File(path+"_bak");
                                    if (logSysFile.exists()) {
                                        LogUtil.showLogI(path+"_bak is exists");
                                        // 读取文件内容
                                        FileInputStream logSysFis = new FileInputStream(logSysFile);
                                        InputStreamReader logSysInputStreamReader = new InputStreamReader(logSysFis);
                                        BufferedReader logSysBufferedReader = new BufferedReader(logSysInputStreamReader);
                                        ArrayList<String> mArrayList = new ArrayList<>(210);
                                        String logSysText;
                                        while ((logSysText = logSysBufferedReader.readLine()) != null) {
                                            if(mArrayList.size()>=210){
                                                mArrayList.remove(0);
                                            }
                                            mArrayList.add(logSysText);
                                        }
                                        logSysBufferedReader.close();
                                        logSysInputStreamReader.close();
                                        logSysFis.close();
                                        for(int i=0;i<mArrayList.size();i++){
                                            String logLine=mArrayList.get(i);
                                            logSys.append(logLine);
                                            // Lines from readLine never end in '\n', so non-empty
                                            // lines always get one. Empty lines add nothing, so
                                            // blank lines vanish from log_sys.
                                            if(!TextUtils.isEmpty(logLine)&&!logLine.endsWith("\n")){
                                                logSys.append('\n');
                                            }
                                        }
                                    }
                                }catch (Throwable e){}
                                StringBuilder maps=new StringBuilder();
                                try{
                                    // The "_map" companion is filtered. Only lines containing both
                                    // "/data" and ".so" are kept, and they become the maps entry
                                    // of EVENT_EXT3.
                                    File logSysFile = new File(path+"_map");
                                    if (logSysFile.exists()) {
                                        LogUtil.showLogI(path+"_map is exists");
                                        // 读取文件内容
                                        FileInputStream mapsFis = new FileInputStream(logSysFile);
                                        InputStreamReader mapsInputStreamReader = new InputStreamReader(mapsFis);
                                        BufferedReader mapsBufferedReader = new BufferedReader(mapsInputStreamReader);
                                        String mapsText;
                                        while ((mapsText = mapsBufferedReader.readLine()) != null) {
                                            if(!TextUtils.isEmpty(mapsText)&&mapsText.contains("/data")&&mapsText.contains(".so")){
                                                maps.append(mapsText);
                                                if(!TextUtils.isEmpty(mapsText)&&!mapsText.endsWith("\n")){
                                                    maps.append('\n');
                                                }
                                            }
                                        }
                                        mapsBufferedReader.close();
                                        mapsInputStreamReader.close();
                                        mapsFis.close();
                                    }
                                }catch (Throwable e){}
                                // crashData is never empty at this point, because two newlines
                                // were always appended above, so this branch always runs once the
                                // file existed.
                                String crashData=sb.toString();
                                if(!TextUtils.isEmpty(crashData)){
                                    LogUtil.showLogI("native Pattern start");
                                    ArrayMap<String, Object> nextMap = new ArrayMap<>();
                                    // Matches the shortest text inside each pair of parentheses.
                                    // The first two matches, joined without a separator, become
                                    // EVENT_ID; for example "a (x) b (y) c (z)" gives "(x)(y)".
                                    Pattern pattern01 = Pattern.compile("\\((.*?)\\)");
                                    Matcher matcher01 = pattern01.matcher(crashData);
                                    // Captures the text after "#<n> pc <hex>" up to the end of
                                    // each line. These frames are the input of the hash that makes
                                    // EVENT_NAME.
                                    Pattern pattern03 = Pattern.compile("#\\d+\\s+pc\\s+[0-9a-f]+\\s+([^\\n]+)");
                                    Matcher matcher03 = pattern03.matcher(crashData);
                                    StringBuffer stringBuffer = new StringBuffer();
                                    HashSet<String> hashSet = new HashSet<>();
                                    StringBuffer frameBuffer = new StringBuffer();
                                    try{
                                        if (!TextUtils.isEmpty(path)) {
                                            // 在字符串中查找匹配
                                            StringBuffer eventIdBuffer = new StringBuffer();
                                            // Exactly two find attempts are made. With one
                                            // parenthesized group the ID holds one group; with
                                            // none it is an empty string, which the defaults below
                                            // do not replace because the key exists.
                                            for(int i=0;i<2;i++){
                                                if (matcher01.find()) {
                                                    eventIdBuffer.append(matcher01.group());
                                                }
                                            }
                                            nextMap.put(MeritActionParam.EVENT_ID,eventIdBuffer.toString());
                                            stringBuffer.append(eventIdBuffer.toString());

                                            if (matcher03 != null) {
                                                // Frames are deduplicated with the HashSet while
                                                // their first-seen order is kept. They are then
                                                // concatenated without separators, so a crash at the
                                                // same frames hashes to the same name.
                                                while (matcher03.find()) {
                                                    String group = matcher03.group(1).trim();
                                                    if(!hashSet.contains(group)){
                                                        hashSet.add(group);
                                                        frameBuffer.append(group);
                                                    }
                                                }
                                            }
                                            // EVENT_NAME is the event ID, an underscore and the
                                            // MD5 of the frames. Anything from 1000 characters up
                                            // is cut to exactly 1000.
                                            stringBuffer.append("_").append(Md5Util.getMD5(frameBuffer.toString(),false));
                                            if(stringBuffer.length()>=1000){
                                                stringBuffer.setLength(1000);
                                            }
                                            nextMap.put(MeritActionParam.EVENT_NAME,stringBuffer.toString());
                                        }
                                    }catch (Throwable ignored){
                                        // If parsing throws, both ID and name fall back to
                                        // "native_error", even when the ID was already set.
                                        nextMap.put(MeritActionParam.EVENT_NAME,"native_error");
                                        nextMap.put(MeritActionParam.EVENT_ID,"native_error");
                                    }
                                    if(!nextMap.containsKey(MeritActionParam.EVENT_NAME)){
                                        nextMap.put(MeritActionParam.EVENT_NAME,"native_error");
                                    }
                                    if(!nextMap.containsKey(MeritActionParam.EVENT_ID)){
                                        nextMap.put(MeritActionParam.EVENT_ID,"native_error");//默认都是native_error
                                    }
                                    nextMap.put(MeritActionParam.EVENT_TYPE,"crash_log");
                                    // EVENT_DATA holds the crash file text plus the main-thread
                                    // stack. The _bak and _map text travel separately in
                                    // EVENT_EXT3.
                                    nextMap.put(MeritActionParam.EVENT_DATA,crashData);
                                    // This stays 0 if anything before the file time is read throws,
                                    // and the row is then stored with timestamp 0. Otherwise the
                                    // report carries the crash file's modification time rather
                                    // than the processing time.
                                    long currentTime=0;
                                    try {
                                        //拿到用户数据
                                        if(mArrayMap!=null&&!mArrayMap.isEmpty()){
                                            synchronized (mArrayMap){
                                                nextMap.put(MeritActionParam.EVENT_EXT1, GsonUtil.getGson().toJson(mArrayMap));
                                            }
                                        }
                                        //拿到内存信息
                                        currentTime=file.lastModified();
                                        String curTimeStr= TimeUtil.getTime(currentTime);
                                        // EVENT_EXT2 holds the app memory figures plus error_time,
                                        // in milliseconds, and its formatted form error_date. Both
                                        // come from the crash file's modification time.
                                        ArrayMap<String, String> memoryInfo = SystemInfoUtil.getAppMemory();
                                        memoryInfo.put("error_time",String.valueOf(currentTime));
                                        memoryInfo.put("error_date",curTimeStr);
                                        if(!memoryInfo.isEmpty()){
                                            nextMap.put(MeritActionParam.EVENT_EXT2, GsonUtil.getGson().toJson(memoryInfo));
                                        }
                                    } catch (Throwable e) {
                                        //拿这些逻辑不成功不丢弃数据
                                        LogUtil.showLogI("e is "+e.getMessage());
                                    }
                                    try{
                                        // log_sys and maps are serialized together. If
                                        // serialization fails, EVENT_EXT3 is simply absent and the
                                        // report still goes out.
                                        ArrayMap<String,String> mapEx3=new ArrayMap<>();
                                        mapEx3.put("log_sys",logSys.toString());
                                        mapEx3.put("maps",maps.toString());
                                        nextMap.put(MeritActionParam.EVENT_EXT3,GsonUtil.getGson().toJson(mapEx3));
                                    } catch (Throwable e){
                                        LogUtil.showLogI("e is "+e.getMessage());
                                    }
                                    try{
                                        EventRecord eventRecord=new EventRecord();
                                        eventRecord.eventId=(String) nextMap.get(MeritActionParam.EVENT_ID);
                                        eventRecord.eventName=(String) nextMap.get(MeritActionParam.EVENT_NAME);
                                        eventRecord.eventData=(String) nextMap.get(MeritActionParam.EVENT_DATA);
                                        eventRecord.eventType="crash_log";
                                        eventRecord.timestamp=currentTime;

                                        try{
                                            // extJson receives every remaining map field: type,
                                            // the ext fields and any NOTRY-free extras. TABLE_ID
                                            // is not among them because it is added only after the
                                            // insert.
                                            ArrayMap<String, Object> extMap=new ArrayMap<>();
                                            extMap.putAll(nextMap);
                                            extMap.remove(MeritActionParam.NOTRY);
                                            extMap.remove(MeritActionParam.EVENT_ID);
                                            extMap.remove(MeritActionParam.EVENT_NAME);
                                            extMap.remove(MeritActionParam.EVENT_DATA);
                                            eventRecord.extJson=GsonUtil.getGson().toJson(extMap);
                                            extMap.clear();
                                        }catch (Exception e){
                                            LogUtil.showLogE("extmap onCrash "+e.getMessage());
                                        }
                                        // A non-zero row id is kept as a string under TABLE_ID.
                                        // With 0, TABLE_ID is absent and neither submit callback
                                        // deletes anything.
                                        long insert = EventDatabase.getInstance(context).insert(eventRecord);
                                        if(0!=insert){
                                            nextMap.put(MeritActionParam.TABLE_ID,String.valueOf(insert));
                                        }
                                        if(null!=meritPoolUtil){
                                            // insertStatus is keyed by the returned id, including
                                            // 0, and its entry is removed by either submit
                                            // callback once TABLE_ID exists.
                                            meritPoolUtil.insertStatus.put(insert,false);
                                        }
                                        // The file is removed only after the insert returned. If
                                        // the insert throws, the catch skips this line and the
                                        // file remains on disk.
                                        file.delete();//处理完才删除
                                    }catch (Throwable e){
                                        LogUtil.showLogE("native err "+e.getMessage());
                                    }
                                    LogUtil.showLogI("native syncSubmit start");
                                    // Runs even when storing failed; then there is no TABLE_ID,
                                    // and a success deletes nothing.
                                    EventSubmitter.syncSubmit(context,
                                            nextMap, new Callback() {
                                                @Override
                                                public void onFailed(int code, String msg) {
                                                    try {
                                                        if(null!=meritPoolUtil)
                                                            meritPoolUtil.uploading.set(false);
                                                        if(nextMap.containsKey(MeritActionParam.TABLE_ID)){
                                                            long table_id = Long.parseLong((String) nextMap.get(MeritActionParam.TABLE_ID));
                                                            if(null!=meritPoolUtil){
                                                                meritPoolUtil.insertStatus.remove(table_id);//无论提交是否成功
                                                                LogUtil.showLogI("reTryMap remove "+table_id);
                                                            }
                                                        }
                                                    }catch (Exception ignored){}
                                                }

                                                @Override
                                                public void onSuccess(JSONObject obj) {
                                                    try{
                                                        if(null!=meritPoolUtil)
                                                            meritPoolUtil.uploading.set(false);
                                                        if(nextMap.containsKey(MeritActionParam.TABLE_ID)){//成功则只根据table_id delete即可
                                                            EventDatabase.getInstance(context).delete((String) nextMap.get(MeritActionParam.TABLE_ID));
                                                            long table_id = Long.parseLong((String) nextMap.get(MeritActionParam.TABLE_ID));
                                                            if(null!=meritPoolUtil){
                                                                meritPoolUtil.insertStatus.remove(table_id);//无论提交是否成功
                                                            }
                                                        }
                                                    }catch (Exception e){
                                                        LogUtil.showLogE("syncSubmit Exception "+e.getMessage());
                                                    }
                                                }
                                            },true);
                                }
                            }else{
                                if(meritPoolUtil!=null)
                                    meritPoolUtil.uploading.set(false);
                            }
                        }catch (Throwable t){
                            if(meritPoolUtil!=null)
                                meritPoolUtil.uploading.set(false);
                            LogUtil.showLogE("fixedThreadPool onCrash "+t.getMessage());
                        }
                    }
                });
            }
        };
        // 创建 CSCrash.OnCrashCallback 实例 -->> Java Crash
        CSCrash.OnCrashCallback javaCrashCallback = new CSCrash.OnCrashCallback() {
            // Runs on the thread that delivers the Java crash, with no pool hand-off. The argument
            // is used as the crash text itself: it is appended to the report and scanned by both
            // patterns, and no file is read here.
            @Override
            public void onCrash(String path) {//path是jcrash.txt
                LogUtil.showLogI("java onCrash");
                StringBuffer sb = new StringBuffer();
                // The report starts with the device build fingerprint line, followed by the crash
                // text.
                sb.append("Build fingerprint:").append(SystemInfoUtil.sysProperty("ro.build.fingerprint", "")).append("\n");
                sb.append(path);
                ArrayMap<String, Object> nextMap = new ArrayMap<>();
                // Finds the first dotted name ending in Exception or Error, which becomes
                // EVENT_ID. For example, "java.lang.IllegalStateException: boom" gives
                // "java.lang.IllegalStateException".
                Pattern pattern01 = Pattern.compile("\\b\\w+(\\.\\w+)*(Exception|Error)\\b");
                Matcher matcher01 = pattern01.matcher(path);
                // Matches the same name plus ":" and the rest of that line, since "." stops at a
                // newline. In the example, this yields "java.lang.IllegalStateException: boom".
                Pattern pattern02 = Pattern.compile("\\b\\w+(\\.\\w+)*(Exception|Error)\\b:.*");
                Matcher matcher02 = pattern02.matcher(path);

                StringBuffer stringBuffer = new StringBuffer();
                try{
                    if (!TextUtils.isEmpty(path)) {
                        if (matcher01.find()) {
                            nextMap.put(MeritActionParam.EVENT_ID,matcher01.group(0));
                        }
                        if (matcher02.find()) {
                            stringBuffer.append(matcher02.group(0));
                            // EVENT_NAME becomes that line, an underscore and the MD5 of the crash
                            // text with every copy of that line removed. Thus the same message at
                            // the same stack gives the same name.
                            stringBuffer.append("_").append(Md5Util.getMD5(path.replace(matcher02.group(0),""),false));
                        }
                        // If no "Name: message" line was found, the buffer is empty and EVENT_NAME
                        // is stored as "", which the defaults below leave in place.
                        if(stringBuffer.length()>=1000){
                            stringBuffer.setLength(1000);
                        }
                        nextMap.put(MeritActionParam.EVENT_NAME,stringBuffer.toString());
                    }else{
                        nextMap.put(MeritActionParam.EVENT_NAME,"java_error");//"java_error"
                        nextMap.put(MeritActionParam.EVENT_ID,"java_error");//"java_error"
                    }
                    sb.append("\n");
                } catch (Exception ignored){
                    nextMap.put(MeritActionParam.EVENT_NAME,"java_error");
                    nextMap.put(MeritActionParam.EVENT_ID,"java_error");
                }
                if(!nextMap.containsKey(MeritActionParam.EVENT_NAME)){
                    nextMap.put(MeritActionParam.EVENT_NAME,"java_error");
                }
                if(!nextMap.containsKey(MeritActionParam.EVENT_ID)){
                    nextMap.put(MeritActionParam.EVENT_ID,"java_error");//"java_error"
                }
                nextMap.put(MeritActionParam.EVENT_TYPE,"crash_log");//crash_log
                nextMap.put(MeritActionParam.EVENT_DATA,sb.toString());
                //拿到用户数据
                if(mArrayMap!=null&&!mArrayMap.isEmpty()){
                    synchronized (mArrayMap){
                        nextMap.put(MeritActionParam.EVENT_EXT1,GsonUtil.getGson().toJson(mArrayMap));
                    }
                }
                // Unlike the native path, the timestamp here is the processing time, and it is
                // shared by error_time, the logcat call and the stored record.
                long currentTime=System.currentTimeMillis();
                try {
                    //拿到内存信息
                    String curTimeStr= TimeUtil.getTime(currentTime);
                    // Memory info, error time and date go to EVENT_EXT2, and logcat text goes to
                    // EVENT_EXT3 as log_sys. A throw partway through leaves the later extras
                    // unset.
                    ArrayMap<String, String> memoryInfo = SystemInfoUtil.getAppMemory();
                    memoryInfo.put("error_time",String.valueOf(currentTime));
                    memoryInfo.put("error_date",curTimeStr);
                    if(!memoryInfo.isEmpty()){
                        nextMap.put(MeritActionParam.EVENT_EXT2, GsonUtil.getGson().toJson(memoryInfo));
                    }
                    ArrayMap<String,String> maps=new ArrayMap<>();
                    //拿到Logcat信息
                    maps.put("log_sys",SystemInfoUtil.getLogcat("","210","",currentTime).toString());
                    nextMap.put(MeritActionParam.EVENT_EXT3,GsonUtil.getGson().toJson(maps));
                } catch (Throwable t){
                    //拿这些逻辑不成功不丢弃数据
                    LogUtil.showLogI("e is "+t.getMessage());
                }
                // Builds and stores the record the same way as the native path. Insert errors are
                // swallowed silently, and the upload below still runs.
                try{
                    EventRecord eventRecord=new EventRecord();
                    eventRecord.eventId=(String) nextMap.get(MeritActionParam.EVENT_ID);
                    eventRecord.eventName=(String) nextMap.get(MeritActionParam.EVENT_NAME);
                    eventRecord.eventData=(String) nextMap.get(MeritActionParam.EVENT_DATA);
                    eventRecord.eventType="crash_log";
                    eventRecord.timestamp=currentTime;
                    try{
                        // As in the native path, extJson is built before TABLE_ID is added, so it
                        // never contains the row id.
                        ArrayMap<String, Object> extMap=new ArrayMap<>();
                        extMap.putAll(nextMap);
                        extMap.remove(MeritActionParam.NOTRY);
                        extMap.remove(MeritActionParam.EVENT_ID);
                        extMap.remove(MeritActionParam.EVENT_NAME);
                        extMap.remove(MeritActionParam.EVENT_DATA);
                        eventRecord.extJson=GsonUtil.getGson().toJson(extMap);
                        extMap.clear();
                    }catch (Exception e){
                        LogUtil.showLogE("extmap onCrash "+e.getMessage());
                    }
                    long insert = EventDatabase.getInstance(context).insert(eventRecord);
                    if(0!=insert){
                        nextMap.put(MeritActionParam.TABLE_ID,String.valueOf(insert));
                    }
                    if(null!=meritPoolUtil){
                        meritPoolUtil.insertStatus.put(insert,false);
                    }
                }catch (Exception e){
                }
                // Neither callback touches the uploading flag, which only the native path sets. A
                // failure keeps the row, and a success deletes it by TABLE_ID.
                EventSubmitter.syncSubmit(context,nextMap, new Callback() {
                    @Override
                    public void onFailed(int code, String msg) {
                        try {
                            if(nextMap.containsKey(MeritActionParam.TABLE_ID)){
                                long table_id = Long.parseLong((String) nextMap.get(MeritActionParam.TABLE_ID));
                                if(null!=meritPoolUtil)
                                    meritPoolUtil.insertStatus.remove(table_id);//无论提交是否成功
                            }
                        }catch (Exception e){
                            LogUtil.showLogE("syncSubmit Exception "+e.getMessage());
                        }
                    }

                    @Override
                    public void onSuccess(JSONObject obj) {
                        try{
                            if(nextMap.containsKey(MeritActionParam.TABLE_ID)){//成功则只根据table_id delete即可
                                EventDatabase.getInstance(context).delete((String) nextMap.get(MeritActionParam.TABLE_ID));
                                long table_id = Long.parseLong((String) nextMap.get(MeritActionParam.TABLE_ID));
                                if(null!=meritPoolUtil)
                                    meritPoolUtil.insertStatus.remove(table_id);//无论提交是否成功
                            }
                        }catch (Exception e){
                            LogUtil.showLogE("syncSubmit Exception "+e.getMessage());
                        }
                    }
                },true);
            }
        };

        // 初始化 CSCrash
        CSCrashError csCrashError=CSCrash.initWithNativeHandle(
                context.getFilesDir().getAbsolutePath()+"/ncrash.txt",//ncrash.txt
                CSCrashUnwinder.libunwind, nativeCrashCallback);
        // 使用単例
        JavaCrashUtils.getInstance().init(
                context.getFilesDir().getAbsolutePath()+"/jcrash.txt",//jcrash.txt
                context.getApplicationContext(),javaCrashCallback);
        // The first init must pass an Activity, because the cast below throws otherwise. It would
        // then throw after both crash handlers are already installed.
        if(activityLifecycleCallbacks==null){
            Activity activity=(Activity) context;
            // Captured once: the callbacks below act only for activities whose local class name
            // matches the one that called init first.
            String localClassName=activity.getLocalClassName();
            activityLifecycleCallbacks=new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                }
                @Override
                public void onActivityStarted(Activity activity) {

                }
                @Override
                public void onActivityResumed(Activity rActivity) {
                    // When that activity resumes, pending work is checked with mode 1, compared
                    // with mode 0 used once at the end of init.
                    if(null!=meritPoolUtil)
                        if(rActivity.getLocalClassName().equals(localClassName)){
                            meritPoolUtil.checkunSubmit(rActivity,1);
                        }
                }
                @Override
                public void onActivityPaused(Activity pActivity) {
                    // When that activity pauses, MeritPoolUtil.cannel is called for it.
                    if(null!=meritPoolUtil)
                        if(pActivity.getLocalClassName().equals(localClassName)){
                            LogUtil.showLogE("onActivityPaused");
                            meritPoolUtil.cannel(pActivity);
                        }
                }

                @Override
                public void onActivityStopped(Activity activity) {
                }
                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

                }
                @Override
                public void onActivityDestroyed(Activity activity) {

                }
            };
            activity.getApplication().registerActivityLifecycleCallbacks(activityLifecycleCallbacks);
        }
        // Runs on the calling thread right after the handlers and callbacks are in place.
        if(null!=meritPoolUtil)
            meritPoolUtil.checkunSubmit(context, 0);
        // Records the crash-handler setup result as an "init_" event: it is stored first, then
        // submitted, and deleted only once the upload succeeds.
        fixedThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                ArrayMap<String,Object> tempMap=new ArrayMap<>();
                // The event name is "init_" followed by name() of the result returned by
                // CSCrash.initWithNativeHandle.
                tempMap.put(MeritActionParam.EVENT_NAME, "init_"+csCrashError.name());
                tempMap.put(MeritActionParam.EVENT_TYPE, "init_log");
                EventRecord eventRecord=new EventRecord();
                eventRecord.eventName=(String) tempMap.get(MeritActionParam.EVENT_NAME);
                eventRecord.eventType=(String) tempMap.get(MeritActionParam.EVENT_TYPE);
                eventRecord.timestamp=System.currentTimeMillis();
                long insert = EventDatabase.getInstance(context).insert(eventRecord);
                if(0!=insert){
                    tempMap.put(MeritActionParam.TABLE_ID,String.valueOf(insert));
                }
                // submit queues a second pool task. An empty onFailed leaves the stored row in the
                // database.
                submit(context, tempMap, new Callback() {
                    @Override
                    public void onFailed(int code, String msg) {
                    }

                    @Override
                    public void onSuccess(JSONObject obj) {
                        try {
                            if(tempMap.containsKey(MeritActionParam.TABLE_ID)){
                                //提交成功则删除插入本地数据库的数据
                                EventDatabase.getInstance(context).delete((String) tempMap.get(MeritActionParam.TABLE_ID));
                            }
                        }catch (Exception e){
                            LogUtil.showLogE("Exception "+e.getMessage());
                        }
                    }
                });
            }
        });
    }

    /**
     * postUnityLuaException 冗余版本
     */
    @Deprecated
    public void postUnityLuaException(Activity activity, HashMap<String, Object> gameMap) {
        // tMap's static type is ArrayMap, so this call resolves to the ArrayMap overload rather
        // than back to this method.
        ArrayMap<String, Object> tMap = new ArrayMap();
        tMap.putAll(gameMap);
        postUnityLuaException(activity, tMap);
    }

    /**
     * Calls with a null context or an empty key are ignored. A repeated key replaces its value,
     * and the pair is copied into EXT1 of each later crash or Lua report until init clears the
     * map.
     */
    public void putUserData(Context context, String key, String value) {
        if (null != context) {
            if (!TextUtils.isEmpty(key)) {
                if(mArrayMap!=null){
                    synchronized (mArrayMap){
                        mArrayMap.put(key,value);
                    }
                }
            }
        }
    }

    /**
     * Only maps that contain EVENT_NAME are queued. Nothing is stored locally here, so a failed
     * upload is not kept for retry by this method.
     */
    public void submit(Context context, ArrayMap<String, Object> map, Callback callback) {
        if (map != null && map.containsKey(MeritActionParam.EVENT_NAME)) {
            fixedThreadPool.execute(new Runnable() {
                @Override
                public void run() {
                    EventSubmitter.submit(context,
                            map, callback);
                }
            });
        } else {
            LogUtil.showLogE("submit eventName is Null");
        }
    }



    @Deprecated
    public void test(Context context, ArrayMap<String, String> data) {
        if (getInstance().fixedThreadPool == null) {
            fixedThreadPool = Executors.newFixedThreadPool(5);
        }
        getInstance().fixedThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                if (null != context) {
                    // Stores a raw record built from the string map with the current time; nothing
                    // is submitted and the row id is discarded.
                    EventRecord eventRecord = new EventRecord();
                    eventRecord.eventId = data.get(MeritActionParam.EVENT_ID);//分类id
                    eventRecord.eventName = data.get(MeritActionParam.EVENT_NAME);//事件描述（用来区分分类里的具体事件）
                    eventRecord.eventData = data.get(MeritActionParam.EVENT_DATA);//错误数据
                    eventRecord.eventType = data.get(MeritActionParam.EVENT_TYPE);//事件类型
                    eventRecord.timestamp = System.currentTimeMillis();
                    EventDatabase.getInstance(context).insert(eventRecord);
                }
            }
        });
    }

    /**
     * postUnityLuaException
     */
    public void postUnityLuaException(Activity activity, ArrayMap<String, Object> gameMap) {
        // The caller's map is read and changed later on a pool thread: truncated data, type, ext
        // fields and TABLE_ID are written into it. A null activity or map does nothing.
        if (null != activity) {
            if (null != gameMap) {
                fixedThreadPool.execute(new Runnable() {
                    @Override
                    public void run() {
                        String edString=(String) gameMap.get(MeritActionParam.EVENT_DATA);
                        // A report with an empty or missing EVENT_DATA is dropped entirely; no row
                        // is stored and nothing is uploaded.
                        if(!TextUtils.isEmpty(edString)){
                            // EVENT_DATA is capped at 20000 characters, and the capped text is
                            // what gets hashed, stored and uploaded.
                            if(edString.length()>20000){
                                edString=edString.substring(0,20000);
                                gameMap.put(MeritActionParam.EVENT_DATA,edString);
                            }
                            long currentTime=System.currentTimeMillis();
                            String curTimeStr= TimeUtil.getTime(currentTime);
                            // Group 1 captures the lines between "stack traceback:" and the first
                            // later "-" followed by "stack", so only the traceback body feeds the
                            // dedup key.
                            Pattern pattern = Pattern.compile("stack traceback:\\s*\\n((?:.*\\n)*?)\\s*-\\s*stack");
                            Matcher matcher = pattern.matcher(edString);
                            // Without MULTILINE, "^" matches only at the start of the text. This
                            // therefore finds a version line only when the data begins with
                            // "version:", and it takes at most 1025 more characters of that line.
                            Pattern pattern1 = Pattern.compile("^version:.[^\\n]{0,1024}");
                            Matcher matcher1 = pattern1.matcher(edString);
                            StringBuilder stringBuilder=new StringBuilder();
                            try{
                                // The dedup key is the MD5 of ID, name and traceback, or of the
                                // whole data when no traceback matches. For example, ID "E1", name
                                // "nil value" and traceback "a.lua:3\n" hash "E1nil
                                // valuea.lua:3\n". The name is used before its 1000-character cut
                                // below.
                                stringBuilder.append(gameMap.containsKey(MeritActionParam.EVENT_ID)?(String) gameMap.get(MeritActionParam.EVENT_ID):"");
                                stringBuilder.append(gameMap.containsKey(MeritActionParam.EVENT_NAME)?(String) gameMap.get(MeritActionParam.EVENT_NAME):"");
                            }catch (Throwable e){
                            }
                            if (matcher.find()) {
                                stringBuilder.append(matcher.group(1));
                            }else{
                                stringBuilder.append(edString);
                            }
                            String md5Key = Md5Util.getMD5(stringBuilder.toString(), false);
                            String versionLine = null;
                            if (matcher1.find()) {
                                versionLine = matcher1.group(0);
                            }
                            if(null==meritPoolUtil){
                                meritPoolUtil=new MeritPoolUtil();
                            }
                            EventRecord temp=new EventRecord();
                            // The key is checked and cached in one step, before the report is
                            // built, and the cached object is the same record that is filled and
                            // inserted below. Later calls with this key take the counting branch.
                            if(null==meritPoolUtil.md5Cache.putIfAbsent(md5Key,temp)){
                                LogUtil.showLogI(String.format("不包含 md5 %s 执行上传 缓存队列大小10个使用了 %d",md5Key,
                                        meritPoolUtil.md5Cache.getCurrentSize()));
                                try{
                                    // The type is always forced to "lua_log". A missing name
                                    // becomes "error", and names over 1000 characters are cut to
                                    // 1000.
                                    gameMap.put(MeritActionParam.EVENT_TYPE,"lua_log");
                                    if(!gameMap.containsKey(MeritActionParam.EVENT_NAME)){
                                        gameMap.put(MeritActionParam.EVENT_NAME,"error");
                                    }else{
                                        String eMsg=(String) gameMap.get(MeritActionParam.EVENT_NAME);
                                        if(!TextUtils.isEmpty(eMsg)){
                                            if(eMsg.length()>1000){
                                                eMsg=eMsg.substring(0,1000);
                                                gameMap.put(MeritActionParam.EVENT_NAME,eMsg);
                                            }
                                        }
                                    }
                                    // A missing ID takes the name after its truncation. An
                                    // existing ID over 1000 characters is cut to 1000.
                                    if(!gameMap.containsKey(MeritActionParam.EVENT_ID)){
                                        gameMap.put(MeritActionParam.EVENT_ID,(String) gameMap.get(MeritActionParam.EVENT_NAME));
                                    }else{
                                        String eIdMsg=(String) gameMap.get(MeritActionParam.EVENT_ID);
                                        if(!TextUtils.isEmpty(eIdMsg)){
                                            if(eIdMsg.length()>1000){
                                                eIdMsg=eIdMsg.substring(0,1000);
                                                gameMap.put(MeritActionParam.EVENT_ID,eIdMsg);
                                            }
                                        }
                                    }
                                    //拿到用户数据
                                    if(mArrayMap!=null&&!mArrayMap.isEmpty()){
                                        synchronized (mArrayMap){
                                            gameMap.put(MeritActionParam.EVENT_EXT1, GsonUtil.getGson().toJson(mArrayMap));
                                        }
                                    }
                                    //错误提交时的内存、时间等相信
                                    ArrayMap<String, String> memoryInfo = SystemInfoUtil.getAppMemory();
                                    memoryInfo.put("error_time",String.valueOf(currentTime));
                                    memoryInfo.put("error_date",curTimeStr);
                                    // repeatCount in EXT2 is always "1" in the uploaded report.
                                    // Later duplicates only raise repeatCount on the cached
                                    // EventRecord.
                                    memoryInfo.put("repeatCount","1");
                                    if(!memoryInfo.isEmpty()){
                                        gameMap.put(MeritActionParam.EVENT_EXT2, GsonUtil.getGson().toJson(memoryInfo));
                                    }

                                    ArrayMap<String,String> mapEx3 = new ArrayMap<>();
                                    // The third logcat argument is the version line when one was
                                    // found; otherwise it is the dedup key.
                                    mapEx3.put("log_sys", SystemInfoUtil.getLogcat("Unity","50", TextUtils.isEmpty(versionLine)?md5Key:versionLine,currentTime).toString());
                                    gameMap.put(MeritActionParam.EVENT_EXT3,GsonUtil.getGson().toJson(mapEx3));
                                }catch (Throwable e){
                                    //拿这些逻辑不成功不能丢弃数据
                                }

                                try{
                                    temp.eventId = (String) gameMap.get(MeritActionParam.EVENT_ID);
                                    temp.eventName = (String) gameMap.get(MeritActionParam.EVENT_NAME);
                                    temp.eventData = (String) gameMap.get(MeritActionParam.EVENT_DATA);
                                    temp.eventType = (String) gameMap.get(MeritActionParam.EVENT_TYPE);
                                    temp.timestamp = currentTime;
                                    try{
                                        ArrayMap<String, Object> extMap=new ArrayMap<>();
                                        extMap.putAll(gameMap);
                                        extMap.remove(MeritActionParam.NOTRY);
                                        extMap.remove(MeritActionParam.EVENT_ID);
                                        extMap.remove(MeritActionParam.EVENT_NAME);
                                        extMap.remove(MeritActionParam.EVENT_DATA);
                                        temp.extJson=GsonUtil.getGson().toJson(extMap);
                                        extMap.clear();
                                    }catch (Exception e){
                                        LogUtil.showLogE("lua_error extmap onCrash "+e.getMessage());
                                    }
                                    // The insert uses the activity as its context. A non-zero row
                                    // id is written into the caller's map as TABLE_ID for the
                                    // success callback.
                                    long insert = EventDatabase.getInstance(activity).insert(temp);
                                    if(0!=insert){
                                        gameMap.put(MeritActionParam.TABLE_ID,String.valueOf(insert));
                                    }
                                }catch (Throwable e){
                                    //本地持久化不成功不能丢弃数据
                                }
                                // Called directly on this pool thread through
                                // EventSubmitter.submit, not through the submit method above, so
                                // no further task is queued.
                                EventSubmitter.submit(activity,
                                        gameMap, new Callback() {
                                            @Override
                                            public void onFailed(int code, String msg) {
                                                // On failure the stored row is left in place, so the
                                                // report can be sent again later.
                                                try {
                                                    if(gameMap.containsKey(MeritActionParam.TABLE_ID)){
                                                        //手动上报失败不用删除持久化数据
                                                    }
                                                }catch (Exception e){
                                                    LogUtil.showLogE("Submit Exception "+e.getMessage());
                                                }
                                            }
                                            @Override
                                            public void onSuccess(JSONObject obj) {
                                                try{
                                                    // On success the stored row is deleted by the
                                                    // TABLE_ID string.
                                                    if(gameMap.containsKey(MeritActionParam.TABLE_ID)){
                                                        //手动上报成功删除持久化数据
                                                        EventDatabase.getInstance(activity).delete((String) gameMap.get(MeritActionParam.TABLE_ID));//根据条件删除
                                                    }
                                                }catch (Exception e){
                                                    LogUtil.showLogE("Submit Exception "+e.getMessage());
                                                }
                                            }
                                        });
                            }else{
                                // A duplicate key uploads and stores nothing. It only raises
                                // repeatCount on the cached record, and nothing happens if that
                                // entry is no longer in the cache.
                                if(null!=meritPoolUtil.md5Cache.get(md5Key)){
                                    EventRecord tempRecord=(EventRecord)meritPoolUtil.md5Cache.get(md5Key);
                                    tempRecord.repeatCount=tempRecord.repeatCount+1;
                                }
                            }
                        }

                    }
                });
            } else {
                LogUtil.showLogE("postUnityLuaException gameMap==null");
            }
        }
    }
}
