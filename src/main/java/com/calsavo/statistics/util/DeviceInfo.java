/*
 * Gathers device attributes for statistics reports and derives a persistent device id. Several
 * getters read a value cached in PrefsHelper first and store what they compute, so later calls
 * reuse it. getUUID combines the normalized Android id, the gpid or the MAC with a pseudo id built
 * from build fields, hashes this with MD5 and caches the result. When none of these sources exists
 * it hashes a random id instead.
 */
package com.calsavo.statistics.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.calsavo.statistics.bean.TempData;

import java.security.MessageDigest;
import java.util.Locale;
import java.util.UUID;

public class DeviceInfo {


    /**
     * Returns the stored value, but blank or whitespace-only values and the literal placeholders
     * below, including "null" and "unknown" in any case, all come back empty.
     */
    public static String getRealGpid(Context context) {
        String gpid = PrefsHelper.getString(context, TempData.K_REAL_GPID, "");
        if (TextUtils.isEmpty(gpid) || TextUtils.isEmpty(gpid.trim())
                || "00000000-0000-0000-0000-000000000000".equals(gpid)
                || "null".equals(gpid.toLowerCase())
                || "unknown".equals(gpid.toLowerCase())) {
            gpid = "";
        }
        return gpid;
    }

    /**
     * Applies the same normalization to a value the caller already holds; the empty check comes
     * first, so a null input never reaches toLowerCase.
     */
    public static String getAndroidId(String andrd) {
        String result = andrd;
        if (TextUtils.isEmpty(andrd)
                || "0000000000000000".equals(andrd)
                || "null".equals(andrd.toLowerCase())
                || "unknown".equals(andrd.toLowerCase())
                || TextUtils.isEmpty(andrd.trim())) {
            result = "";
        }
        return result;
    }

    public static String getArch() {
        String arch;
        try {
            // String.valueOf turns a missing property into the text "null"; a thrown error yields
            // "fail".
            arch = String.valueOf(System.getProperty("os.arch"));
        } catch (Throwable e) {
            arch = "fail";
            e.printStackTrace();
        }
        return arch;
    }

    public static String getMacAddress(Context context) {
        // Only reads the stored MAC; when none is stored it writes an empty value back and returns
        // it, so this method never produces a MAC itself.
        String macAdress = PrefsHelper.getString(context, TempData.kEYU_REALMAC, "");
        if (TextUtils.isEmpty(macAdress)) {
            macAdress = "";
            PrefsHelper.putString(context, TempData.kEYU_REALMAC, macAdress);
        }
        return macAdress;
    }

    public static String getModel() {
        // Removes all whitespace, e.g. "Model X 2" becomes "ModelX2"; a null model gives an empty
        // string.
        return android.os.Build.MODEL != null ? android.os.Build.MODEL.trim().replaceAll("\\s*", "") : "";
    }

