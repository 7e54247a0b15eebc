/*
 * Decides whether a tracking request URL must be blocked and returns true to block it. Allowed
 * hosts, allowed paths and blocked paths live in static sets shared by every instance, and the add
 * methods only ever grow them. A URL passes only when its host's first label or its path is
 * allowed and its path is not blocked. Empty, unparsable or unlisted URLs are blocked.
 */
package com.lanrato.riversdk.core.monitor.interceptor;

import android.net.Uri;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.HostUtil;
import com.lanrato.riversdk.util.StringUtils;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * SDK track请求白名单拦截器
 */
public class SDKTrackNetWorkInterceptor implements TrackNetworkInterceptor {
  private static final String TAG = "SDKTrackNetWorkInterceptor";
  /**
   * Entries are compared with the host's first dot-separated label only, not the full host name.
   */
  private static final Set<String> REPORT_URL_ALLOW_HOST_LIST = new HashSet<>();
  private static final Set<String> REPORT_URL_ALLOW_PATH_LIST = new HashSet<>();
  private static final Set<String> REPORT_URL_BLOCK_PATH_LIST = new HashSet<>();

  /**
   * Null or empty lists are ignored.
   */
  public static void addAllowHosts(List<String> hosts){
    if(hosts != null && !hosts.isEmpty()){
      REPORT_URL_ALLOW_HOST_LIST.addAll(hosts);
    }
  }

  public static void addAllowPaths(List<String> paths){
    LogHelper.d(TAG, "addAllowPaths paths = " + paths);
    if(paths != null && !paths.isEmpty()){
      REPORT_URL_ALLOW_PATH_LIST.addAll(paths);
    }
  }

  public static void addBlockPaths(List<String> paths){
    LogHelper.d(TAG, "addBlockPaths paths = " + paths);
    if(paths != null && !paths.isEmpty()){
      REPORT_URL_BLOCK_PATH_LIST.addAll(paths);
    }
  }

  private boolean isInBlockList(String host, String path) {
    if (REPORT_URL_BLOCK_PATH_LIST.isEmpty()) {
      return false;
    }

    // Paths match exactly, with no prefix or pattern matching.
    if(REPORT_URL_BLOCK_PATH_LIST.contains(path)){
      return true;
    }

    return false;
  }

  private boolean isInWhiteList(String host, String path) {
    if (REPORT_URL_ALLOW_HOST_LIST.isEmpty() && REPORT_URL_ALLOW_PATH_LIST.isEmpty()) {
      // With both allow sets empty nothing is allowed, so every URL is blocked until hosts or
      // paths are added.
      return false;
    }

    if(REPORT_URL_ALLOW_HOST_LIST.contains(host) || REPORT_URL_ALLOW_PATH_LIST.contains(path)){
      return true;
    }

    return false;
  }

  @Override
  public boolean intercept(String url, String host) {
    boolean interceptedFlag = true;
    if (StringUtils.isEmpty(url)) {
      LogHelper.w(TAG, "intercept url is empty");
      return true;
    }

    boolean isAllow = false;
    try {
      Uri uri = Uri.parse(url);
      String path = uri.getPath();
      String tempHost = uri.getHost();
      // the passed-in host is only kept when the url's own host passes the HostUtil check
      if (tempHost == null || !HostUtil.isValidHost(tempHost)) {
        host = tempHost;
      }

      // Reduces the host to its first label, so "a.b.c" is checked as "a"; a null host stays null
      // and matches no host entry.
      if (host != null && host.contains(".")) {
        String[] split = host.split("\\.");
        host = split[0];
      }

      isAllow = isInWhiteList(host, path) && !isInBlockList(host, path);
      if (!isAllow) {
        LogHelper.w(TAG, "url intercept！url = " + url);
      }
    } catch (Exception e) {
      LogHelper.e(TAG, "intercept error:" + e.getMessage());
      return interceptedFlag;
    }

    return !isAllow;
  }
}
