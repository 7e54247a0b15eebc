/*
 * Declares the tracking hooks the SDK calls around its functions: requests and callbacks for
 * login, bind and purchase, plus server, character, game-stat, achievement, share, invite,
 * user-center, init, login-cache and privacy events. Several hooks have overloads that add a
 * params map, or private params as a String or a Map.
 */
package com.lanrato.riversdk.core.monitor.handler;

import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.share.SocialType;
import com.lanrato.riversdk.preference.RoleData;

import java.util.Map;

public interface ISDKFuncEventHandler {

    void trackCallLogin(String loginPlatform);

    void trackCallBind(String bindPlatform);

    void trackCallPurchase(PurchaseInfo purchaseInfo);

    /**
     * Deprecated String form; a Map-based trackLoginCallback overload is also declared.
     */
    @Deprecated
    void trackLoginCallback(String loginPlatform);

    void trackBindCallback(String bindPlatform);

    void trackConcretePurchase(PurchaseInfo info, String purchaseType);

    void trackAddServer(RoleData roleData);

    void trackGameStats(String statAreaId, String statAreaType, String statIndexId, Integer statIntegerEventValue, String statsStringEventValue);

    void trackAchievement(String userAchieceId, String userAchieceType, String userAchieceLevel, Integer userAchieceEventValue, String userAchieceDesc);

    void trackShare(SocialType socialType, String type);

    void trackInvite(SocialType socialType, String type);

    void trackUserCenter(String type);

    void trackCreateCharacter(RoleData roleData);

    void trackSDKInit(Map<String, Object> params);

    void trackLoginCallback(Map<String, Object> params);

    void trackBindCallback(Map<String, Object> params);

    /**
     * Overload of trackConcretePurchase that adds private params as a String; the next overload
     * takes them as a Map.
     */
    void trackConcretePurchase(PurchaseInfo info, String purchaseType, String privateParams);

    void trackConcretePurchase(PurchaseInfo info, String purchaseType, Map<String, Object> privateParams);

    void trackAddServer(RoleData roleData, Map<String, Object> privateParams);

    void trackUseLoginCache(String loginPlatform, Map<String, Object> params);

    /**
     * Deprecated and takes no parameters.
     */
    @Deprecated
    void trackShowPrivacy();
}
