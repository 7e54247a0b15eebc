/*
 * Logs every analytics event, then rewrites the data of each per-target log in place before it is
 * sent on. Logs flagged both to skip common params and to append player data get user params.
 * AppsFlyer logs get public params merged in and their single entry turned into a JSON string. All
 * other logs get public params merged as a map, and intercept always returns false.
 */
package com.lanrato.riversdk.core.monitor.interceptor;

import com.lanrato.riversdk.analytics.AnalyticsEvent;
import com.lanrato.riversdk.analytics.AnalyticsRouter;
import com.lanrato.riversdk.analytics.SingleAnalyticsLog;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.monitor.analytics.AnalyticsProvider;
import com.lanrato.riversdk.core.monitor.utils.TrackEventUtil;
import com.lanrato.riversdk.event.EventInterceptor;
import com.lanrato.riversdk.event.FlowFlags;
import com.lanrato.riversdk.util.GsonProvider;

import java.util.Map;

public class SDKEventLogInterceptor implements EventInterceptor {

  /**
   * 添加公共参数
   */
  private void addAppsFlyerCommonProperties(SingleAnalyticsLog singleAnalyticsLog, int flags) {
    try {
      if (FlowFlags.isCommonSkipped(flags)) {
        return;
      }
      Map<String, Object> params = singleAnalyticsLog.getData();
      // Handles zero or one entry only: the first Map value is merged over the public params, with
      // its own keys winning, and stored back as JSON text under the same key, so {k: {a: 1}}
      // becomes {k: "{…,\"a\":1}"}.
      if (params.size() <= 1) {
        for (String key : params.keySet()) {
          Object source = params.get(key);
          if (!(source instanceof Map)) {
            continue;
          }
          Map<String, Object> newData = TrackEventUtil.getPublicParams();
          newData.putAll((Map<? extends String, ?>) source);
          String data = GsonProvider.getGson().toJson(newData);
          params.clear();
          params.put(key, data);
          // The break is needed because the map was cleared and refilled while its key set is
          // being iterated.
          break;
        }
      }else{
        LogHelper.e("RiverDataMonitor", "后台数据库接收appsflyer数据时，只接收map中第一条数据，请检查你的参数上报");
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * 添加玩家数据
   */
  private void eventAppendPlayerProperties(SingleAnalyticsLog singleAnalyticsLog, int flags) {
    try {
      if(!AnalyticsRouter.matches(AnalyticsProvider.APPSFLYER, singleAnalyticsLog)){
        return;
      }

      Map<String, Object> params = singleAnalyticsLog.getData();

      // Only single-entry data is changed: user params are added into the same map, and the whole
      // map, original entry included, is serialized under the original key.
      if (params.size() == 1){
        for (String key : params.keySet()) {
          TrackEventUtil.addUserParams(params);
          String data = GsonProvider.getGson().toJson(params);
          params.clear();
          params.put(key, data);
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * 打印日志
   * @param analyticsEvent
   */
  private void printEventInfo(AnalyticsEvent analyticsEvent) {
    for (SingleAnalyticsLog singleAnalyticsLog : analyticsEvent.getLogs()) {
      StringBuilder sb = new StringBuilder("analyticsTarget=")
          .append(singleAnalyticsLog.getAnalyticsTarget().getName())
          .append(", flag=")
          .append(analyticsEvent.getFlags())
          .append(", eventName=")
          .append(analyticsEvent.getEventName())
          .append(", raw data=")
          .append(singleAnalyticsLog.getData().toString());
      LogHelper.i("SDKEventInterceptor", sb.toString());
    }
  }

  @Override
  public boolean intercept(AnalyticsEvent analyticsEvent) {
    printEventInfo(analyticsEvent);
    for (SingleAnalyticsLog singleAnalyticsLog : analyticsEvent.getLogs()) {
      // Player append needs both flags, and this path changes only AppsFlyer logs, so logs for
      // other targets keep their data untouched.
      if (FlowFlags.isCommonSkipped(analyticsEvent.getFlags()) && FlowFlags.isPlayerAppend(analyticsEvent.getFlags())) {
        eventAppendPlayerProperties(singleAnalyticsLog, analyticsEvent.getFlags());
      } else if(AnalyticsRouter.matches(AnalyticsProvider.APPSFLYER, singleAnalyticsLog)){
        addAppsFlyerCommonProperties(singleAnalyticsLog, analyticsEvent.getFlags());
      } else {
        // Public params go in first, so the log's own values win on duplicate keys.
        Map<String, Object> newData = TrackEventUtil.getPublicParams();
        newData.putAll(singleAnalyticsLog.getData());
        singleAnalyticsLog.setData(newData);
      }
    }

    return false;
  }
}
