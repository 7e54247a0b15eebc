/*
 * Connects the game's script layer to RiverSDKApi. Static methods take JSON text from the game
 * side, turn it into Bundles, lists or maps, call the SDK, and return outcomes through
 * AndroidToUnity.SendSDKMessage under the event-name constants declared here. Init must run first:
 * it stores the activity, creates the SDK instance, and registers the channel, init and
 * account-switch callbacks; other methods expect _context and riverSDKApi to be set already.
 * Channel data and deep links collect in static fields before login, and loginSuccess folds them
 * into the login payload. Login and SDK views are posted to the UI thread through runOnUiThread.
 */
package com.lanrato.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.alvelor.mysdk.AndroidToUnity;
import com.lanrato.riversdk.core.RiverSDKApi;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.callback.ShowViewCallback;
import com.lanrato.riversdk.core.login.model.UserType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SqUtil {

    /**
     * Event names given as the first argument to SendSDKMessage; the receiving side has to match
     * these exact strings, so changing a value here changes the protocol.
     */
    public static final String BUILD_SUCCESS = "buildSuccess";
    public static final String BUILD_FAIL = "buildFail";
    public static final String LOGIN_SUCCESS = "loginSuccess";
    public static final String LOGIN_FAIL = "loginFail";
    public static final String LOGIN_OUT = "loginOut";
    public static final String LOGIN_STATUS = "loginStatus";
    public static final String RECHAGE_FAIL = "rechageFail";
    public static final String RECHAGE_SUCCESS = "rechargeSuccess";
    public static final String REQUIRE_ITEM_PRICE_SUCCESS = "requireItemPriceSuccess";
    public static final String REQUIRE_ITEM_PRICE_FAIL = "requireItemPriceFail";
    public static final String DEEP_LINK_CALL_BACK = "deepLinkCallBack";
    public static final String Open_CHAT_WIN_BACK = "openChatWinBack";
    public static final String OPEN_FAQ_VIEW_SUCCESS = "OpenFAQViewSuccess";
    public static final String GET_BUTTON_LIST_BACK = "GetButtonListBack";
    public static final String SET_GAME_ACTION = "SetGameAction";
    public static final String UNLOCK_ACHIEVEMENT_SUCCESS = "unLockAchievementSuccess";
    public static final String UNLOCK_ACHIEVEMENT_FAIL = "unLockAchievementFail";
    public static final String UNLOCK_INCREMENT_ACHIEVEMENT_FAIL = "unLockIncrementAchievementFail";
    public static final String SHOW_ACHIEVEMENT = "showAchievement";
    public static final String RECORD_AND_UP_LOAD_GAME_STATS = "recordAndUploadGameStats";


    /**
     * Becomes true after the first Init and is only read there, to log a repeated call; a second
     * Init still replaces _context but does not set up the SDK again.
     */
    public static boolean isCreate = false;

    /**
     * Null until initUtil creates it with the "global" argument; it is created once and kept for
     * the rest of the process.
     */
    public static RiverSDKApi riverSDKApi;


    /**
     * Activity passed to every SDK call and used for runOnUiThread and SharedPreferences; each
     * Init call overwrites it.
     */
    private static AtlasPluginDemoActivity _context;

    public static String rewardKey = "ca-app-pub-0000000000000000/0000000000";

    /**
     * Entry point the game calls once before anything else; repeated calls are logged but not
     * refused.
     */
    public static void Init(AtlasPluginDemoActivity context) {
        if (isCreate) {
            //重复初始化
            Log.d(AtlasPluginDemoActivity.TAG, "----------sqInit-----------------重复初始化");
        }
        _context = context;
        // _context is assigned first because initUtil passes it to the SDK when registering
        // callbacks; swapping these two lines would hand the SDK a null context on the first run.
        initUtil(); //初始化

        isCreate = true;
        // Process and thread ids are logged so the log shows which thread the game side called
        // Init on.
        int pid = android.os.Process.myPid();
        int tid = android.os.Process.myTid();
        Log.d(AtlasPluginDemoActivity.TAG, "----------sqInit----------------初始化：pid:" + pid + ",tid:" + tid);
    }

    /**
     * Runs the SDK setup only while riverSDKApi is null, so the four registrations happen once per
     * process even if Init is called again; the closing log line runs on every call.
     */
    private static void initUtil() {
        if (riverSDKApi == null) {
            riverSDKApi = RiverSDKApi.getInstance("global");

            // Each non-null channel result is serialized and kept twice: appended to _channelList,
            // and stored in _channel so that the latest one wins. A result whose "type" is
            // "deep_link" is also held as the pending deep link.
            riverSDKApi.sqSDKSetAdChannelDataCallback(_context, new SDKCallback() {
                @Override
                public void onResult(int code, Map<String, String> param) {
                    if (param != null) {
                        //成功回调
                        String paramsString = AndroidToUnity.JSONStringer(param);
                        _channelList.add(paramsString);
                        _channel = paramsString;
                        try {
                            if ("deep_link".equals(param.get("type"))) {
                                //深度链接成功，发送消息
                                _deepLink = paramsString;
                                // Sends at once only if a login has already succeeded; before
                                // that, the link waits in _deepLink until loginSuccess adds it to
                                // the login payload.
                                sendDeppLinkToUnity();
                            }
                        } catch (Exception e) {
                            Log.d(AtlasPluginDemoActivity.TAG, "sqSDKSetAdChannelDataCallback" + e.getMessage() + "," + e.getStackTrace());
                        }
                    }

                }
            });

            // The init result is only logged; the code is not checked and nothing is forwarded to
            // the game.
            riverSDKApi.sqSDKInit(_context, new SDKCallback() {
                @Override
                public void onResult(int code, Map<String, String> param) {
                    //成功回调
                    Log.d(AtlasPluginDemoActivity.TAG, "----------sqSDKInit-------------"+ param.get("packageName")+"  :"+param.get("gid")+"  :"+param.get("pid")+" :"+param.get("ptCode")+" :"+param.get("device"));

                }
            });

            // Lifecycle onCreate is forwarded after the init call and before the switch-account
            // callback is set.
            riverSDKApi.onCreate(_context);

            //设置切换账号回调
            riverSDKApi.sqSDKSetSwitchAccountCallback(new SDKCallback() {
                @Override
                public void onResult(int code, Map<String, String> param) {
                    //1: success
                    if (1 == code) {
                        param.put("fun","switchAcoountLogin");
                        loginSuccess(param);
                    } else {
                        param.put("fun","switchAcoountLogin");
                        loginFailed(param);
                    }

                }
            });
        }


        Log.i(AtlasPluginDemoActivity.TAG, "InitSDk----------------");
    }

    /**
     * JSON text of the most recent channel callback; stays "" until the first one arrives.
     */
    private static String _channel = "";
    /**
     * Grows by one entry per channel callback and is not cleared here, so it holds every channel
     * result seen in this process.
     */
    private static ArrayList<String> _channelList = new ArrayList<String>();
    /**
     * Each entry is already JSON text, so it goes into the array as a string: two callbacks yield
     * a two-element array of strings with escaped quotes, not an array of nested objects.
     */
    private static String GetChannelList() {
        JSONArray jsonArray = new JSONArray();
        int size = _channelList.size();
        for (int i = 0; i < size; i++) {
            jsonArray.put(_channelList.get(i));
        }
        return jsonArray.toString();
    }
    /**
     * Set true by loginSuccess and not reset here; it decides whether a new deep link is sent
     * right away or held.
     */
    private static boolean isLogin = false;
    /**
     * Pending deep link text; it is cleared once delivered, either by sendDeppLinkToUnity or
     * inside the login payload.
     */
    private static String _deepLink = "";
    /**
     * Clearing _deepLink after sending stops the same link from also being sent in a later login
     * payload.
     */
    private static void sendDeppLinkToUnity() {
        if (isLogin) {
            //已经登录了，马上发送
            HashMap<String, String> param = new HashMap<String, String>();
            param.put("deepLink", _deepLink);
            String paramsString = AndroidToUnity.JSONStringer(param);
            Log.i(AtlasPluginDemoActivity.TAG, paramsString);
            AndroidToUnity.instance().SendSDKMessage(SqUtil.DEEP_LINK_CALL_BACK, paramsString);
            _deepLink = "";
        }
    }

    /**
     * Runs the SDK auto-login on the UI thread; the result reaches the game asynchronously as
     * LOGIN_SUCCESS or LOGIN_FAIL, never as a return value.
     */
    public static void sqSDKAutoLogin() {
        Log.i(AtlasPluginDemoActivity.TAG, "sqSDKAutoLogin----------------");

        _context.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                riverSDKApi.sqSDKAutoLogin(_context, new SDKCallback() {
                    @Override
                    public void onResult(int code, Map<String, String> param) {
                        // The tag is added before the branch so that both the success and the
                        // failure payloads carry fun=autoLogin.
                        param.put("fun", "autoLogin");
                        //1: success
                        if (1 == code) {
                            loginSuccess(param);


                        } else {
                            loginFailed(param);

                        }

                    }
                });

            }
        });


    }

    /**
     * The fields read here only feed the log line. The message sent is the SDK's own map with
     * three keys added: channel (latest channel JSON), channelList (JSON array of all of them) and
     * deepLink (the pending link, or "").
     */
    private static void loginSuccess(Map<String, String> param) {
        UserType userType = UserType.toUserType(param.get("userType"));
        String userID = param.get("userId");
        String timeStamp = param.get("timeStamp");
        String dev = param.get("device");
        String gameCode = param.get("gameCode");
        String channelId = param.get("channelId");
        //获取绑定信息(google FB推特)
        String isGPbind = param.get("is_gp_bind");
        String isFBbind = param.get("is_fb_bind");
        String isTWbind = param.get("is_tw_bind");
        //获取AppsFlyerUID
        String afId = param.get("afid");

        String paramsString = "userType:    \n" + "userId:" + userID + "    \n" + "timeStamp:" + timeStamp + "    \n" + "dev:" + dev + "    \n" + "gameCode:" + gameCode + "    \n" + "channelId:" + channelId + "    \n" + "isGPbind:" + isGPbind + "    \n" +
                "isFBbind:" + isFBbind + "   \n" +
                " isTWbind:" + isTWbind + "   \n" +
                " afId" + afId;

        Log.i(AtlasPluginDemoActivity.TAG, paramsString);

        String channelListString = "";
        String deepLinkString = "";
        //增加返回数据-渠道数据
        param.put("channel", _channel);
        // If building the array throws, channelList is still sent, holding the initial "".
        try {
            channelListString = GetChannelList();
        } catch (Exception ex) {
            Log.i(AtlasPluginDemoActivity.TAG, "loginSuccess channelList exception" + ex.getMessage() + "," + ex.getStackTrace());
        }
        param.put("channelList", channelListString);
        // This is where a deep link that arrived before login reaches the game.
        deepLinkString = _deepLink;
        param.put("deepLink", deepLinkString);

        Log.i(AtlasPluginDemoActivity.TAG, "渠道参数:" + _channel);
        Log.i(AtlasPluginDemoActivity.TAG, "渠道列表参数:" + channelListString);
        Log.i(AtlasPluginDemoActivity.TAG, "深度连接参数:" + _deepLink);

        String loginJson = AndroidToUnity.JSONStringer(param);
        AndroidToUnity.instance().SendSDKMessage(SqUtil.LOGIN_SUCCESS, loginJson);

        Log.i(AtlasPluginDemoActivity.TAG, "注册游戏内操作跳转回调");

        // These run after the message is sent: from now on deep links go straight out through
        // sendDeppLinkToUnity, and clearing _deepLink keeps the link just sent from going out a
        // second time.
        isLogin = true;
        _deepLink = "";

    }
    /**
     * Forwards the SDK's failure map unchanged, apart from the fun tag added by the caller, under
     * LOGIN_FAIL.
     */
    private static void loginFailed(Map<String, String> param) {

        String paramsString = AndroidToUnity.JSONStringer(param);

        //登录失败
        AndroidToUnity.instance().SendSDKMessage(SqUtil.LOGIN_FAIL, paramsString);
    }

    /**
     * Expects a JSON object with roleId, roleName, roleLevel, serverId, productId, cpOrderId,
     * remark, cpProductId and productDesc; purchaseType is optional. If text does not parse, the
     * method returns without a message, and a missing required key throws JSONException, which is
     * caught and printed, so no purchase starts and the game receives no reply.
     */
    public static void requestSDKRcharge(String rcharge) {

        Log.i(AtlasPluginDemoActivity.TAG, "requestSDKRcharge----------------");

        JSONObject jsonObject = AndroidToUnity.StringToJsonObject(rcharge);

        if (jsonObject == null) {
            return;
        }
        try {
            Bundle bundle = new Bundle();
            String roleId = ""; //角色id
            String roleName = ""; //角色名
            String roleLevel = "";//角色等级
            String serverId = "";//服务器id
            String productId = "";//商品id
            String cpOrderId = "";//订单号
            String remark = "";//备注
            String cpProductId = ""; //cp商品id
            // Used when the input has no purchaseType key; otherwise getInt replaces it.
            int purchaseType = 1;
            String productDesc = "";
            if (jsonObject.has("purchaseType"))
                purchaseType = jsonObject.getInt("purchaseType");

            roleId = jsonObject.getString("roleId");
            roleName = jsonObject.getString("roleName");
            roleLevel = jsonObject.getString("roleLevel");
            serverId = jsonObject.getString("serverId");
            productId = jsonObject.getString("productId");
            cpOrderId = jsonObject.getString("cpOrderId"); // cp 订单号
            remark = jsonObject.getString("remark");//备注参数
            cpProductId = jsonObject.getString("cpProductId");

            productDesc = jsonObject.getString("productDesc");
            //角色参数
            Bundle roleBundle = new Bundle();
            roleBundle.putString("roleId", roleId);
            roleBundle.putString("roleName", roleName);
            roleBundle.putString("roleLevel", roleLevel);
            roleBundle.putString("serverId", serverId);
            roleBundle.putString("productId", productId);
            roleBundle.putString("remark",remark);//透传参数
            roleBundle.putInt("purchaseType", purchaseType);
            roleBundle.putString("cpOrderId",cpOrderId);//订单号
            roleBundle.putString("cpProductId",cpProductId);//cp is productid

            roleBundle.putString("productDesc",productDesc);//商品清单描述信息

            roleBundle.putBoolean("openLimited",true);//设置支持消耗继续购买同一商品

            //创维支付
            riverSDKApi.sqSDKInAppPurchase(_context, roleBundle, new SDKCallback() {

                @Override
                public void onResult(int code, Map<String, String> param) {

                    //1:success
                    if (1 == code) {
                        // This local shadows the outer productId and is only logged.
                        String productId = param.get("productId");
                        String log = "productId: " + productId;
                        Log.i(AtlasPluginDemoActivity.TAG, log);

                        String paramsString = AndroidToUnity.JSONStringer(param);

                        AndroidToUnity.instance().SendSDKMessage(SqUtil.RECHAGE_SUCCESS, paramsString);

                    } else {

                        String message = "message: " + param.get("msg");

                        Log.i(AtlasPluginDemoActivity.TAG, message);
                        String paramsString = AndroidToUnity.JSONStringer(param);

                        AndroidToUnity.instance().SendSDKMessage(SqUtil.RECHAGE_FAIL, paramsString);

                    }
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * list must not be null, because list.size() is called before the try. itemType is passed to
     * the SDK unchanged; this method does not interpret it.
     */
    public static void uiRequireItemPrice(List<String> list, int itemType) {
        Log.i(AtlasPluginDemoActivity.TAG, "uiRequireItemPrice----------------" + "list:" + "size = " + list.size());

        try {
            riverSDKApi.sqSDKRequestGoogleSkuDetail(_context, itemType, list, new SDKCallback() {
                @Override
                public void onResult(int code, Map<String, String> param) {

                    Log.i(AtlasPluginDemoActivity.TAG, "uiRequireItemPrice callBack--statusCode: " + code);
                    //1: success
                    if (1 == code) {
                        // Each value is expected to be JSON object text holding a "price" field.
                        // Entries whose value does not parse, or whose price is missing or empty,
                        // are left out. For example, {"a":"{\"price\":\"1.99\"}","b":"x"} gives
                        // {"a":"1.99"}.
                        Iterator<Map.Entry<String, String>> entries = param.entrySet().iterator();


                        Map<String, String> paramsMap = new HashMap<String, String>();
                        while (entries.hasNext()) {
                            Map.Entry<String, String> entry = entries.next();
                            String key = entry.getKey();
                            String value = entry.getValue();
                            JSONObject jsonObject = AndroidToUnity.StringToJsonObject(value);
                            if (jsonObject != null) {
                                String priceStr = "";
                                try {
                                    // A missing price throws here, the exception is swallowed, and
                                    // priceStr keeps "", which the next check filters out.
                                    priceStr = jsonObject.getString("price");
                                } catch (Exception ignore) {

                                }
                                if (!"".equals(priceStr)) {
                                    paramsMap.put(key, priceStr);
                                }
                            }

                            Log.i(AtlasPluginDemoActivity.TAG, "key=" + key + "---value=" + value);
                        }
                        String paramsString = AndroidToUnity.JSONStringer(paramsMap);
                        AndroidToUnity.instance().SendSDKMessage(SqUtil.REQUIRE_ITEM_PRICE_SUCCESS, paramsString);
                    } else {

                        Log.i(AtlasPluginDemoActivity.TAG, "requireItemPrice---------------error:" + code);


                        Iterator<Map.Entry<String, String>> entries = param.entrySet().iterator();

                        while (entries.hasNext()) {
                            Map.Entry<String, String> entry = entries.next();
                            String key = entry.getKey();
                            String value = entry.getValue();

                            Log.i(AtlasPluginDemoActivity.TAG, "key=" + key + "---value=" + value);
                        }
                        // On failure the entries are only logged; the game receives just the
                        // status code as text, for example "3" for code 3.
                        AndroidToUnity.instance().SendSDKMessage(SqUtil.REQUIRE_ITEM_PRICE_FAIL, "" + code);
                    }
                }
            });
        } catch (Exception ex) {
            Log.i(AtlasPluginDemoActivity.TAG, "requireItemPriceError----------------" + ex.getMessage());
        }

    }

    /**
     * Input is a JSON array of product ids, each read with getString. An empty array still starts
     * a request, with an empty list; text that does not parse as an array returns silently.
     */
    public static void requireItemPrice(String strList) {
        Log.i(AtlasPluginDemoActivity.TAG, "requireItemPrice----------------");
        JSONArray jsonArray = AndroidToUnity.StringToJsonArray(strList);
        if (jsonArray == null) {
            return;
        }
        try {
            List<String> list = new ArrayList<String>();
            for (int i = 0; i < jsonArray.length(); i++) {
                String productId = jsonArray.getString(i);
                list.add(productId);
            }
            // The request is handed to RequireItemRunable and run on the UI thread, so results
            // arrive later through the SDK callback.
            RequireItemRunable runable = new RequireItemRunable(list);
            _context.runOnUiThread(runable);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public static void requireSubItemPrice(String strList) {
        Log.i(AtlasPluginDemoActivity.TAG, "requireSubItemPrice----------------");
        JSONArray jsonArray = AndroidToUnity.StringToJsonArray(strList);
        if (jsonArray == null) {
            return;
        }
        try {
            List<String> list = new ArrayList<String>();
            for (int i = 0; i < jsonArray.length(); i++) {
                String productId = jsonArray.getString(i);
                list.add(productId);
            }
            RequireItemRunable runable = new RequireItemRunable(list);
            // The only difference from requireItemPrice is SetItemType(2) on the runnable.
            runable.SetItemType(2);
            _context.runOnUiThread(runable);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requires serverId, roleId, roleName, level and roleLevel; vipLevel defaults to "1" and money
     * to "0". Several keys are renamed for the SDK: serverId becomes serverCode, money becomes
     * diamonds and level becomes castleLevel. No callback is given, so the game gets no result.
     */
    public static void reportServerCode(String str) {
        Log.i(AtlasPluginDemoActivity.TAG, "reportServerCode----------------");
        JSONObject jsonObject = AndroidToUnity.StringToJsonObject(str);
        if (jsonObject == null) {
            return;
        }
        try {

            String serverID = jsonObject.getString("serverId");
            String roleId = jsonObject.getString("roleId");
            String roleName = jsonObject.getString("roleName");
            String level = jsonObject.getString("level");
            String roleLevel = jsonObject.getString("roleLevel");
            String vipLevel = "1";
            if (jsonObject.has("vipLevel")) {
                vipLevel = jsonObject.getString("vipLevel");
            }
            String money = "0";
            if (jsonObject.has("money")) {
                money = jsonObject.getString("money");
            }

            Log.i(AtlasPluginDemoActivity.TAG, "reportServerCode----param--serverId:" + serverID + ",roleId:" + roleId + ",roleName:" + roleName);
            Bundle roleBundle = new Bundle();
            roleBundle.putString("serverCode", serverID);
            roleBundle.putString("roleId", roleId);//角色id
            roleBundle.putString("roleName", roleName);
            roleBundle.putString("roleLevel", roleLevel);//角色等级
            roleBundle.putString("vipLevel", vipLevel);//vip等级
            roleBundle.putString("diamonds", money);//角色宝石
            roleBundle.putString("castleLevel", level);
            //上报服务器信息
            riverSDKApi.sqSDKReportServerCode(_context, roleBundle);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Needs serverId, roleId and roleName; a missing key stops the report through the caught
     * JSONException. Like reportServerCode, it sends nothing back to the game.
     */
    public static void sqSDKReportCreateCharacterCode(String str) {
        Log.i(AtlasPluginDemoActivity.TAG, "sqSDKReportCreateCharacterCode----------------");
        JSONObject jsonObject = AndroidToUnity.StringToJsonObject(str);
        if (jsonObject == null) {
            return;
        }
        try {

            String serverID = jsonObject.getString("serverId");
            String roleId = jsonObject.getString("roleId");
            String roleName = jsonObject.getString("roleName");


            Log.i(AtlasPluginDemoActivity.TAG, "reportServerCode----param--serverId:" + serverID + ",roleId:" + roleId + ",roleName:" + roleName);

            //上报创建角色信息
            riverSDKApi.sqSDKReportCreateCharacterCode(_context, serverID, roleId, roleName);

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Expects eventName plus an eventValues object. Every pair is converted to text and logged,
     * but the SDK call receives only the pair that keys() returns last. If eventValues is empty,
     * the event is still sent, with both strings left at their initial values.
     */
    public static void appsflyerUpLoad(String str) {
        Log.i(AtlasPluginDemoActivity.TAG, "appsflyerUpLoad----------------"+str);
        JSONObject jsonObject = AndroidToUnity.StringToJsonObject(str);
        if (jsonObject == null) {
            return;
        }
        try {

            String eventName = jsonObject.getString("eventName");
            JSONObject eventValues = jsonObject.getJSONObject("eventValues");
            Map<String, Object> dic = new HashMap<String, Object>();
            //遍历返回结果
            Iterator<String> it = eventValues.keys();
            String key = "";
            String keyTemp = "";
            String valStr = "";
            String valStrTemp = "";
            while (it.hasNext()) {
                keyTemp = it.next();
                key = keyTemp;
                // String.valueOf turns numbers, booleans and nested objects into text, so every
                // value reaches the SDK as a string.
                String value = String.valueOf(eventValues.get(key));
                valStrTemp = value;
                dic.put(key, value);
                valStr += "key:" + key + ",value:" + value + "\n";
            }

            Log.i(AtlasPluginDemoActivity.TAG, "appsflyerUpLoad---success:eventName:" + eventName + ",eventValue:" + valStr);

            //AppsFlyer 数据上报，只传最后一组键值
            riverSDKApi.sqSDKTrackGameEvent(eventName, keyTemp, valStrTemp);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the SDK's FAQ view on the UI thread; show and dismiss are only logged, and the game
     * gets no message.
     */
    public static void openFAQ(){
        //FAQ客服系统
        _context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                riverSDKApi.sqSDKPresentFAQView(_context, new ShowViewCallback() {
                    @Override
                    public void onViewShow() {
                        Log.i(AtlasPluginDemoActivity.TAG, "faq: onViewShow");
                    }

                    @Override
                    public void onViewDismiss() {
                        Log.i(AtlasPluginDemoActivity.TAG, "faq: onViewDismiss");
                    }
                });
            }
        });
    }

    /**
     * Same pattern as openFAQ: linkContent goes to the SDK as given, and the view events are only
     * logged.
     */
    public static void OpenLink(String linkContent) {
        _context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                riverSDKApi.sqSDKOpenLink(_context,linkContent,new ShowViewCallback() {
                    @Override
                    public void onViewShow() {
                        Log.i(AtlasPluginDemoActivity.TAG, "faq: onViewShow");
                    }

                    @Override
                    public void onViewDismiss() {
                        Log.i(AtlasPluginDemoActivity.TAG, "faq: onViewDismiss");
                    }
                });
            }
        });
    }
    /**
     * The ids are logged both before and inside the runnable, so the log shows the switch from the
     * calling thread to the UI thread before the user-center view opens.
     */
    public static void requestSDKUserProfile() {
        int pid = android.os.Process.myPid();
        int tid = android.os.Process.myTid();
        Log.d(AtlasPluginDemoActivity.TAG, "----------requestSDKUserProfile----------------1：pid:" + pid + ",tid:" + tid);
        _context.runOnUiThread(new Runnable() {
            @Override
            public void run() {


                int pid = android.os.Process.myPid();
                int tid = android.os.Process.myTid();
                Log.d(AtlasPluginDemoActivity.TAG, "----------requestSDKUserProfile----------------2：pid:" + pid + ",tid:" + tid);

                riverSDKApi.sqSDKPresentUserCenterView(_context, new ShowViewCallback() {
                    @Override
                    public void onViewShow() {
                        //用户中心已经加载出来了
                        Log.i(AtlasPluginDemoActivity.TAG, "UserCenter onViewShow");
                    }

                    @Override
                    public void onViewDismiss() {
                        //用户中心已经被关闭了
                        Log.i(AtlasPluginDemoActivity.TAG, "UserCenter onViewDismiss");
                    }
                });
            }
        });

    }


    /**
     * Unlike the other methods, this one answers synchronously. It reads the PREF_GPID entry from
     * the RIVERSDK_LOGIN_SP_STORAGE preferences file instead of asking the SDK, and returns "" if
     * Init has not run, the entry is absent, or reading throws.
     */
    public static String GetGoogleAdvertisingId() {
        String gpid = "";
        try {
            if (_context != null && riverSDKApi != null) {
                //    SharedPreferences登录信息存储的文件
                String RIVERSDK_LOGIN_SP_STORAGE = "RIVERSDK_LOGIN_SP_STORAGE";
                //    SharedPreferences登录信息存储的值PREF_GPID
                String PREF_GPID = "PREF_GPID";

                SharedPreferences loginStorage = _context.getSharedPreferences(RIVERSDK_LOGIN_SP_STORAGE, Context.MODE_PRIVATE);
                // 拿到google play id
                gpid = loginStorage.getString(PREF_GPID, "");
            }
        } catch (Exception ex) {
            Log.v(AtlasPluginDemoActivity.TAG, "GetGoogleAdvertisingId获取失败" + ex.getMessage() + ex.getStackTrace());
        }
        return gpid;
    }
    //获取悬浮按钮列表
    public static void sqSdkGetButtonList(){
        Log.i(AtlasPluginDemoActivity.TAG, "sqSdkGetButtonList----------------");
        try {
            // The message is sent whatever the status code; a missing "list" entry is sent as "",
            // so the game always gets a reply once the callback fires.
            riverSDKApi.sqSDKGetButtonList(_context,new SDKCallback(){
                @Override
                public void onResult(int statusCode, Map<String, String> params) {
                    String buttonListBack = params.get("list");
                    if(buttonListBack==null){
                        buttonListBack="";
                    }
                    Log.i(AtlasPluginDemoActivity.TAG, "params: sqSDKGetButtonList:PARAMS:"+buttonListBack);
                    AndroidToUnity.instance().SendSDKMessage(SqUtil.GET_BUTTON_LIST_BACK, buttonListBack);
                }
            });
        } catch (Exception ex) {
            Log.v(AtlasPluginDemoActivity.TAG, "sqSdkGetButtonList获取失败" + ex.getMessage() + ex.getStackTrace());
        }
    }
//设置sdk语言
    public static void sdkSetLocalLanguage(String localLanguageIndex){
        Log.i(AtlasPluginDemoActivity.TAG, "sdkSetLocalLanguage----------------");
        try {
            // The index must be decimal integer text; anything else throws NumberFormatException,
            // which is logged, and the language is left unchanged.
            riverSDKApi.sqSDKSetLocalLanguage(_context,Integer.parseInt(localLanguageIndex));
        } catch (Exception ex) {
            Log.v(AtlasPluginDemoActivity.TAG, "sdkSetLocalLanguage设置失败" + ex.getMessage() + ex.getStackTrace());
        }
    }
    //解锁成 1次性 成就
    public static void sqSDKUnlockAchievement(String achievementId){
        // Both results send back the achievement id itself, not the SDK map, so the game matches
        // replies to requests by id; the SDK's failure msg is only logged.
        Log.i(AtlasPluginDemoActivity.TAG, "sqSDKUnlockAchievement----achievementId："+achievementId);
        try {
            riverSDKApi.sqSDKUnlockAchievement(_context, achievementId, new SDKCallback() {
                @Override
                public void onResult(int statusCode, Map<String, String> params) {
                    if(statusCode==1){
                        Log.d(AtlasPluginDemoActivity.TAG, "sqSDKUnlockAchievement----unLockAchievement success!");

                        AndroidToUnity.instance().SendSDKMessage(SqUtil.UNLOCK_ACHIEVEMENT_SUCCESS, achievementId);
                    } else {
                        String msg = params.get("msg");//返回业务层面的错误原因
                        Log.e(AtlasPluginDemoActivity.TAG, "sqSDKUnlockAchievement----failure msg:" + msg);

                        AndroidToUnity.instance().SendSDKMessage(SqUtil.UNLOCK_ACHIEVEMENT_FAIL, achievementId);
                    }
                }
            });
        } catch (Exception ex) {
            Log.v(AtlasPluginDemoActivity.TAG, "sqSDKUnlockAchievement调用失败："+ ex.getMessage() + ex.getStackTrace());
        }
    }
    //解锁成 增量型成就
    public static void sqSDKUnlockIncrementAchievement(String str){
        Log.i(AtlasPluginDemoActivity.TAG, "sqSDKUnlockIncrementAchievement----str："+str);
        JSONObject jsonObject = AndroidToUnity.StringToJsonObject(str);
        if (jsonObject == null) {
            return;
        }
        try {
            // count is read as text and then parsed, so a non-numeric value ends in the catch
            // below without calling the SDK.
            String achievementId = jsonObject.getString("achievementId");
            String countStr = jsonObject.getString("count");
            int count = Integer.parseInt(countStr);

            riverSDKApi.sqSDKUnlockIncrementAchievement(_context, achievementId,count,
                    new SDKCallback() {
                        @Override
                        public void onResult(int statusCode, Map<String, String> params) {
                            // Success is only logged; the game hears back only on failure, through
                            // UNLOCK_INCREMENT_ACHIEVEMENT_FAIL carrying the id.
                            if(statusCode==1){
                                Log.d(AtlasPluginDemoActivity.TAG, "sqSDKUnlockIncrementAchievement----stepAchievement success!");

                            } else {
                                String msg = params.get("msg");//返回业务层面的错误原因
                                Log.e(AtlasPluginDemoActivity.TAG, "sqSDKUnlockIncrementAchievement----failure msg:" + msg);

                                AndroidToUnity.instance().SendSDKMessage(SqUtil.UNLOCK_INCREMENT_ACHIEVEMENT_FAIL, achievementId);
                            }
                        }
                    }
            );
        } catch (Exception ex) {
            Log.v(AtlasPluginDemoActivity.TAG, "sqSDKUnlockIncrementAchievement调用失败："+ ex.getMessage() + ex.getStackTrace());
        }
    }
    //查询成就
    public static void sqSDKShowAchievement(){
        // The status code is sent as text on both branches, for example "1" on success, so the
        // game always gets SHOW_ACHIEVEMENT once the callback fires.
        try {
            riverSDKApi.sqSDKShowAchievement(_context,
                    new SDKCallback() {
                        @Override
                        public void onResult(int statusCode, Map<String, String> params) {
                            if(statusCode==1){
                                Log.d(AtlasPluginDemoActivity.TAG, "sqSDKShowAchievement----success!");
                            } else {
                                String msg = params.get("msg");//返回业务层面的错误原因
                                Log.e(AtlasPluginDemoActivity.TAG, "sqSDKShowAchievement----failure msg:" + msg);
                            }
                            AndroidToUnity.instance().SendSDKMessage(SqUtil.SHOW_ACHIEVEMENT,String.valueOf(statusCode));
                        }
                    }
            );
        } catch (Exception ex) {
            Log.v(AtlasPluginDemoActivity.TAG, "sqSDKShowAchievement调用失败："+ ex.getMessage() + ex.getStackTrace());
        }
    }
    //自定义事件
    public static void sqSDKRecordAndUploadGameStats(String str) throws JSONException {
        // JSON parsing happens before the try, so a missing eventName or content key throws
        // JSONException to the caller instead of being caught here.
        Log.i(AtlasPluginDemoActivity.TAG, "sqSDKRecordAndUploadGameStats----str："+str);
        JSONObject jsonObject = AndroidToUnity.StringToJsonObject(str);
        if (jsonObject == null) {
            return;
        }
        String eventName = jsonObject.getString("eventName");
        String contents = jsonObject.getString("content");

        // content is read with getString and parsed again, so it has to hold JSON object text; if
        // that yields null, the method returns without calling the SDK or replying.
        JSONObject serJson=AndroidToUnity.StringToJsonObject(contents);
        if (serJson == null) {
            return;
        }

        Map<String, Object> contentMap = new HashMap<>();
        Iterator<String> iterator = serJson.keys();
        while (iterator.hasNext()) {
            String key = iterator.next();
            // get keeps each value's JSON type (for example a number stays a number), so the SDK
            // receives typed values rather than strings.
            contentMap.put(key, serJson.get(key));
        }
        try {
            riverSDKApi.sqSDKRecordAndUploadGameStats(_context, eventName, contentMap,
                    new SDKCallback() {
                        @Override
                        public void onResult(int statusCode, Map<String, String> params) {
                            if(statusCode==1){
                                Log.d(AtlasPluginDemoActivity.TAG, "sqSDKRecordAndUploadGameStats----success!");
                            } else {
                                String msg = params.get("msg");//返回业务层面的错误原因
                                Log.e(AtlasPluginDemoActivity.TAG, "sqSDKRecordAndUploadGameStats----failure msg:" + msg);
                            }
                            // Sent after either branch, carrying the status code as text, so the
                            // game learns the outcome only from that number.
                            AndroidToUnity.instance().SendSDKMessage(SqUtil.RECORD_AND_UP_LOAD_GAME_STATS, String.valueOf(statusCode));
                        }
                    }
            );
        } catch (Exception ex) {
            Log.v(AtlasPluginDemoActivity.TAG, "sqSDKRecordAndUploadGameStats调用失败："+ ex.getMessage() + ex.getStackTrace());
        }
    }




}
