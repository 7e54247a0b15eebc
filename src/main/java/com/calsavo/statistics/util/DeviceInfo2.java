/*
 * Collects diagnostic data: system and app memory from /proc/meminfo and Debug, recent logcat
 * lines, a manufacturer check, and Android system properties read by reflection. getLogcat keeps
 * its last capture in two shared static fields guarded by the class lock. A repeat request with
 * the same error message and line count is therefore answered from memory instead of running
 * logcat again.
 */
package com.calsavo.statistics.util;

import android.os.Build;
import android.os.Debug;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public final class DeviceInfo2 {

    /**
     * Holds errMsg + logNum of the last capture. It is nulled before a new capture fills
     * lastLogList and set only after the capture completes, so a capture that threw is never
     * served from the cache.
     */
    public static volatile String lastLogKey;
    /**
     * Lines of that capture; the same list is cleared and refilled rather than replaced.
     */
    public static volatile ArrayList lastLogList;

    /**
     * Returns the strings mem_total, mem_avail and mem_app in MB with two decimals, formatted with
     * Locale.US so the decimal mark is always a dot. The kB figures are divided by 1024, so
     * MemTotal 3900000 gives "3808.59". If reading or parsing throws, the map keeps only the keys
     * put before the failure, which may be none.
     */
    public static ArrayMap getAppMemory() {
        long mem_total = 0; // 总内存
        long mem_free = 0; // 剩余内存
        long mem_buffers = 0;//buffers
        long mem_cached = 0;//cached
        long mem_available = 0;//MemAvailable为系统可以分配给新进程的内存

        ArrayMap<String, Object> arrayMap = new ArrayMap<>();
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream("/proc/meminfo")), 1000);
            String tmpLine = null;
            // The loop stops at MemAvailable. The fallback fields that follow it are only needed
            // when MemAvailable is missing, and then the loop reads to the end.
            while ((tmpLine = reader.readLine()) != null) {
                if (tmpLine.startsWith("MemTotal:")) {
                    // Splitting on whitespace puts the number in the second token, so "MemTotal:
                    // 3900000 kB" gives 3900000.
                    String memTotal = tmpLine.split("\\s+")[1].toLowerCase().replace("kb", "").trim();
                    mem_total = Long.parseLong(memTotal);
                } else if (tmpLine.startsWith("MemAvailable:")) {
                    String memAvailabel = tmpLine.split("\\s+")[1].toLowerCase().replace("kb", "").trim();
                    mem_available = Long.parseLong(memAvailabel);
                    break;
                } else if (tmpLine.startsWith("MemFree:")) {
                    String memFree = tmpLine.split("\\s+")[1].toLowerCase().replace("kb", "").trim();
                    mem_free = Long.parseLong(memFree);
                } else if (tmpLine.startsWith("Buffers:")) {
                    String memBuffers = tmpLine.split("\\s+")[1].toLowerCase().replace("kb", "").trim();
                    mem_buffers = Long.parseLong(memBuffers);
                } else if (tmpLine.startsWith("Cached:")) {
                    String memCached = tmpLine.split("\\s+")[1].toLowerCase().replace("kb", "").trim();
                    mem_cached = Long.parseLong(memCached);
                }
            }
            reader.close();

            double mem_total_mb = 0;
            if (mem_total > 0)
                mem_total_mb = mem_total / 1024.0;

            arrayMap.put("mem_total", String.format(Locale.US, "%.2f", mem_total_mb));

            double mem_avail_mb = 0;
            if (mem_available > 0) {//优先按照可分配内存计算 大于0否则按mem_free + +mem_buffers + mem_cached计算
                mem_avail_mb = mem_available;
            } else {
                mem_avail_mb = mem_free + mem_buffers + mem_cached;
            }
            // Both branches hold kB, so one division gives MB for either one.
            mem_avail_mb = mem_avail_mb / 1024.0;
            arrayMap.put("mem_avail", String.format(Locale.US, "%.2f", mem_avail_mb));

            long app_memory = 0;
            Debug.MemoryInfo mi = new Debug.MemoryInfo();
            Debug.getMemoryInfo(mi);
            // getTotalPss reports kB, and a non-positive value is stored as 0.
            app_memory = mi != null && mi.getTotalPss() > 0 ? mi.getTotalPss() : 0;

            double app_total_mb = 0;
            if (app_memory > 0)
                app_total_mb = app_memory / 1024.0;

            arrayMap.put("mem_app", String.format(Locale.US, "%.2f", app_total_mb));
        } catch (Throwable e) {

        }

        return arrayMap;
    }

    /**
     * Returns up to logNum recent logcat lines, each trimmed, cut to 1000 characters plus a
     * marker, and joined by newlines. With a non-empty packName the call holds the class lock,
     * logcat is filtered with -s packName, and a repeated key returns the cached lines after a
     * line saying the log is cached. There a non-numeric logNum falls back to 50. Without packName
     * nothing is cached.
     */
    public static StringBuilder getLogcat(String packName, final String logNum, String errMsg, long currentTime) {  //package name is filter logcat contains package label
        StringBuilder log = new StringBuilder();
        Process mLogcatProc = null;
        BufferedReader reader = null;
        try {
            if (!TextUtils.isEmpty(packName)) {
                synchronized (DeviceInfo2.class) {
                    // The key ignores packName and currentTime, so a later call for the same error
                    // and line count gets the earlier lines.
                    String key = errMsg + logNum;
                    if (key.equals(lastLogKey)) {
                        if (lastLogList != null) {
                            log.append("当前为缓存日志").append("\n");
                            for (int i = 0; i < lastLogList.size(); i++) {
                                log.append(lastLogList.get(i)).append("\n");
                            }
                        }
                        return log;
                    } else {
                        int maxLine = 50;
                        try {
                            maxLine = Integer.parseInt(logNum);
                        } catch (Exception e) {
                        }
                        SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm:ss.SSS");
                        // logcat -t with a time prints entries since that time, here 4 s before
                        // currentTime: 10:00:05.000 gives 10:00:01.000. The pattern has no year
                        // and uses the default time zone.
                        String time_str = sdf.format(currentTime - 4 * 1000);
                        String[] cmds_ = null;
                        if (TextUtils.isEmpty(packName)) {
                            cmds_ = new String[]{"logcat", "-t", time_str, "-v", "threadtime"};
                        } else {
                            cmds_ = new String[]{"logcat", "-t", time_str, "-v", "threadtime", "-s", packName};
                        }
                        mLogcatProc = Runtime.getRuntime().exec(cmds_);

                        reader = new BufferedReader(new InputStreamReader(mLogcatProc.getInputStream()));
                        String line = null;

                        lastLogKey = null;
                        if (lastLogList == null) {
                            lastLogList = new ArrayList<>();
                        } else {
                            lastLogList.clear();
                        }
                        while ((line = reader.readLine()) != null) {
                            if (line.length() > 1000) {
                                line = line.substring(0, 1000) + "... [TRUNCATED]";
                            }
                            if (lastLogList.size() >= maxLine) {
                                lastLogList.remove(0);
                            }
                            lastLogList.add(line.trim());
                        }
                        for (int i = 0; i < lastLogList.size(); i++) {
                            log.append(lastLogList.get(i)).append("\n");
                        }
                        lastLogKey = key;
                        reader.close();
                        mLogcatProc.destroy();

                        return log;
                    }
                }
            } else {

                // A non-numeric logNum throws NumberFormatException, and a negative count makes
                // the ArrayList constructor throw. Both are caught below and leave the result
                // empty.
                int maxLine = Integer.parseInt(logNum);
                ArrayList arrayList = new ArrayList(maxLine);

                SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm:ss.SSS");
                // This path looks back 2 s rather than 4 s.
                String time_str = sdf.format(currentTime - 2 * 1000);
                String[] cmds_ = null;
                if (TextUtils.isEmpty(packName)) {
                    cmds_ = new String[]{"logcat", "-t", time_str, "-v", "threadtime"};
                } else {
                    cmds_ = new String[]{"logcat", "-t", time_str, "-v", "threadtime", "-s", packName};
                }

                mLogcatProc = Runtime.getRuntime().exec(cmds_);

                reader = new BufferedReader(new InputStreamReader(mLogcatProc.getInputStream()));
                String line = null;
                // keep only the last maxLine lines
                while ((line = reader.readLine()) != null) {
                    if (line.length() > 1000) {
                        line = line.substring(0, 1000) + "... [TRUNCATED]";
                    }
                    if (arrayList.size() >= maxLine) {
                        arrayList.remove(0);
                    }
                    arrayList.add(line.trim());
                }

                for (int i = 0; i < arrayList.size(); i++) {
                    log.append(arrayList.get(i)).append("\n");
                }

                reader.close();
                mLogcatProc.destroy();
            }
        } catch (Throwable igone) {
            LogUtils.showLogE("getLogcat " + igone.getMessage());
        }
        return log;
    }

    /**
     * Returns true when MANUFACTURER upper-cased is HONOR or BRAND equals it ignoring case, and
     * logs the manufacturer on every call. If either field is null the call throws and false is
     * returned.
     */
    public static boolean isHonor() {
        try {
            String manufacturer = Build.MANUFACTURER;
            Log.i("SystemUtils", "Build.MANUFACTURER:" + manufacturer);
            if (manufacturer.toUpperCase().equals("HONOR") || Build.BRAND.equalsIgnoreCase("HONOR")) {
                return true;
            } else {
                return false;
            }
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * Calls the static android.os.SystemProperties.get(key, def) by reflection, so the class
     * passed as receiver is ignored. Any reflection failure returns "", not def, and a null result
     * also becomes "".
     */
    public static String sysProperty(String property, String def) {
        String r = null;
        try {
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method get = clazz.getMethod("get", String.class, String.class);
            r = (String) get.invoke(clazz, property, def);
        } catch (Exception ex) {

        }
        return r == null ? "" : r;
    }
}
