/*
 * Collects native crashes, Java crashes, ANRs and game-reported errors, and turns each into an
 * event map with id, name, type, data and up to three extension fields. init runs only in the main
 * process: it stores the options in prefs, installs the native and Java crash callbacks, registers
 * activity lifecycle tracking and queues a startup event. Every event is inserted as an ActionInfo
 * row in ActionDatabase before it is uploaded through LogUploader, and the row is deleted only
 * when the upload succeeds. Most work runs on a shared five-thread pool. The crash paths share the
 * submitter's waitNativeCrash flag and submittingIds map. postUnityLuaException uses the
 * submitter's actionCache to upload only the first event per content digest.
 */
package com.calsavo.statistics;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.util.ArrayMap;

import com.calsavo.anr.TxAnrDetector;
import com.calsavo.statistics.bean.TempData;
import com.calsavo.statistics.bean.request.DeviceBean;
import com.calsavo.statistics.bean.request.PackageBean;
import com.calsavo.statistics.callback.Callback;
import com.calsavo.statistics.crashreport.CSCrash;
import com.calsavo.statistics.crashreport.CSCrashError;
import com.calsavo.statistics.crashreport.CSCrashUnwinder;
import com.calsavo.statistics.crashreport.JavaCrashUtils;
import com.calsavo.statistics.database.ActionDatabase;
import com.calsavo.statistics.database.ActionInfo;
import com.calsavo.statistics.upload.LogUploader;
import com.calsavo.statistics.util.ActionSubmitter;
import com.calsavo.statistics.util.DeviceInfo;
import com.calsavo.statistics.util.DeviceInfo2;
import com.calsavo.statistics.util.GsonUtils;
import com.calsavo.statistics.util.LogUtils;
import com.calsavo.statistics.util.PrefsHelper;
import com.calsavo.statistics.util.TimeUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * Description: 埋点，动作记录
 */
public class MeritAction {
    /**
     * Created lazily in getInstance. It is volatile so the double-checked lock there publishes a
     * fully built object to other threads.
     */
    private static volatile MeritAction instance = null;
    private Application.ActivityLifecycleCallbacks activityLifecycleCallbacks;
    /**
     * Custom key/value pairs that putUserData fills and userDataJson serializes into EVENT_EXT1.
     * putUserData, userDataJson and init all lock on the map itself before touching it.
     */
    private volatile ArrayMap<String, String> mArrayMap;
    /**
     * Five-thread pool shared by native crash processing, the startup event, submit,
     * postUnityLuaException and AnrReporter. It is package-private so AnrReporter can queue work
     * on it.
     */
    ExecutorService fixedThreadPool = null;
    /**
     * Holds the waitNativeCrash flag, the submittingIds map and the actionCache that the crash and
     * error paths below read and update.
     */
    public ActionSubmitter meritPoolUtil = null;//上传类
    /**
     * Goes up in onActivityResumed and down in onActivityPaused. Reaching zero is what marks the
     * app as backgrounded.
     */
    int appCount = 0;   // 用来统计当前处于前台的Activity数量
    /**
     * Set only by the first main-process init. launch_time in EXT2 is computed from this value and
     * the error time.
     */
    long startAppTime = 0;
    /**
     * Set when appCount reaches zero and cleared on the next resume. That resume is what calls
     * checkunSubmit with 1.
     */
    boolean isRunInBackground = false;  //是否切到了后台运行

    //ANR
    private TxAnrDetector detector;

    /**
     * Reached only through getInstance, so it runs once per process. Every field starts null, so
     * each check creates its object.
     */
    private MeritAction() {

        if (mArrayMap == null) {
            mArrayMap = new ArrayMap<>();
        }
        if (fixedThreadPool == null) {
            fixedThreadPool = Executors.newFixedThreadPool(5);
        }

        meritPoolUtil = new ActionSubmitter();
    }

    /**
     * The unlocked read skips synchronization once the instance exists. The second check inside
     * the lock stops two racing threads from each building one.
     */
    public static MeritAction getInstance() {
        if (null == instance) {
            synchronized (MeritAction.class) {
                if (null == instance) {
                    instance = new MeritAction();
                }
            }
        }
        return instance;
    }

