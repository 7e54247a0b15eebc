/*
 * Shows a full-screen cover, inflated from the activity_splash layout, over the Unity player view
 * and removes it on request. onCreate stores the player and shows the cover, and onHideSplash
 * posts the removal to the UI thread. bgView doubles as the "cover is showing" flag, so repeated
 * shows add one cover and repeated hides remove it once.
 */
package com.alvelor.mysdk;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayer1;

/**
 * 自家Splash启动页
 * 处理显示和隐藏逻辑
 */
public class UnitySplashSDK {
    private View bgView = null; //自定义的启动页背包图
    private UnityPlayer mUnityPlayer = null; //unity的player signlton
    private static UnitySplashSDK mInstance ;
    //单例
    public static UnitySplashSDK getInstance() {
        if (mInstance == null) {
            synchronized (UnitySplashSDK.class) {
                if (mInstance == null) {
                    mInstance = new UnitySplashSDK();
                }
            }
        }
        return mInstance;
    }
    public void onCreate(UnityPlayer unityPlayer, Bundle bundle) {
        mUnityPlayer = unityPlayer;
        onShowSplash();
    }

    /**
     * 显示背景盖板
     */
    public void onShowSplash(){
        if(bgView != null) {
            return;
        }
        //显示自家的背景图
        try {
            // Inflated with a null parent, so layout params on the layout's root aren't applied;
            // addView supplies default params.
            bgView = LayoutInflater.from(UnityPlayer.currentActivity).inflate(
                UnityPlayer1.getLayoutId(UnityPlayer.currentActivity, "activity_splash")
                    , null);
            bgView.setBackgroundColor(Color.parseColor("#000000"));
            mUnityPlayer.addView(bgView);
        }catch (Exception e){
            // Cleared on failure so a later onShowSplash can try again.
            bgView = null;
            e.printStackTrace();
            Log.i("Unity", "[onShowSplash]" + e.toString());
        }
    }

    /**
     * 隐藏背景图
     */
    public void onHideSplash(){
        try {
            if(bgView == null) {
                return;
            }
            // View changes go through the UI thread. The posted task removes only the cover
            // captured here.
            final View view = bgView;
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mUnityPlayer.removeView(view);
                }
            });
            // Cleared before the posted removal runs, so a show in between inflates a new cover
            // while the pending task still removes the old one.
            bgView = null;
        }catch (Exception e){
            e.printStackTrace();
            Log.i("Unity", "[onHideSplash]" + e.toString());
        }
    }

}
