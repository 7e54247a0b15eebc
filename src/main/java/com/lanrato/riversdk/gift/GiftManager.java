/*
 * Collects gift codes from two sources, a one-time clipboard read and deep-link attribution data,
 * and redeems them with the server once a role is known. Each code is a key in a shared concurrent
 * map whose value is an atomic state. A code is added as READY and moved to PENDING by a
 * compare-and-set just before its HTTP request. A network error puts it back to READY so a later
 * call retries it, and any response moves it to SUCCESS. A code leaves the map only when the
 * server answers with result 1, and a reward event is tracked at that point.
 */
package com.lanrato.riversdk.gift;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.http.HttpRequestManager;
import com.lanrato.riversdk.net.JsonResponseCallback;
import com.lanrato.riversdk.config.ServerConfig;
import com.lanrato.riversdk.utils.SharedPrefsUtils;
import com.lanrato.riversdk.utils.TimeUtils;
import com.lanrato.riversdk.utils.StringUtils;
import com.lanrato.riversdk.preference.RoleData;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;

public class GiftManager {
    public static final String VALUE_DEEPLINK = "deeplink";
    public static final String KEY_TYPE = "type";
    public static final String KEY_GIFT_CODE = "giftCode";

    private static volatile GiftManager instance;

    private static final String TAG = "AdviserGiftManager";
    private static final String SP_STORAGE_NAME = "RIVERSDK_GIFT_SP_STORAGE";
    private static final String PREF_CLIPBOARDED_FLAG = "PREF_CLIPBOARDED_FLAG";

    /**
     * Only READY entries are sent, so PENDING blocks a second request for the same code, and an
     * entry in SUCCESS is never sent again.
     */
    enum RewardState {
        READY,
        PENDING,
        SUCCESS
    }

    /**
     * Keyed by gift code; seeing the same code again from either source replaces its state with a
     * fresh READY reference. A concurrent map lets the HTTP callbacks update and remove entries
     * while requestPendingRewards iterates, without a ConcurrentModificationException.
     */
    private Map<String, AtomicReference<RewardState>> pendingGifts = null;

    GiftManager() {
        pendingGifts = new ConcurrentHashMap<>();
    }


    /**
     * Double-checked locking: the volatile field makes a thread that sees a non-null instance also
     * see the map built in the constructor.
     */
    public static GiftManager getInstance() {
        if (instance == null) {
            synchronized (GiftManager.class) {
                if (instance == null) {
                    instance = new GiftManager();
                }
            }
        }
        return instance;
    }

    public void registerClipboardListener(Activity activity) {
        final Context appContext = activity.getApplicationContext();
        // The persisted flag defaults to false, so only the first call for this preference store
        // reads the clipboard.
        Boolean clipboardFlag = getClipboardFlag(appContext);
        if (!clipboardFlag) {
            // The finally block sets the flag whether or not posting succeeded, and before the
            // posted read runs, so a failed or never-run read is not attempted again.
            try {
                // Posting to the decor view defers the read to that view's message queue, after
                // the current UI work, instead of reading during the caller's frame.
                activity.getWindow().getDecorView().post(new Runnable() {
                    @Override
                    public void run() {
                        String content = TimeUtils.getClipboardText(appContext);
                        checkClipboardGiftCode(appContext, content);
                    }
                });
            } catch (Exception e) {
                LogHelper.e(TAG, "---registerClipboardFetchListener error:" + e.getMessage());
            } finally {
                //剪切板读取一次
                setClipboardFlag(appContext, true);
            }
        }
    }


    //获取归因渠道
    public void checkConversionGiftCode(Context appContext, Map<String, String> conversionMap) {
        LogHelper.d(TAG, "checkConversionExistGiftCode context=" + appContext + " conversionMap=" + conversionMap);
        // Only entries with type "deeplink" and a non-empty giftCode are queued, and unlike
        // clipboard text no format check is applied; e.g. {type=deeplink, giftCode=abc12} queues
        // "abc12" as READY, while {type=organic} is ignored.
        if (conversionMap != null) {
            String type = getConversionValue(conversionMap, KEY_TYPE);
            if (VALUE_DEEPLINK.equals(type)) {
                String dlGiftCode = getConversionValue(conversionMap, KEY_GIFT_CODE);
                if (StringUtils.isNotEmpty(dlGiftCode)) {
                    pendingGifts.put(dlGiftCode, new AtomicReference<>(RewardState.READY));
                    LogHelper.i(TAG, "checkConversionExistGiftCode wait for requestServerForReward giftCode:" + dlGiftCode);
                }
            }
        }
    }


    /**
     * Linear scan for the first entry whose key equals needKey; returns null when absent, which
     * then fails both the deeplink comparison and the non-empty check above.
     */
    private String getConversionValue(Map<String, String> conversionMap, String needKey) {
        String value = null;
        for (Map.Entry<String, String> entry : conversionMap.entrySet()) {
            String key = entry.getKey();
            if (needKey.equals(key)) {
                value = entry.getValue();
                break;
            }
        }
        return value;
    }