    /**
     * 初始化
     */
    public void init(Context mContext, MeritOptions meritOptions) {
        LogUtils.showLogE("MeritAction init");

        // Only a process whose name equals the package name continues. isMain returns true when
        // its lookup throws, so a failed lookup still initializes.
        if (!isMain(mContext)) {
            LogUtils.showLogE("MeritAction 当前不是主进程不进行初始化");
            return;
        }
        // A repeated init keeps the first start time, so launch_time stays measured from the
        // earliest init.
        if (startAppTime == 0) {
            startAppTime = System.currentTimeMillis();
        }

        // Empty values are not written, so a uuid, game code, key or version stored earlier
        // survives an init that omits them. reportType is written every time.
        if (!TextUtils.isEmpty(meritOptions.uuid)) {
            PrefsHelper.putString(mContext, TempData.K_UUID, meritOptions.uuid);
        }

        // The static TempData fields take gameCode and gameKey as given, even when they are empty.
        TempData.gameName = meritOptions.gameCode;
        TempData.gameKey = meritOptions.gameKey;
        if (!TextUtils.isEmpty(meritOptions.gameCode)) {
            PrefsHelper.putString(mContext, TempData.K_GAMENAME, meritOptions.gameCode);
        }
        if (!TextUtils.isEmpty(meritOptions.gameKey)) {
            PrefsHelper.putString(mContext, TempData.K_GAMEKEY, meritOptions.gameKey);
        }
        if (!TextUtils.isEmpty(meritOptions.gameVersion)) {
            PrefsHelper.putString(mContext, TempData.K_GAMEVERSION, meritOptions.gameVersion);
        }
        PrefsHelper.putString(mContext, TempData.K_NETREPORTTYPE, String.valueOf(meritOptions.reportType));

        if (mArrayMap != null) {
            synchronized (mArrayMap) {
                mArrayMap.clear();
            }
        } //默认清除上次的自定义信息

        //初始化设备信息
        DeviceBean.getInstance(mContext);
        // The version set here is later reloaded from prefs by both crash paths before upload,
        // because postUnityLuaException can overwrite it.
        PackageBean.getInstance(mContext).game_version = meritOptions.gameVersion;

        // Final copy captured by the anonymous callbacks and runnables below.
        final Context context = mContext;

        // Native crash handler callback. The handler writes a report at crashPath, with optional
        // crashPath_bak and crashPath_map side files. Reading, parsing, storing and uploading all
        // move onto the pool.
        final CSCrash.OnCrashCallback nativeCallback = new CSCrash.OnCrashCallback() {

            @Override
            public void onCrash(final String crashPath) {
                LogUtils.showLogI("native onCrash");

                fixedThreadPool.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            File file = new File(crashPath);
                            // A missing report file sends nothing; the else branch only clears the
                            // wait flag.
                            if (file.exists()) {
                                ActionSubmitter submitter = meritPoolUtil;
                                if (submitter != null) {
                                    // waitNativeCrash stays true from here until an upload
                                    // callback, the missing-file branch or the outer catch sets it
                                    // back to false.
                                    submitter.waitNativeCrash.set(true);
                                }
                                FileInputStream inputStream = new FileInputStream(file);
                                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                                BufferedReader reader = new BufferedReader(inputStreamReader);
                                StringBuffer sb = new StringBuffer();
                                String content;
                                // readLine strips terminators, so each line is re-appended with a
                                // newline. An extra blank line then separates the report from the
                                // Java stack.
                                while ((content = reader.readLine()) != null) {
                                    sb.append(content);
                                    sb.append('\n');
                                }
                                reader.close();
                                inputStreamReader.close();
                                inputStream.close();
                                sb.append("\n");

                                try {
                                    // Appends the main thread's current Java stack under a java:
                                    // header. Any failure here is swallowed so the native report
                                    // is still sent.
                                    Looper mainLooper = Looper.getMainLooper();
                                    Thread mainThread = mainLooper.getThread();
                                    StackTraceElement[] stackElements = mainThread.getStackTrace();
                                    if (stackElements != null && stackElements.length > 0) {
                                        sb.append("java:\n");
                                        for (StackTraceElement element : stackElements) {
                                            sb.append(element.toString()).append("\n");
                                        }
                                    }
                                } catch (Throwable e) {

                                }

                                sb.append("\n");

                                StringBuilder logcat = new StringBuilder();
                                try {
                                    File file_bak = new File(crashPath + "_bak");
                                    if (file_bak.exists()) {
                                        LogUtils.showLogI(crashPath + "_bak" + " is exists");
                                        FileInputStream inputStream_Bak = new FileInputStream(file_bak);
                                        InputStreamReader inputStreamReader_Bak = new InputStreamReader(inputStream_Bak);
                                        BufferedReader reader_Bak = new BufferedReader(inputStreamReader_Bak);
                                        String decode;
                                        List<String> content_bak = new ArrayList<>(210);
                                        while ((decode = reader_Bak.readLine()) != null) {
                                            if (content_bak.size() >= 210) {
                                                content_bak.remove(0);
                                            }
                                            content_bak.add(decode);
                                        }
                                        reader_Bak.close();
                                        inputStreamReader_Bak.close();
                                        inputStream_Bak.close();
                                        for (int i = 0; i < content_bak.size(); i++) {
                                            String line = content_bak.get(i);
                                            logcat.append(line);
                                            // A newline is re-added after each non-empty line. An
                                            // empty line contributes nothing, so blank lines
                                            // disappear from log_sys.
                                            if (!TextUtils.isEmpty(line) && !line.endsWith("\n")) {
                                                logcat.append('\n');
                                            }
                                        }
                                    }
                                } catch (Throwable e) {

                                }
                                StringBuilder mapsBuilder = new StringBuilder();
                                try {
                                    // Only non-empty lines of the _map file that contain both
                                    // /data and .so are kept, each ending in a newline. They
                                    // become the maps entry of EVENT_EXT3.
                                    File file_map = new File(crashPath + "_map");
                                    if (file_map.exists()) {
                                        LogUtils.showLogI(crashPath + "_map" + " is exists");
                                        FileInputStream inputStream_map = new FileInputStream(file_map);
                                        InputStreamReader inputStreamReader_map = new InputStreamReader(inputStream_map);
                                        BufferedReader reader_map = new BufferedReader(inputStreamReader_map);
                                        String decode;
                                        while ((decode = reader_map.readLine()) != null) {
                                            if (!TextUtils.isEmpty(decode) && decode.contains("/data") && decode.contains(".so")) {
                                                mapsBuilder.append(decode);
                                                if (!TextUtils.isEmpty(decode) && !decode.endsWith("\n")) {
                                                    mapsBuilder.append('\n');
                                                }
                                            }
                                        }
                                        reader_map.close();
                                        inputStreamReader_map.close();
                                        inputStream_map.close();
                                    }
                                } catch (Throwable e) {

                                }
                                // data always holds at least the separator newlines added above,
                                // so the emptiness check passes whenever the report file was read.
                                String data = sb.toString();
                                if (!TextUtils.isEmpty(data)) {
                                    LogUtils.showLogI("native Pattern start");

                                    final ArrayMap<String, Object> eventMap = new ArrayMap<>();

                                    //正则匹配data中括号内的内容
                                    Pattern patternA = Pattern.compile("\\((.*?)\\)"); // 匹配括号内的内容
                                    // matcherA finds parenthesised groups. The first two found,
                                    // parentheses included, are joined into EVENT_ID. For example,
                                    // text containing (a) and later (b) gives the id (a)(b); with
                                    // no group the id is an empty string.
                                    Matcher matcherA = patternA.matcher(data);//开始匹配

                                    // Group 1 is the rest of a backtrace line after its frame
                                    // number and pc address. For a line like #00 pc 0001a2b3
                                    // /data/app/x/libfoo.so (bar+12) it yields
                                    // /data/app/x/libfoo.so (bar+12).
                                    Pattern regex = Pattern.compile("#\\d+\\s+pc\\s+[0-9a-f]+\\s+([^\\n]+)");
                                    Matcher matcher;

//                                    matcher.find() 方法用于查找与模式匹配的下一个子序列。它返回一个布尔值，如果找到了一个匹配项则返回 true，否则返回 false。
//                                    matcher.group() 方法返回与上一个 find() 方法调用匹配的输入序列中的子序列。
                                    StringBuffer stringBuilder = new StringBuffer();
                                    // Upper bound for the event name length; longer names are cut
                                    // to this many characters.
                                    int nameCharLen = 1000;

                                    // hashSet skips frame text already seen, so each distinct
                                    // frame enters the hashed string once, in first-seen order.
                                    Set<String> hashSet = new HashSet<String>();
                                    StringBuffer stringBuffer = new StringBuffer();

                                    try {
                                        if (!TextUtils.isEmpty(crashPath)) {
                                            StringBuffer idBuf = new StringBuffer();
                                            for (int i = 0; i < 2; i++) {
                                                if (matcherA.find()) {
                                                    String input = matcherA.group();
                                                    idBuf.append(input);
                                                }
                                            }
                                            // An empty id still counts as present, so the
                                            // native_error default further down does not replace
                                            // it.
                                            eventMap.put(MeritActionParam.EVENT_ID, idBuf.toString());

                                            stringBuilder.append(idBuf.toString());
                                            if (regex != null) {
                                                matcher = regex.matcher(data);
                                                while (matcher.find()) {
                                                    String pcInfo = matcher.group(1).trim();
                                                    if (!hashSet.contains(pcInfo)) {
                                                        hashSet.add(pcInfo);
                                                        stringBuffer.append(pcInfo);
                                                    }
                                                }
                                            }

                                            // The name is the id, an underscore and the digest of
                                            // the distinct frames. Crashes with the same id and
                                            // the same frames therefore share a name.
                                            stringBuilder.append("_").append(DeviceInfo.getMD5(stringBuffer.toString(), false));

                                            // For example, a 1200-character name keeps its first
                                            // 1000 characters.
                                            if (stringBuilder.length() >= nameCharLen) {
                                                stringBuilder.setLength(nameCharLen);
                                            }

                                            eventMap.put(MeritActionParam.EVENT_NAME, stringBuilder.toString());
                                        }
                                    } catch (Throwable e) {
                                        // Any exception while building id or name sets both to
                                        // native_error.
                                        eventMap.put(MeritActionParam.EVENT_NAME, "native_error");
                                        eventMap.put(MeritActionParam.EVENT_ID, "native_error");
                                    }
                                    // Makes sure id and name exist in the map whatever path the
                                    // try block took before the values are stored.
                                    if (!eventMap.containsKey(MeritActionParam.EVENT_NAME)) {
                                        eventMap.put(MeritActionParam.EVENT_NAME, "native_error");
                                    }
                                    if (!eventMap.containsKey(MeritActionParam.EVENT_ID)) {
                                        eventMap.put(MeritActionParam.EVENT_ID, "native_error");
                                    }

                                    // A report that mentions bugly_anr_dump is filed as anr_log,
                                    // and every other report as crash_log.
                                    if (!TextUtils.isEmpty(data) && data.contains("bugly_anr_dump")) {
                                        eventMap.put(MeritActionParam.EVENT_TYPE, "anr_log");
                                    } else {
                                        eventMap.put(MeritActionParam.EVENT_TYPE, "crash_log");
                                    }

                                    eventMap.put(MeritActionParam.EVENT_DATA, data);
                                    long crashTime = 0;
                                    try {
                                        // EVENT_EXT1 is added only when userDataJson returns
                                        // non-null, that is, when custom user data exists.
                                        String userData = userDataJson();
                                        if (userData != null) {
                                            eventMap.put(MeritActionParam.EVENT_EXT1, userData);
                                        }

                                        //异常时间
                                        crashTime = file.lastModified();
                                        String error_date = TimeUtils.getTime(crashTime);
                                        // getAppMemory supplies the base map, which gains the
                                        // three time entries before it is serialized into
                                        // EVENT_EXT2.
                                        ArrayMap<String, String> extMap2 = DeviceInfo2.getAppMemory();
                                        extMap2.put("error_time", String.valueOf(crashTime));
                                        extMap2.put("error_date", error_date);
                                        extMap2.put("launch_time", String.valueOf(TimeUtils.getDiffSeconds(MeritAction.getInstance().startAppTime, crashTime)));
                                        if (!extMap2.isEmpty()) {
                                            eventMap.put(MeritActionParam.EVENT_EXT2, GsonUtils.getGson().toJson(extMap2));
                                        }

                                    } catch (Throwable e) {
                                        LogUtils.showLogI("e is " + e.getMessage());
                                    }

                                    try {
                                        // EVENT_EXT3 holds the kept _bak lines as log_sys and the
                                        // filtered map lines as maps. Either is an empty string
                                        // when its file was absent or could not be read.
                                        ArrayMap<String, String> extMap3 = new ArrayMap<>();
                                        extMap3.put("log_sys", logcat.toString());
                                        extMap3.put("maps", mapsBuilder.toString());

                                        eventMap.put(MeritActionParam.EVENT_EXT3, GsonUtils.getGson().toJson(extMap3));
                                    } catch (Throwable e) {
                                        LogUtils.showLogI("e is " + e.getMessage());
                                    }

                                    //入库
                                    try {
                                        // The event is stored before upload so a copy stays in the
                                        // database if the upload fails. Only onSuccess deletes the
                                        // row.
                                        ActionInfo contentValues = new ActionInfo();
                                        // Concatenating an empty string turns a missing value into
                                        // the text null rather than a null field.
                                        contentValues.eventId = eventMap.get(MeritActionParam.EVENT_ID) + "";
                                        contentValues.eventName = eventMap.get(MeritActionParam.EVENT_NAME) + "";
                                        contentValues.eventData = eventMap.get(MeritActionParam.EVENT_DATA) + "";
                                        contentValues.eventType = eventMap.get(MeritActionParam.EVENT_TYPE) + "";
                                        contentValues.time = crashTime;

                                        try {
                                            // ext is the JSON of the entries that lack their own
                                            // column: the type and the EXT fields. id, name and
                                            // data have their own columns and NOTRY is removed.
                                            ArrayMap<String, Object> extMap = new ArrayMap<>();
                                            extMap.putAll(eventMap);
                                            extMap.remove(MeritActionParam.NOTRY);
                                            extMap.remove(MeritActionParam.EVENT_ID);
                                            extMap.remove(MeritActionParam.EVENT_NAME);
                                            extMap.remove(MeritActionParam.EVENT_DATA);
                                            String ext = GsonUtils.getGson().toJson(extMap);
                                            contentValues.ext = ext;
                                            extMap.clear();
                                        } catch (Exception e) {
                                            LogUtils.showLogE("extmap onCrash " + e.getMessage());
                                        }

                                        // An id of 0 is taken as a failed insert. TABLE_ID is then
                                        // left out, so neither callback deletes a row or parses an
                                        // id.
                                        long id = ActionDatabase.getInstance(context).insert(contentValues);
                                        if (id != 0) {
                                            eventMap.put(MeritActionParam.TABLE_ID, String.valueOf(id));
                                        }

                                        submitter = meritPoolUtil;
                                        if (submitter != null) {
                                            // The id goes into submittingIds with false even when
                                            // it is 0. The callbacks remove it only when TABLE_ID
                                            // was set.
                                            submitter.submittingIds.put(id, false);
                                        }

                                        // The report file is deleted only after the insert and
                                        // registration succeed. An exception before this line
                                        // leaves it on disk.
                                        file.delete();
                                    } catch (Throwable e) {
                                        LogUtils.showLogE("native err " + e.getMessage());
                                    }

                                    LogUtils.showLogI("native syncSubmit start");
                                    // The version is reloaded from prefs because
                                    // postUnityLuaException may have replaced the in-memory
                                    // game_version with one parsed from game data.
                                    PackageBean.getInstance(context).game_version = PrefsHelper.getString(context, TempData.K_GAMEVERSION, "");
                                    LogUploader.syncSubmit(context, eventMap, new Callback() {
                                        // Success clears the wait flag, deletes the stored row and
                                        // drops its id from submittingIds. Failure clears the flag
                                        // and the id but keeps the row.
                                        @Override
                                        public void onSuccess(JSONObject body) {
                                            try {
                                                ActionSubmitter submitter = meritPoolUtil;
                                                if (submitter != null) {
                                                    submitter.waitNativeCrash.set(false);
                                                }
                                                if (eventMap.containsKey(MeritActionParam.TABLE_ID)) {
                                                    //成功 删除数据库id 数据
                                                    ActionDatabase.getInstance(context).delete(String.valueOf(eventMap.get(MeritActionParam.TABLE_ID)));
                                                    long id = Long.parseLong(eventMap.get(MeritActionParam.TABLE_ID) + "");
                                                    submitter = meritPoolUtil;
                                                    if (submitter != null) {
                                                        submitter.submittingIds.remove(id);
                                                    }
                                                }
                                            } catch (Exception e) {
                                                LogUtils.showLogE("syncSubmit Exception " + e.getMessage());
                                            }
                                        }

                                        @Override
                                        public void onFailed(int code, String msg) {
                                            try {
                                                ActionSubmitter submitter = meritPoolUtil;
                                                if (submitter != null) {
                                                    submitter.waitNativeCrash.set(false);
                                                }
                                                if (eventMap.containsKey(MeritActionParam.TABLE_ID)) {
                                                    long id = Long.parseLong(eventMap.get(MeritActionParam.TABLE_ID) + "");
                                                    submitter = meritPoolUtil;
                                                    if (submitter != null) {
                                                        submitter.submittingIds.remove(id);
                                                        LogUtils.showLogI("reTryMap remove " + id);
                                                    }
                                                }
                                            } catch (Exception e) {
                                            }
                                        }
                                    }, false);
                                }
                            } else {
                                // No report file: nothing is stored or sent, and only the wait
                                // flag is cleared.
                                ActionSubmitter submitter = meritPoolUtil;
                                if (submitter != null) {
                                    submitter.waitNativeCrash.set(false);
                                }
                            }

                        } catch (Throwable e) {
                            // Any failure while reading or processing the report clears the wait
                            // flag so it does not stay set.
                            ActionSubmitter submitter = meritPoolUtil;
                            if (submitter != null) {
                                submitter.waitNativeCrash.set(false);
                            }
                            LogUtils.showLogE("fixedThreadPool onCrash " + e.getMessage());
                        }
                    }
                });
            }
        };

        // Unlike the native callback, this one builds, stores and uploads the event directly on
        // whatever thread JavaCrashUtils calls it from, without the pool.
        CSCrash.OnCrashCallback javaCallback = new CSCrash.OnCrashCallback() {
            @Override
            public void onCrash(final String data) {
                LogUtils.showLogI("java onCrash");

                // The event data is a build fingerprint line, then the crash text, then a trailing
                // newline added in the try block.
                StringBuffer sb = new StringBuffer("Build fingerprint:");
                sb.append(DeviceInfo2.sysProperty("ro.build.fingerprint", "")).append("\n");

                sb.append(data);

                final ArrayMap<String, Object> eventMap = new ArrayMap<>();
                //正则匹配data中的异常类名

                //正则表达式 \b\w+(\.\w+)*(Exception|Error)\b 的含义是匹配包含 "Exception" 或 "Error" 的完整单词，其中单词之前可能有一个或多个由点号分隔的单词。下面是对正则表达式的解释：
                //\b：单词边界，确保匹配的是一个完整的单词。
                //\w+：匹配一个或多个字母、数字或下划线，表示单词的一部分。
                //(\.\w+)*：匹配零个或多个由点号分隔的单词，表示单词可能包含多个部分，并且每个部分之间有点号分隔。
                //(Exception|Error)：匹配 "Exception" 或 "Error"，任选其一。
                //\b：单词边界，确保匹配的是一个完整的单词。

                Pattern patternA = Pattern.compile("\\b\\w+(\\.\\w+)*(Exception|Error)\\b");
                // patternA finds the first exception or error class name for EVENT_ID; pattern
                // also takes the rest of that line after the colon, for the name. For example,
                // java.lang.IllegalStateException: bad state gives that class as the id, and the
                // name starts with the whole line.
                Pattern pattern = Pattern.compile("\\b\\w+(\\.\\w+)*(Exception|Error)\\b:.*");
                Matcher matcherA = patternA.matcher(data);//开始匹配
                Matcher matcher = pattern.matcher(data);

//                matcher.find() 方法用于查找与模式匹配的下一个子序列。它返回一个布尔值，如果找到了一个匹配项则返回 true，否则返回 false。
//                matcher.group() 方法返回与上一个 find() 方法调用匹配的输入序列中的子序列。

                StringBuffer stringBuilder = new StringBuffer();
                int nameCharLen = 1000;

                try {
                    if (!TextUtils.isEmpty(data)) {

                        // If no class name is found, EVENT_ID stays unset and becomes java_error
                        // below. If pattern finds nothing, the name is an empty string, and that
                        // empty name is kept.
                        if (matcherA.find()) {
                            String input = matcherA.group(0);
                            eventMap.put(MeritActionParam.EVENT_ID, input);
                        }
                        if (matcher.find()) {
                            stringBuilder.append(matcher.group(0));
                            // The digest covers the data with every copy of the matched line
                            // removed, so the hash reflects the rest of the trace, such as its
                            // frames.
                            stringBuilder.append("_").append(DeviceInfo.getMD5(data.replace(matcher.group(0), ""), false));
                        }

                        // For example, a 1300-character name is cut to its first 1000 characters.
                        if (stringBuilder.length() >= nameCharLen) {
                            stringBuilder.setLength(nameCharLen);
                        }

                        eventMap.put(MeritActionParam.EVENT_NAME, stringBuilder.toString());
                    } else {
                        eventMap.put(MeritActionParam.EVENT_NAME, "java_error");
                        eventMap.put(MeritActionParam.EVENT_ID, "java_error");
                    }

                    sb.append("\n");
                } catch (Exception e) {
                    eventMap.put(MeritActionParam.EVENT_NAME, "java_error");
                    eventMap.put(MeritActionParam.EVENT_ID, "java_error");
                }
                if (!eventMap.containsKey(MeritActionParam.EVENT_NAME)) {
                    eventMap.put(MeritActionParam.EVENT_NAME, "java_error");
                }
                if (!eventMap.containsKey(MeritActionParam.EVENT_ID)) {
                    eventMap.put(MeritActionParam.EVENT_ID, "java_error");
                }
                // The Java path files every event as crash_log; there is no ANR classification
                // here.
                eventMap.put(MeritActionParam.EVENT_TYPE, "crash_log");
                eventMap.put(MeritActionParam.EVENT_DATA, sb.toString());
                String userData = userDataJson();
                if (userData != null) {
                    eventMap.put(MeritActionParam.EVENT_EXT1, userData);
                }

                // The crash time is when this callback runs, unlike the native path, which uses
                // the report file's modification time.
                long crashTime = System.currentTimeMillis();
                try {
                    String error_date = TimeUtils.getTime(crashTime);
                    //扩展信息2
                    ArrayMap<String, String> appMemoryMap = DeviceInfo2.getAppMemory();
                    appMemoryMap.put("error_time", String.valueOf(crashTime));
                    appMemoryMap.put("error_date", error_date);
                    appMemoryMap.put("launch_time", String.valueOf(TimeUtils.getDiffSeconds(MeritAction.getInstance().startAppTime, crashTime)));
                    if (!appMemoryMap.isEmpty()) {
                        eventMap.put(MeritActionParam.EVENT_EXT2, GsonUtils.getGson().toJson(appMemoryMap));
                    }

                    //扩展信息3
                    ArrayMap extMap3 = new ArrayMap<>();
                    // log_sys comes from getLogcat called with empty, 210, empty and the crash
                    // time. The native path instead reads the last 210 lines of its _bak file.
                    extMap3.put("log_sys", DeviceInfo2.getLogcat("", "210", "", crashTime).toString());
                    eventMap.put(MeritActionParam.EVENT_EXT3, GsonUtils.getGson().toJson(extMap3));
                } catch (Throwable e) {
                    LogUtils.showLogI("e is " + e.getMessage());
                }

                try {
                    // Stored like native crashes, with the type column fixed to crash_log. Any
                    // exception here is swallowed and the upload still proceeds.
                    ActionInfo contentValues = new ActionInfo();
                    contentValues.eventId = eventMap.get(MeritActionParam.EVENT_ID) + "";
                    contentValues.eventName = eventMap.get(MeritActionParam.EVENT_NAME) + "";
                    contentValues.eventData = eventMap.get(MeritActionParam.EVENT_DATA) + "";
                    contentValues.eventType = "crash_log";
                    contentValues.time = crashTime;

                    try {
                        ArrayMap<String, Object> extMap = new ArrayMap<>();
                        extMap.putAll(eventMap);
                        extMap.remove(MeritActionParam.NOTRY);
                        extMap.remove(MeritActionParam.EVENT_ID);
                        extMap.remove(MeritActionParam.EVENT_NAME);
                        extMap.remove(MeritActionParam.EVENT_DATA);
                        String ext = GsonUtils.getGson().toJson(extMap);
                        contentValues.ext = ext;
                        extMap.clear();
                    } catch (Exception e) {
                        LogUtils.showLogE("extmap onCrash " + e.getMessage());
                    }

                    // As on the native path, an id of 0 leaves out TABLE_ID, while submittingIds
                    // receives the id with false either way.
                    long id = ActionDatabase.getInstance(context).insert(contentValues);
                    if (id != 0) {
                        eventMap.put(MeritActionParam.TABLE_ID, String.valueOf(id));
                    }

                    ActionSubmitter submitter = meritPoolUtil;
                    if (submitter != null) {
                        submitter.submittingIds.put(id, false);
                    }
                } catch (Exception e) {

                }
                // Reloaded from prefs for the same reason as on the native path before the
                // synchronous upload.
                PackageBean.getInstance(context).game_version = PrefsHelper.getString(context, TempData.K_GAMEVERSION, "");
                // These callbacks never touch waitNativeCrash. Success deletes the row and drops
                // the id; failure only drops the id from submittingIds.
                LogUploader.syncSubmit(context, eventMap, new Callback() {
                    @Override
                    public void onSuccess(JSONObject body) {
                        try {
                            if (eventMap.containsKey(MeritActionParam.TABLE_ID)) {
                                //成功 删除数据库id 数据
                                ActionDatabase.getInstance(context).delete(String.valueOf(eventMap.get(MeritActionParam.TABLE_ID)));
                                long id = Long.parseLong(eventMap.get(MeritActionParam.TABLE_ID) + "");
                                ActionSubmitter submitter = meritPoolUtil;
                                if (submitter != null) {
                                    submitter.submittingIds.remove(id);
                                }
                            }
                        } catch (Exception e) {
                            LogUtils.showLogE("syncSubmit Exception " + e.getMessage());
                        }
                    }

                    @Override
                    public void onFailed(int code, String result) {
                        try {
                            if (eventMap.containsKey(MeritActionParam.TABLE_ID)) {
                                long id = Long.parseLong(eventMap.get(MeritActionParam.TABLE_ID) + "");
                                ActionSubmitter submitter = meritPoolUtil;
                                if (submitter != null) {
                                    submitter.submittingIds.remove(id);
                                }
                            }
                        } catch (Exception e) {
                            LogUtils.showLogE("syncSubmit Exception " + e.getMessage());
                        }
                    }
                }, true);

            }
        };

        // Native reports go to files/ncrash.txt and Java reports to files/jcrash.txt under the
        // app's files directory. The returned CSCrashError is reported at startup as init_ plus
        // its name.
        final CSCrashError nativeError = CSCrash.initWithNativeHandle(mContext.getFilesDir().getAbsolutePath() + "/ncrash.txt", CSCrashUnwinder.libunwind, nativeCallback);
        JavaCrashUtils.getInstance().init(mContext.getFilesDir().getAbsolutePath() + "/jcrash.txt", mContext.getApplicationContext(), javaCallback);

        // The lifecycle callbacks are created and registered once, even if init runs again.
        // mContext must be an Activity or an Application, or the cast below throws.
        if (activityLifecycleCallbacks == null) {
            activityLifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

                }

                @Override
                public void onActivityStarted(Activity activity) {
                }

                @Override
                public void onActivityResumed(Activity activity) {
                    // The first resume after backgrounding calls checkunSubmit(activity, 1).
                    // isRunInBackground is reset first, so later resumes skip it.
                    appCount++;
                    if (meritPoolUtil != null && isRunInBackground) {
                        isRunInBackground = false;
                        LogUtils.showLogI("onActivityResumed checkunSubmit");
                        meritPoolUtil.checkunSubmit(activity, 1);
                    }
                }

                @Override
                public void onActivityPaused(Activity activity) {
                    appCount--;
                    // When switching activities, the outgoing one pauses before the incoming one
                    // resumes. With one activity the count goes 1 to 0, this branch runs cannel,
                    // and the next resume goes back to 1 and calls checkunSubmit.
                    if (appCount == 0) {//应用切到后台
                        isRunInBackground = true;
                        LogUtils.showLogI("onActivityPaused cannel");
                        meritPoolUtil.cannel(activity);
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
            if (mContext instanceof Activity) {
                ((Activity) mContext).getApplication().registerActivityLifecycleCallbacks(activityLifecycleCallbacks);
            } else {
                ((Application) mContext).registerActivityLifecycleCallbacks(activityLifecycleCallbacks);
            }
        }

        // At init, checkunSubmit gets 0; returning from background passes 1 instead.
        if (meritPoolUtil != null) {
            meritPoolUtil.checkunSubmit(mContext, 0);
        }

        //上报启动内容
        fixedThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                // The startup event records the native handler's init result as init_ plus its
                // name with type init_log. It is stored first and deleted after a successful
                // submit; failure leaves the row.
                final ArrayMap<String, Object> map = new ArrayMap<>();
                map.put(MeritActionParam.EVENT_NAME, "init_" + nativeError.name());
                map.put(MeritActionParam.EVENT_TYPE, "init_log");

                //入库
                ActionInfo contentValues = new ActionInfo();
                contentValues.eventName = map.get(MeritActionParam.EVENT_NAME) + "";
                contentValues.eventType = map.get(MeritActionParam.EVENT_TYPE) + "";
                contentValues.time = System.currentTimeMillis();
                long id = ActionDatabase.getInstance(context).insert(contentValues);
                if (id != 0) {
                    map.put(MeritActionParam.TABLE_ID, String.valueOf(id));
                }

                //上报
                MeritAction.getInstance().submit(context, map, new Callback() {
                    @Override
                    public void onSuccess(JSONObject body) {
                        try {
                            if (map.containsKey(MeritActionParam.TABLE_ID)) {
                                //成功 删除数据库id 数据
                                ActionDatabase.getInstance(context).delete(String.valueOf(map.get(MeritActionParam.TABLE_ID)));
                            }
                        } catch (Exception e) {
                            LogUtils.showLogE("Exception " + e.getMessage());
                        }
                    }

                    @Override
                    public void onFailed(int code, String result) {
                    }
                });
            }
        });

    }

    /**
     * Copies the HashMap into an ArrayMap and delegates to the Activity overload, which drops the
     * event when activity is null.
     */
    @Deprecated
    public void postUnityLuaException(Activity activity, HashMap<String, Object> hashMap) {
        ArrayMap<String, Object> map = new ArrayMap<>();
        map.putAll(hashMap);
        postUnityLuaException(activity, map);
    }

    /**
     * 自定义信息，相当于自定义属性
     *
     * @param context Context
     * @param key     key
     * @param content 自定义内容
     */
    public void putUserData(Context context, String key, String content) {
        // A null context or an empty key is ignored. A repeated key replaces the earlier content,
        // and null content is stored as given.
        if (context == null || TextUtils.isEmpty(key)) {
            return;
        }
        if (mArrayMap != null) {
            synchronized (mArrayMap) {
                mArrayMap.put(key, content);
            }
        }
    }

    /**
     * Returns null for an empty map so callers leave out EVENT_EXT1. Serialization holds the map's
     * lock, so a concurrent putUserData cannot change the map mid-write.
     */
    private String userDataJson() {
        ArrayMap<String, String> map = mArrayMap;
        if (map == null) {
            return null;
        }
        synchronized (map) {
            return map.isEmpty() ? null : GsonUtils.getGson().toJson(map);
        }
    }

    /**
     * Checks and inserts under the instance lock. The repeat branch of postUnityLuaException locks
     * the same instance, so a first insert and a repeat-count update never interleave. Returns
     * true only for a digest not already cached.
     */
    private synchronized boolean cacheIfAbsent(String md5, ActionInfo info) {
        if (meritPoolUtil.actionCache.containsKey(md5)) {
            return false;
        }
        meritPoolUtil.actionCache.put(md5, info);
        return true;
    }

    /**
     * 开始监控ANR
     */
    public void startAnrMonitor(Context context, boolean isOpen) {
        // With isOpen true, a new detector starts unless one is already running. With false, a
        // running detector is stopped and the reference is kept, so a later start replaces it.
        try {

            if (isOpen) {
                if (detector != null && detector.isRunning()) {
                    LogUtils.showLogI("startMonitor detector isRunning");
                    return;
                }
                LogUtils.showLogI("startMonitor for Anr");
                detector = new TxAnrDetector(context, "", "");
                // Each start binds a fresh AnrReporter to this instance and the given context.
                detector.setAnrListener(new AnrReporter(this, context));
                detector.start();
            } else {
                if (detector != null && detector.isRunning()) {
                    detector.stop();
                }
            }
        } catch (Throwable e) {
            LogUtils.showLogE("startMonitor:" + e.getMessage());
        }

    }

    /**
     * Events without EVENT_NAME are rejected before queuing. Otherwise LogUploader.submit runs on
     * the pool with the callback passed through unchanged.
     */
    public void submit(final Context context, final ArrayMap<String, Object> eventMap, final Callback callback) {
        if (eventMap == null || !eventMap.containsKey(MeritActionParam.EVENT_NAME)) {
            LogUtils.showLogE("submit eventName is Null");
            return;
        }
        fixedThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                LogUploader.submit(context, eventMap, callback);
            }
        });

    }

    @Deprecated
    public void test(Context context, ArrayMap<String, String> arrayMap) {
        // Creates the pool if it is missing, then only inserts a row built from the string map;
        // nothing is uploaded.
        if (MeritAction.getInstance().fixedThreadPool == null) {
            MeritAction.getInstance().fixedThreadPool = Executors.newFixedThreadPool(5);
        }
        MeritAction.getInstance().fixedThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                if (context == null) {
                    return;
                }
                ActionInfo contentValues = new ActionInfo();
                contentValues.eventId = arrayMap.get(MeritActionParam.EVENT_ID);
                contentValues.eventName = arrayMap.get(MeritActionParam.EVENT_NAME);
                contentValues.eventData = arrayMap.get(MeritActionParam.EVENT_DATA);
                contentValues.eventType = arrayMap.get(MeritActionParam.EVENT_TYPE);
                contentValues.time = System.currentTimeMillis();
                ActionDatabase.getInstance(context).insert(contentValues);
            }
        });

    }

    /**
     * 判断当前进程是否为主进程
     */
    private boolean isMain(Context mContext) {
        // Finds this pid among the running app processes. If none matches, processName stays empty
        // and the result is false. Any exception returns true, treating the process as main.
        boolean isMain = false;
        try {
            int pid = android.os.Process.myPid();
            String processName = "";
            ActivityManager manager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
            for (ActivityManager.RunningAppProcessInfo process : manager.getRunningAppProcesses()) {
                if (process.pid == pid) {
                    if (!TextUtils.isEmpty(process.processName)) {
                        processName = process.processName;
                    }
                }
            }
            isMain = processName.equals(mContext.getPackageName());
        } catch (Throwable e) {
            LogUtils.showLogE("" + e.getMessage());
            return true;
        }
        if (isMain) {
            return true;
        }
        return false;
    }


    /**
     * 错误落地
     */
    public void postUnityLuaException(Activity activity, ArrayMap<String, Object> hashMap) {
        // A null activity is dropped silently. Otherwise the queued task gets the application
        // context rather than the activity.
        if (activity != null) {
            postUnityLuaException(activity.getApplicationContext(), hashMap);
        }
    }

    /**
     * Entry point for game, Lua and ANR errors; the work runs on the pool. A digest of the content
     * decides the dedup key. Only the first event per digest is enriched, stored and uploaded;
     * later ones only raise repeatCount on the cached ActionInfo.
     */
    public void postUnityLuaException(final Context context, final ArrayMap<String, Object> gameMap) {
        if (context == null) {
            return;
        }
        if (gameMap == null) {
            LogUtils.showLogE(String.format("postUnityLuaException gameMap==null"));
            return;
        }
        fixedThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                String data = (String) gameMap.get(MeritActionParam.EVENT_DATA);
                // Empty data drops the event with no log. EVENT_DATA must be a String, or the cast
                // throws on the pool thread.
                if (TextUtils.isEmpty(data)) {
                    return;
                }

                // For example, 25,000 characters become the first 20,000. The map entry is
                // replaced too, so the stored and uploaded data match.
                if (data.length() > 20000) { //构造内容限制 20000 超过进行截断
                    data = data.substring(0, 20000);
                    gameMap.put(MeritActionParam.EVENT_DATA, data);
                }

                long errorTime = System.currentTimeMillis();
                String dateTime = TimeUtils.getTime(errorTime);
                // Captures the lines between a stack traceback: header and the next line that
                // starts with - stack. The lazy group takes only the first such block.
                Pattern pattern = Pattern.compile("stack traceback:\\s*\\n((?:.*\\n)*?)\\s*-\\s*stack"); //按traceback 的特征
                Matcher matcher = pattern.matcher(data);
                // Both version patterns use ^ without MULTILINE, so they match only when data
                // itself starts with version:. The line form takes at most 1025 characters after
                // the colon.
                Pattern versionLinePattern = Pattern.compile("^version:.[^\\n]{0,1024}");
                Matcher versionLineMatcher = versionLinePattern.matcher(data);

                // Keeps only digits and dots after version:. For example, version:1.4.2 build 7
                // yields 1.4.2, which becomes the package bean's game_version for later uploads.
                Pattern gameVersionPattern = Pattern.compile("^version:([\\d.]+)");//抓取game_version
                Matcher gameVersionMatcher = gameVersionPattern.matcher(data);

                // The digest input is the incoming id, then the name, then the first traceback
                // block or else the whole data. For example, id E1, name err and block a\nb\n hash
                // E1erra\nb\n, so extra text outside the traceback does not change the key.
                StringBuilder result = new StringBuilder();//内容源数据 md5
                try {
                    // id and name must be Strings. A failed cast jumps to the empty catch and
                    // leaves the later parts out of the digest input.
                    if (gameMap.containsKey(MeritActionParam.EVENT_ID)) { //自带的id 对md5计算也会有影响
                        result.append((String) gameMap.get(MeritActionParam.EVENT_ID));
                    }
                    if (gameMap.containsKey(MeritActionParam.EVENT_NAME)) { //自带的 lua_log_name 使用这个 md5计算也会有影响
                        result.append((String) gameMap.get(MeritActionParam.EVENT_NAME));
                    }

                    //游戏版本修改
                    if (gameVersionMatcher.find()) {//game_version
                        String versionid = gameVersionMatcher.group(1);
                        PackageBean.getInstance(context).game_version = versionid;
                    }

                } catch (Throwable e) {

                }

                if (matcher.find()) {//如果存在 traceback 部分，用其内容计算md5
                    result.append(matcher.group(1));
                } else {//反之使用全部内容
                    result.append(data);
                }
                String md5 = DeviceInfo.getMD5(result.toString(), false);
                // When present, the version line is passed to getLogcat for lua_log events in
                // place of the digest.
                String version = null;
                if (versionLineMatcher.find()) {
                    version = versionLineMatcher.group(0);
                }

                //根据当前 md5 值走频率控制
                if (meritPoolUtil == null) {
                    meritPoolUtil = new ActionSubmitter();
                }
                ActionInfo contentValues = new ActionInfo();
                // The cached ActionInfo is the same object filled and stored below, so later
                // repeats of this digest increment repeatCount on it.
                if (cacheIfAbsent(md5, contentValues)) {
                    //缓存中没有的才上传，其余在本地做+1统计
                    LogUtils.showLogI(String.format("不包含 md5 %s 执行上传 缓存队列大小10个使用了 %d", md5, meritPoolUtil.actionCache.getCurrentSize()));
                    // Any failure in this enrichment block is swallowed, and storage and upload
                    // proceed with whatever fields were set.
                    try {
                        //兼容未复制到的情况
                        if (!gameMap.containsKey(MeritActionParam.EVENT_TYPE)) {
                            // A missing type defaults to lua_log, which also selects the Unity
                            // logcat branch below.
                            gameMap.put(MeritActionParam.EVENT_TYPE, "lua_log");
                        }

                        // A missing name becomes event_name_miss, and a longer name is cut to 1000
                        // characters. A missing id then copies the final name, so a 1500-character
                        // name yields a 1000-character name and id.
                        if (!gameMap.containsKey(MeritActionParam.EVENT_NAME)) {
                            gameMap.put(MeritActionParam.EVENT_NAME, "event_name_miss");
                        } else {
                            String name = (String) gameMap.get(MeritActionParam.EVENT_NAME);
                            if (!TextUtils.isEmpty(name) && name.length() > 1000) {
                                gameMap.put(MeritActionParam.EVENT_NAME, name.substring(0, 1000));
                            }
                        }

                        if (!gameMap.containsKey(MeritActionParam.EVENT_ID)) {
                            gameMap.put(MeritActionParam.EVENT_ID, (String) gameMap.get(MeritActionParam.EVENT_NAME));
                        } else {
                            String eid = (String) gameMap.get(MeritActionParam.EVENT_ID);
                            if (!TextUtils.isEmpty(eid) && eid.length() > 1000) {
                                gameMap.put(MeritActionParam.EVENT_ID, eid.substring(0, 1000));
                            }
                        }

                        String userData = userDataJson();
                        if (userData != null) {
                            gameMap.put(MeritActionParam.EVENT_EXT1, userData);
                        }

                        //ext2
                        ArrayMap<String, String> map2 = DeviceInfo2.getAppMemory();
                        map2.put("error_time", String.valueOf(errorTime));
                        map2.put("error_date", dateTime);
                        // repeatCount is 1 in every uploaded EXT2. Later repeats only change the
                        // cached object, not this event.
                        map2.put("repeatCount", "1");
                        map2.put("launch_time", String.valueOf(TimeUtils.getDiffSeconds(MeritAction.getInstance().startAppTime, errorTime)));

                        if (!map2.isEmpty()) {
                            gameMap.put(MeritActionParam.EVENT_EXT2, GsonUtils.getGson().toJson(map2));
                        }

                        //ext3
                        ArrayMap<String, String> map3 = new ArrayMap<>();
                        // lua_log events call getLogcat with Unity, EVENT_LOGNUM (default 50, and
                        // it must be a String) and the version line or digest. Other types use
                        // empty, 210, empty, as Java crashes do.
                        if ("lua_log".equals((String) gameMap.get(MeritActionParam.EVENT_TYPE))) {

                            String logNum = "50";
                            if (gameMap.containsKey(MeritActionParam.EVENT_LOGNUM)) {
                                logNum = (String) gameMap.get(MeritActionParam.EVENT_LOGNUM);
                            }

                            map3.put("log_sys", DeviceInfo2.getLogcat("Unity", logNum, !TextUtils.isEmpty(version) ? version : md5, errorTime).toString());
                        } else {
                            map3.put("log_sys", DeviceInfo2.getLogcat("", "210", "", errorTime).toString());
                        }
                        gameMap.put(MeritActionParam.EVENT_EXT3, GsonUtils.getGson().toJson(map3));

                    } catch (Throwable e) {

                    }

                    //入库
                    try {
                        // These casts need String values. A failed cast or insert is swallowed and
                        // leaves TABLE_ID unset, and the upload still runs.
                        contentValues.eventId = (String) gameMap.get(MeritActionParam.EVENT_ID);
                        contentValues.eventName = (String) gameMap.get(MeritActionParam.EVENT_NAME);
                        contentValues.eventData = (String) gameMap.get(MeritActionParam.EVENT_DATA);
                        contentValues.eventType = (String) gameMap.get(MeritActionParam.EVENT_TYPE);
                        contentValues.time = errorTime;

                        try {
                            // Besides the type and EXT fields, ext carries any extra keys the
                            // caller put in gameMap, such as EVENT_LOGNUM.
                            ArrayMap<String, Object> extMap = new ArrayMap<>();
                            extMap.putAll(gameMap);
                            extMap.remove(MeritActionParam.NOTRY);
                            extMap.remove(MeritActionParam.EVENT_ID);
                            extMap.remove(MeritActionParam.EVENT_NAME);
                            extMap.remove(MeritActionParam.EVENT_DATA);
                            String ext = GsonUtils.getGson().toJson(extMap);
                            contentValues.ext = ext;
                            extMap.clear();
                        } catch (Exception e) {
                            LogUtils.showLogE("lua_error extmap onCrash " + e.getMessage());
                        }

                        // An id of 0 leaves out TABLE_ID, so a successful upload has no row to
                        // delete.
                        long id = ActionDatabase.getInstance(context).insert(contentValues);
                        if (id != 0) {
                            gameMap.put(MeritActionParam.TABLE_ID, String.valueOf(id));
                        }
                    } catch (Throwable e) {

                    }
                    //上报
                    LogUploader.submit(context, gameMap, new Callback() {
                        // Success deletes the stored row. On failure the row stays in the
                        // database.
                        @Override
                        public void onSuccess(JSONObject body) {
                            try {
                                if (gameMap.containsKey(MeritActionParam.TABLE_ID)) {
                                    //成功 删除数据库id 数据
                                    ActionDatabase.getInstance(context).delete(String.valueOf(gameMap.get(MeritActionParam.TABLE_ID)));
                                }
                            } catch (Exception e) {
                                LogUtils.showLogE("Submit Exception " + e.getMessage());
                            }
                        }

                        @Override
                        public void onFailed(int code, String result) {
                            try {
                                if (gameMap.containsKey(MeritActionParam.TABLE_ID)) {
                                }
                            } catch (Exception e) {
                                LogUtils.showLogE("Submit Exception " + e.getMessage());
                            }
                        }
                    });

                }else {
                    // A repeat of a cached digest is neither stored nor uploaded. Only repeatCount
                    // on the cached ActionInfo rises, under the same lock as cacheIfAbsent. If the
                    // cache no longer holds the digest, the repeat goes uncounted.
                    synchronized (MeritAction.this) {
                        ActionInfo value = (ActionInfo) meritPoolUtil.actionCache.get(md5);
                        if (value != null) {
                            value.repeatCount = value.repeatCount + 1;
                        }
                    }
                }
            }
        });
    }

}
