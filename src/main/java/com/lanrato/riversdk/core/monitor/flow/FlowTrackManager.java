/*
 * Keeps at most one flow track per flow name in a static map and reuses a registered track until
 * it is removed. getOrCreatePurchaseFlowId lazily creates, starts and registers the purchase
 * track, then returns its id.
 */
package com.lanrato.riversdk.core.monitor.flow;

import java.util.HashMap;
import java.util.Map;

public class FlowTrackManager {
  private static final Map<String, FlowTrack> flowTrackMap = new HashMap<>();

  public static FlowTrack getFlowTrack(String key){
    return flowTrackMap.get(key);
  }

  public static String getOrCreatePurchaseFlowId() {
    FlowTrack flowTrack = getFlowTrack("purchase");
    // The lookup key must match PurchaseFlowTrack.getFlowName(), because setFlowTrack stores each
    // track under that name.
    if (flowTrack == null) {
      PurchaseFlowTrack purchaseFlowTrack = new PurchaseFlowTrack();
      flowTrack = purchaseFlowTrack;
      purchaseFlowTrack.startFlow(null);
      setFlowTrack(flowTrack);
    }
    return flowTrack.getFlowId();
  }

  public static void removeFlowTrack(String key){
    if (flowTrackMap.containsKey(key)) {
      flowTrackMap.remove(key);
    }
  }

  public static void setFlowTrack(FlowTrack flowTrack){
    if (flowTrack != null) {
      flowTrackMap.put(flowTrack.getFlowName(), flowTrack);
    }
  }
}
