/*
 * Flow track named "purchase" whose id is built from the app key and the clock.
 */
package com.lanrato.riversdk.core.monitor.flow;

import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.sign.SignUtils;

public class PurchaseFlowTrack extends BaseFlowTrack<PurchaseInfo> {

  @Override
  protected void generateFlowId(PurchaseInfo purchaseInfo) {
    long time = System.currentTimeMillis();
    String appKey = SDKInformation.getInstance().getAppKey();
    // The id is the hash of the app key joined with the current millis, then "_" and the millis,
    // so millis 123456 gives hash(appKey + "123456") + "_123456"; purchaseInfo is not used.
    flowId = SignUtils.hash(appKey + time) + "_" + time;
  }

  @Override
  public String getFlowName() {
    return "purchase";
  }
}
