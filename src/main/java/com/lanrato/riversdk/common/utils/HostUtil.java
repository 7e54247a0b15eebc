/*
 * Sorts host strings into IP addresses and label-based host names with two regexes, and reports
 * whether the active network is connected.
 */
package com.lanrato.riversdk.common.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.regex.Pattern;

/**
 * Host name checks.
 */
public class HostUtil {
    private static final Pattern IPV4 = Pattern.compile("^(\\d{1,3})(\\.\\d{1,3}){3}$");
    /**
     * Each label starts and ends with a letter or digit and may hold hyphens inside. "a-b.example"
     * matches and "-a.com" does not.
     */
    private static final Pattern HOST = Pattern.compile("^[A-Za-z0-9]([A-Za-z0-9-]*[A-Za-z0-9])?(\\.[A-Za-z0-9]([A-Za-z0-9-]*[A-Za-z0-9])?)*$");

    public static boolean isIpAddress(String host) {
        if (host == null) {
            return false;
        }
        // Any string with a colon and no dot counts as an address, which covers IPv6 forms such as
        // "::1".
        return IPV4.matcher(host).matches() || (host.contains(":") && !host.contains("."));
    }

    /**
     * A host name made of labels, not an IP address.
     */
    public static boolean isValidHost(String host) {
        return host != null && !isIpAddress(host) && HOST.matcher(host).matches();
    }

    public static boolean isNetworkAvailable(Context context) {
        // A missing connectivity service or no active network gives false.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
