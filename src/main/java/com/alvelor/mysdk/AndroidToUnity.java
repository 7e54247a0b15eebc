/*
 * Bridges native code to the Unity side. A lazily created shared instance posts string messages to
 * one fixed Unity object, and static helpers convert between maps or strings and org.json objects.
 * Each message joins the function name and the data with an underscore, so a name that itself
 * contains an underscore can't be told apart from its data in the joined string.
 */
package com.alvelor.mysdk;

import com.unity3d.player.UnityPlayer;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AndroidToUnity {
    /**
     * Built on the first call to instance() with no locking, so two threads racing that first call
     * could each create one.
     */
    private static AndroidToUnity _instance;
    //向unity发送消息监听
    private String bright = "AndroidBright";

    public static AndroidToUnity instance(){
        if(_instance == null){
            _instance = new AndroidToUnity();
        }
        return _instance;
    }

    public void SendMySDKMessage(String funName,String dataStr) {
        // Example: funName "GetImagePath" and dataStr "/a/b.jpg" arrive at the CustomEvent method
        // as "GetImagePath_/a/b.jpg"; SendSDKMessage differs only in targeting SDKEvent.
        UnityPlayer.UnitySendMessage(bright, "CustomEvent", funName +"_" +dataStr);
    }
    public void SendSDKMessage(String funName,String dataStr) {
        UnityPlayer.UnitySendMessage(bright, "SDKEvent", funName +"_" +dataStr);
    }


    /**
     * 将map转为json字符串
     *
     * @param map
     */
    public static String JSONStringer(Map<String, String> map) {
        // A JSONException part-way through keeps the entries put before it, so the returned string
        // may hold only part of the map.
        JSONObject jsonObject = new JSONObject();
        try {
            for (Map.Entry<String, String> entry : map.entrySet()) {
                jsonObject.put(entry.getKey(), entry.getValue());
            }
        } catch (JSONException ee) {
            ee.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * string转jsonobject，解析失败返回null
     */
    public static JSONObject StringToJsonObject(String arg) {
        // Unparsable input yields null rather than an exception, so callers must null-check;
        // StringToJsonArray follows the same rule.
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(arg);
        } catch (JSONException ee) {
            ee.printStackTrace();
        }
        return jsonObject;
    }

    public static JSONArray StringToJsonArray(String arr) {
        JSONArray jsonArray = null;
        try {
            jsonArray = new JSONArray(arr);
        } catch (JSONException ee) {
            ee.printStackTrace();
        }
        return jsonArray;
    }
}
