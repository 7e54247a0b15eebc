/*
 * Lazily creates one shared handler that routes SDK login calls to a per-platform AuthHandler.
 * Each public method first checks that the AUTH component config accepts the action's platform. It
 * then looks up the handler for that platform in AUTH_HANDLER_MAP and forwards the call with the
 * platform id from PlatformInfo.PLATFORM_ID_MAP and the action's callback. A null action makes
 * every method return without calling anything. Only the auth overloads report a rejected
 * platform, through onFailure(0, "params error!!").
 */
package com.lanrato.riversdk.auth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.component.core.model.ComponentType;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.auth.AuthHandler;
import com.lanrato.riversdk.registry.BaseComponent;
import com.lanrato.riversdk.util.TimeUtils;
import com.lanrato.riversdk.auth.AuthAction;

/**
 * sdk登录内部逻辑处理
 */
public class RiverAuthHandler extends BaseComponent {
    private static final String TAG = "RiverAuthHandler";

    /**
     * volatile so that the double-checked locking in getInstance never hands another thread a
     * reference to a half-built object.
     */
    private volatile static RiverAuthHandler instance;

    private RiverAuthHandler(){}

    /**
     * The first null test skips the lock once the instance exists. The second, inside the lock,
     * stops two threads that both saw null from each creating an instance.
     */
    public static RiverAuthHandler getInstance(){
        if(instance == null){
            synchronized (RiverAuthHandler.class){
                if(instance == null){
                    instance = new RiverAuthHandler();
                }
            }
        }
        return instance;
    }

    //------------------------------------------ 以下是用户公开方法 ------------------------------------

    /**
     * 初始化引导
     */
    public void init(Context context, AuthAction action){
        LogHelper.d(TAG,"init");
        if(action == null) return;
        // A platform the config rejects is ignored silently here. Unlike auth, init never calls
        // the callback's onFailure.
        if(getConfigHelper(ComponentType.AUTH).checked(action.getPlatform())) {
            AuthHandler authHandler = (AuthHandler) AUTH_HANDLER_MAP.get(action.getPlatform());
            authHandler.init(context,PlatformInfo.PLATFORM_ID_MAP.get(action.getPlatform()),action.getCallback());
        }
    }

    /**
     * 登录
     *
     * @param activity Activity上下文
     * @param authAction callback回调
     */
    public void auth(Activity activity, int authType, AuthAction authAction) {
        // Passes a new empty Bundle, so the platform handler always receives a non-null bundle
        // from this overload.
        auth(activity, authType, new Bundle(), authAction);
    }

    /**
     * 以指定渠道登录
     *
     * @param activity  Activity上下文
     * @param authType  登录类型
     * @param bundle    透传的额外参数
     * @param authAction callback回调
     */
    public void auth(Activity activity, int authType, Bundle bundle, AuthAction authAction) {
        LogHelper.d(TAG, "auth type=" + authType);
        // A null action or an invalid activity returns before any callback, so the caller gets no
        // failure notice in that case.
        if (authAction == null || !TimeUtils.isActivityValid(activity)) {
            return;
        }

        if(getConfigHelper(ComponentType.AUTH).checked(authAction.getPlatform())) {
            AuthHandler authHandler = (AuthHandler) AUTH_HANDLER_MAP.get(authAction.getPlatform());
            authHandler.auth(activity,PlatformInfo.PLATFORM_ID_MAP.get(authAction.getPlatform()),authType, bundle,authAction.getCallback());
        }else if(authAction.getCallback() != null){
            // Failure code 0 is used for a platform the config rejects. It is only sent when the
            // action carries a callback.
            authAction.getCallback().onFailure(0,"params error!!");
        }
    }

    /**
     * Same checks and failure path as the overload above, but without an auth type. It calls the
     * handler's auth variant that takes no type argument.
     */
    public void auth(Activity activity,Bundle bundle,AuthAction authAction){
        if (authAction == null || !TimeUtils.isActivityValid(activity)) {
            return;
        }

        if(getConfigHelper(ComponentType.AUTH).checked(authAction.getPlatform())) {
            AuthHandler authHandler = (AuthHandler) AUTH_HANDLER_MAP.get(authAction.getPlatform());
            authHandler.auth(activity,PlatformInfo.PLATFORM_ID_MAP.get(authAction.getPlatform()),bundle,authAction.getCallback());
        }else if(authAction.getCallback() != null){
            authAction.getCallback().onFailure(0,"params error!!");
        }
    }

    /**
     * Unlike auth, this does not check the activity's validity. It only needs a non-null action
     * whose platform the config accepts.
     */
    public void onActivityResult(Activity activity,int requestCode,int resultCode,Intent data, AuthAction authAction) {
        LogHelper.d(TAG,"onActivityResult");
        if (authAction == null) {
            return;
        }

        if(getConfigHelper(ComponentType.AUTH).checked(authAction.getPlatform())) {
            AuthHandler authHandler = (AuthHandler) AUTH_HANDLER_MAP.get(authAction.getPlatform());
            authHandler.onActivityResult(activity,requestCode,resultCode,data);
        }
    }


    /**
     * Passes only the context to the platform handler. The action's callback is not used on this
     * path.
     */
    public void dispose(Context context,AuthAction authAction){
        LogHelper.d(TAG,"dispose");
        if (authAction == null) {
            return;
        }

        if(getConfigHelper(ComponentType.AUTH).checked(authAction.getPlatform())) {
            AuthHandler authHandler = (AuthHandler) AUTH_HANDLER_MAP.get(authAction.getPlatform());
            authHandler.dispose(context);
        }
    }
}