    public static String getNetworkInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo netWorkInfo = cm.getActiveNetworkInfo();
            // Only an active, available connection is classified; no network or an unavailable one
            // gives "UNKNOWN".
            if (netWorkInfo != null && netWorkInfo.isAvailable()) {
                // Connection types other than Wi-Fi and mobile fall through to "UNKNOWN".
                if (netWorkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    return "WIFI";
                } else if (netWorkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                    switch (netWorkInfo.getSubtype()) {
                        case TelephonyManager.NETWORK_TYPE_1xRTT:
                        case TelephonyManager.NETWORK_TYPE_CDMA:
                        case TelephonyManager.NETWORK_TYPE_EDGE:
                        case TelephonyManager.NETWORK_TYPE_GSM:
                        case TelephonyManager.NETWORK_TYPE_IDEN:
                        case TelephonyManager.NETWORK_TYPE_GPRS:
                            return "2G";
                        case TelephonyManager.NETWORK_TYPE_EVDO_0:
                        case TelephonyManager.NETWORK_TYPE_EVDO_A:
                        case TelephonyManager.NETWORK_TYPE_HSDPA:
                        case TelephonyManager.NETWORK_TYPE_HSPA:
                        case TelephonyManager.NETWORK_TYPE_HSPAP:
                        case TelephonyManager.NETWORK_TYPE_HSUPA:
                        case TelephonyManager.NETWORK_TYPE_UMTS:
                        case TelephonyManager.NETWORK_TYPE_EVDO_B:
                        case TelephonyManager.NETWORK_TYPE_EHRPD:
                        case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                            return "3G";
                        case TelephonyManager.NETWORK_TYPE_LTE:
                        case TelephonyManager.NETWORK_TYPE_IWLAN:
                            return "4G";
                        case TelephonyManager.NETWORK_TYPE_NR:
                            return "5G";
                        default:
                            // Unlisted subtypes are matched by their reported name, so a modem
                            // reporting WCDMA still counts as 3G.
                            String subTypeName = netWorkInfo.getSubtypeName();
                            if (subTypeName.equalsIgnoreCase("TD-SCDMA") || subTypeName.equalsIgnoreCase("WCDMA")
                                    || subTypeName.equalsIgnoreCase("CDMA2000")) {
                                return "3G";
                            } else {
                                return "UNKNOWN";
                            }
                    }
                }
            }
        }
        return "UNKNOWN";
    }

    public static String getRealAndroidId(Context context) {
        String androidId = PrefsHelper.getString(context, TempData.kEYU_REALANDROIDID, "");
        // An empty cache triggers a fresh read from Settings.Secure; because an empty result is
        // stored too, a device without an id is read again on each call.
        if (TextUtils.isEmpty(androidId)) {
            try {
                // this android_id value is treated as missing
                String riskAndroidId = "9774d56d682e549c";

                @SuppressLint("HardwareIds")
                String id = Settings.Secure.getString(context.getContentResolver(),
                        Settings.Secure.ANDROID_ID);
                if (riskAndroidId.equals(id)) {
                    id = "";
                } else {
                    id = (id == null ? "" : id);
                }
                androidId = id;
            } catch (Throwable t) {
                // ignored
            }
            if (TextUtils.isEmpty(androidId)) {
                androidId = "";
            }
            PrefsHelper.putString(context, TempData.kEYU_REALANDROIDID, androidId);
        }
        return androidId;
    }

    /**
     * 获取rom信息
     */
    public static String getRom() {
        // Vendor properties are checked in a fixed order, each defaulting to empty, and the first
        // non-empty one decides the prefix, so a device exposing several keys gets the earliest
        // match.
        StringBuffer rom = new StringBuffer();
        try {
            if (!TextUtils.isEmpty(DeviceInfo2.sysProperty("ro.miui.ui.version.name", ""))) {//小米
                rom.append("XiaoMi/MIUI/").append(DeviceInfo2.sysProperty("ro.miui.ui.version.name", ""));
            } else if (!TextUtils.isEmpty(DeviceInfo2.sysProperty("ro.build.version.emui", ""))) {//华为
                rom.append("HuaWei/EMOTION/").append(DeviceInfo2.sysProperty("ro.build.version.emui", ""));
            } else if (!TextUtils.isEmpty(DeviceInfo2.sysProperty("ro.lenovo.series", ""))) {//联想
                // Detection uses the series key, but the appended version comes from the
                // incremental build number.
                rom.append("Lenovo/VIBE/").append(DeviceInfo2.sysProperty("ro.build.version.incremental", ""));
            } else if (!TextUtils.isEmpty(DeviceInfo2.sysProperty("ro.build.nubia.rom.name", ""))) {//中兴
                rom.append("Zte/NUBIA/").append(DeviceInfo2.sysProperty("ro.build.nubia.rom.name", ""))
                        .append("_").append(DeviceInfo2.sysProperty("ro.build.nubia.rom.code", ""));
            } else if (!TextUtils.isEmpty(DeviceInfo2.sysProperty("ro.meizu.product.model", ""))) {//魅族
                rom.append("Meizu/FLYME/").append(DeviceInfo2.sysProperty("ro.build.display.id", ""));
            } else if (!TextUtils.isEmpty(DeviceInfo2.sysProperty("ro.build.version.opporom", ""))) {//oppo
                rom.append("oppo/COLOROS/").append(DeviceInfo2.sysProperty("ro.build.version.opporom", ""));
            } else if (!TextUtils.isEmpty(DeviceInfo2.sysProperty("ro.vivo.os.build.display.id", ""))) {//vivo
                rom.append("vivo/FUNTOUCH/").append(DeviceInfo2.sysProperty("ro.vivo.os.build.display.id", ""));
            } else if (!TextUtils.isEmpty(DeviceInfo2.sysProperty("ro.aa.romver", ""))) {//htc
                rom.append("htc/").append(DeviceInfo2.sysProperty("ro.aa.romver", "")).append("/")
                        .append(DeviceInfo2.sysProperty("ro.build.description", ""));
            } else if (!TextUtils.isEmpty(DeviceInfo2.sysProperty("ro.lewa.version", ""))) {// tcl
                rom.append("tcl/").append(DeviceInfo2.sysProperty("ro.lewa.version", "")).append("/")
                        .append(DeviceInfo2.sysProperty("ro.build.display.id", ""));
            } else if (!TextUtils.isEmpty(DeviceInfo2.sysProperty("ro.lewa.version", ""))) {//金立
                rom.append("amigo/").append(DeviceInfo2.sysProperty("ro.lewa.version", "")).append("/")
                        .append(DeviceInfo2.sysProperty("ro.build.display.id", ""));
            } else if (!TextUtils.isEmpty(DeviceInfo2.sysProperty("ro.build.tyd.kbstyle_version", ""))) {//酷比
                rom.append("dido/").append(DeviceInfo2.sysProperty("ro.build.tyd.kbstyle_version", ""));
            } else {
                // With no vendor key set, DeviceInfo2.isHonor picks its own prefix; otherwise the
                // build fingerprint and rom id are joined with a slash, leaving a trailing slash
                // when the rom id is empty.
                if (DeviceInfo2.isHonor()) {//荣耀
                    rom.append("HONOR/").append(DeviceInfo2.sysProperty("ro.build.rom.id", ""));
                } else {
                    rom.append(DeviceInfo2.sysProperty("ro.build.fingerprint", "")).append("/")
                            .append(DeviceInfo2.sysProperty("ro.build.rom.id", ""));
                }
            }
            return rom.toString();
        } catch (Throwable e) {
            // Any failure while checking the properties gives an empty string.
            return "";
        }
    }
    /**
     * 语言代码
     */
    public static String getSystemLanguage() {
        String language;
        try {
            // The language code is upper-cased before comparison, so "zh" is checked as "ZH".
            language = Locale.getDefault().getLanguage().toUpperCase();
            if ("ZH".equals(language)) {
                // Chinese is split by the full locale: zh_CN gives "CN", any other zh_ region such
                // as zh_TW gives "TCN", and a bare "zh" stays "ZH".
                String temp = Locale.getDefault().toString();
                if (temp.startsWith("zh_CN")) {
                    language = "CN";// 简体中文
                } else if (temp.startsWith("zh_")) {
                    language = "TCN";// 繁体中文
                }
            } else if("IN".equals(language)){
                // Java reports Indonesian with the legacy code "in", which is reported here as
                // "ID".
                language = "ID";
            } else if (!"DE".equals(language) &&
                    !"EN".equals(language) &&
                    !"FR".equals(language) &&
                    !"IT".equals(language) &&
                    !"PL".equals(language) &&
                    !"HI".equals(language) &&
                    !"PT".equals(language) &&
                    !"TH".equals(language) &&
                    !"TR".equals(language) &&
                    !"JA".equals(language) &&
                    !"KO".equals(language) &&
                    !"RU".equals(language)) {
                // Languages outside the supported list fall back to "EN", e.g. Spanish "es"
                // becomes "EN".
                language = "EN";
            }
        } catch (Throwable t) {
            // A failure while reading the locale also yields "EN".
            language = "EN";
        }
        return language;
    }

    /**
     * 返回唯一标识：android_id、gpid 或 mac 加上替代id 的 MD5，都没有时用随机生成的id，结果缓存在本地
     */
    public static String getUUID(Context context) {
        // A stored id is returned as it is, so the id is computed once and reused until the
        // preference is cleared.
        String tempId = PrefsHelper.getString(context, TempData.K_DeviceId, "");
        if (!"".equals(tempId))
            return tempId;
        // This flag only chooses the case of the hex hash: lowercase when set, uppercase
        // otherwise.
        boolean isMdid = ConfigReader.getControl(context);
        String realAndroidid = getRealAndroidId(context);
        // Placeholder Android ids become empty here, so they fall through to the next source.
        realAndroidid = getAndroidId(realAndroidid);


        String mac = getMacAddress(context);
        StringBuffer mKeyContent = new StringBuffer();
        // Sources are tried in the order Android id, gpid, MAC; the first non-empty one is
        // combined with the pseudo id.
        if (!TextUtils.isEmpty(realAndroidid)) {
            mKeyContent.append(realAndroidid);
            mKeyContent.append(getUniquePsuedoID(isMdid));
        } else {
            String gp = getRealGpid(context);
            if (!TextUtils.isEmpty(gp)) {
                mKeyContent.append(gp);
                mKeyContent.append(getUniquePsuedoID(isMdid));
            } else if (!TextUtils.isEmpty(mac)) {
                mKeyContent.append(mac);
                mKeyContent.append(getUniquePsuedoID(isMdid));
            } else {
                // With no source, a random id is hashed, so the result stays stable only because
                // it is cached below.
                mKeyContent.append(generateFallbackId());

            }
        }
        if (isMdid) {
            // Either branch gives a 32-character hex MD5 string, or an empty one if hashing fails.
            tempId = getMD5(mKeyContent.toString(), false);
        } else {
            tempId = getMD5(mKeyContent.toString(), true);
        }
        PrefsHelper.putString(context, TempData.K_DeviceId, tempId);
        return tempId;
    }

    /**
     * 获取替代id
     */
    public static String getUniquePsuedoID(boolean isMdid) {
        // "35" is followed by nine digits, each the length of a build field modulo 10; e.g. a
        // six-character brand adds 6 and a twelve-character model adds 2. Devices whose fields
        // have equal lengths get the same string.
        String serial = "35" +
                Build.BOARD.length() % 10 +
                Build.BRAND.length() % 10 +
                Build.CPU_ABI.length() % 10 +
                Build.DEVICE.length() % 10 +
                Build.MANUFACTURER.length() % 10 +
                Build.MODEL.length() % 10 +
                Build.PRODUCT.length() % 10 +
                Build.TAGS.length() % 10 +
                Build.TYPE.length() % 10;
        String serialId = null;
        try {
            // The string's int hash, widened to long, fills the most significant bits and a fixed
            // constant fills the least significant bits, so equal serials always give the same
            // UUID.
            serialId = new UUID(serial.hashCode(), -905839116).toString();
        } catch (Exception e) {
            serialId = new UUID(serial.hashCode(), -905839116).toString();
        }
        return serialId;
    }

    /**
     * 把byte[]转成16进制String
     */
    public static String bytesToHex(byte[] bytes, boolean upperCase) {


        StringBuffer md5str = new StringBuffer();
        //把数组每一字节换成16进制连成md5字符串
        int digital;
        for (int i = 0; i < bytes.length; i++) {
            // Java bytes are signed, so -1 becomes 255 and is written "ff"; values under 16 get a
            // leading zero, e.g. 10 gives "0a".
            digital = bytes[i];

            if (digital < 0) {
                digital += 256;
            }
            if (digital < 16) {
                md5str.append("0");
            }
            md5str.append(Integer.toHexString(digital));
        }

        if (upperCase) {
            return md5str.toString().toUpperCase();
        } else {
            return md5str.toString().toLowerCase();
        }
    }

    /**
     * 返回一个16进制表示的字符串MD5，16进制表示的字符串格式如：0a35d96008f49f098638cf92cee43637
     */
    public static String getMD5(String target, boolean upperCase) {
        // Stays empty if hashing throws, e.g. for a null target.
        String ret = "";
        try {
            MessageDigest algorithm = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset; the 16-byte digest becomes 32 hex
            // characters.
            byte[] bytes = algorithm.digest(target.getBytes());
            ret = bytesToHex(bytes, upperCase);
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return ret;

    }

    /**
     * 生成一个伪唯一id值
     */
    public static String generateFallbackId() {
        StringBuffer sb = new StringBuffer();
        UUID uuid = UUID.randomUUID();
        // Joins the whitespace-free model, the 32 hex digits of a random UUID and the current time
        // in milliseconds, so repeated calls differ.
        sb.append(getModel()).append(uuid.toString().replace("-", "")).append(System.currentTimeMillis());
        return sb.toString();
    }

    public static String getUserAgent(Context context) {
        String userAgent = "";
        return userAgent;
    }

}