    //检测Clipboard
    private void checkClipboardGiftCode(Context appContext, String content) {
        // Text must be non-empty and fit the code pattern; e.g. "Gift_77" matches (a letter then
        // six allowed characters), while "2gift" (starts with a digit) and "abcd" (only three
        // characters after the letter) do not.
        if (StringUtils.isNotEmpty(content) && isGiftCodeFormat(content)) {
            LogHelper.v(TAG, "checkClipboardExistGiftCode match giftCode:" + content);
            pendingGifts.put(content, new AtomicReference<>(RewardState.READY));
        } else {
            LogHelper.v(TAG, "checkClipboardExistGiftCode not match:" + content);
        }
    }

    /**
     * giftCode以字母开头,由字母、数字、下划线组成，不少于5位，不超过17位
     */
    private boolean isGiftCodeFormat(String content) {
        try {
            String regex = "^[a-zA-Z][a-zA-Z0-9_]{4,16}$";
            boolean matches = content.matches(regex);
            return matches;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Each READY entry is claimed by compare-and-set before its request, so overlapping calls send
     * one request per code. currentRole must be non-null whenever a READY entry exists, because
     * its fields are read for every request.
     */
    public void requestPendingRewards(Context context, RoleData currentRole) {
        if (pendingGifts != null && pendingGifts.size() > 0) {
            for (Map.Entry<String, AtomicReference<RewardState>> entry : pendingGifts.entrySet()) {
                String giftCode = entry.getKey();
                AtomicReference<RewardState> state = entry.getValue();
                if (state != null) {
                    //使用CAS
                    boolean ready = state.compareAndSet(RewardState.READY, RewardState.PENDING);
                    if (ready) {
                        requestServerReward(context, giftCode, currentRole);
                    }
                }
            }
        }
    }

    /**
     * Sends account and game identifiers, a snapshot of the given role, and the code as
     * serialCode, posted to the endpoint that ServerConfig builds for the path below.
     */
    private void requestServerReward(Context context, final String giftCode, RoleData currentRole) {
        String loginAccount = UserInformation.getInstance().getLoginAccount();
        String userId = UserInformation.getInstance().getUserId();
        String timeStamp = TimeUtils.getTimestamp();

        String gameCode = SDKInformation.getInstance().getGameConfig().getStringData("GAMECODE");
        String gameId = SDKInformation.getInstance().getGameConfig().getStringData("PRODUCTID");

        Bundle params = new Bundle();
        params.putString("gameId", gameId);
        params.putString("gameCode", gameCode);
        params.putString("timeStamp", timeStamp);
        params.putString("login_account", loginAccount);
        params.putString("uid", userId);

        params.putString("serverId", currentRole.getServerId());
        params.putString("roleId", currentRole.getRoleId());
        params.putString("roleName", currentRole.getRoleName());
        params.putString("roleLevel", currentRole.getRoleLevel());
        params.putString("vipLevel", currentRole.getVipLevel());
        params.putString("diamonds", currentRole.getDiamonds());
        params.putString("castleLevel", currentRole.getCastleLevel());
        params.putString("serialCode", giftCode);

        RequestEntity entity = RequestEntity.obtain(params);
        String url = ServerConfig.getInstance().getUrl(7, "serial_exchange/getAwardSdk");

        JsonResponseCallback<JSONObject> callback = new JsonResponseCallback<JSONObject>() {
            @Override
            public void callbackError(String error) {
                LogHelper.e(TAG, "requestServerForReward error :" + error);
                // Returning the entry to READY lets the next requestPendingRewards call retry it;
                // if the entry was removed meanwhile, the null check skips the update.
                AtomicReference<RewardState> state = pendingGifts.get(giftCode);
                if (state != null) {
                    state.set(RewardState.READY);
                }
            }

            @Override
            public void callbackSuccess(JSONObject result) {
                LogHelper.w(TAG, "requestServerForReward callbackSuccess result:" + StringUtils.toJsonString(result));
                // Any response marks the entry SUCCESS, so it is not requested again. Only result
                // 1 also reports the reward and removes the entry; other results leave it in the
                // map as SUCCESS.
                AtomicReference<RewardState> state = pendingGifts.get(giftCode);
                if (state != null) {
                    state.set(RewardState.SUCCESS);
                }
                if (result != null && result.optInt("result") == 1) {
                    reportGiftReward(giftCode);
                    pendingGifts.remove(giftCode);
                }
            }
        };
        HttpRequestManager.getInstance().post(context, url, entity, callback);
    }


    /**
     * Tracks a "gift_reward" event in the "custom_sdk_func" group, with the code under the
     * giftCode property.
     */
    private void reportGiftReward(String rewardedInfo) {
        Map<String, Object> properties = new HashMap<String, Object>();
        properties.put("giftCode", rewardedInfo);
        RiverDataMonitor.getInstance().trackEvent("custom_sdk_func", "gift_reward", properties);
    }

    /**
     * The flag lives in its own preferences file; the getter below returns false until it is
     * written.
     */
    public static void setClipboardFlag(Context context, boolean clipboardIsGetted) {
        SharedPrefsUtils.putValue(context, SP_STORAGE_NAME, PREF_CLIPBOARDED_FLAG, clipboardIsGetted);
    }

    public static Boolean getClipboardFlag(Context context) {
        return SharedPrefsUtils.getValue(context, SP_STORAGE_NAME, PREF_CLIPBOARDED_FLAG, false);
    }
}
