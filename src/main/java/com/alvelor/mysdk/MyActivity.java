/*
 * Hosts the Unity player. On creation it applies the cutout mode from manifest metadata, makes the
 * navigation bar translucent when one exists, shows the splash cover and starts notch detection.
 * It then relays system callbacks to Unity. An album pick (request 1) is handed to JavaContext for
 * cropping, and the crop result (request 2) sends the image path as "GetImagePath". Permission
 * codes 7 and 8 open the album or report notification consent, and orientation or size changes
 * re-send the screen size. cropImageUri links the two result branches, so request 1 must arrive
 * before request 2 can yield a path.
 */
package com.alvelor.mysdk;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;

import java.lang.reflect.Method;

public class MyActivity extends UnityPlayerActivity1 {
    /**
     * Previous configuration, compared in onConfigurationChanged to find which aspects changed.
     */
    private Configuration mLastConfig;

    //裁剪图片存放的地址
    private Uri cropImageUri;
    private MyActivity _activity = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, so the flag is already true while the parent's creation runs.
        JavaContext.hasCreate = true;
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P){
            Boolean supportNotch = false;
            try{
                android.content.pm.ApplicationInfo appInfo = getPackageManager().getApplicationInfo(getPackageName(),
                        PackageManager.GET_META_DATA);
                // A null metadata bundle throws here and is caught, and a missing key returns
                // false; either way supportNotch stays false.
                supportNotch = appInfo.metaData.getBoolean("android.notch_support");
            }catch (Exception e){
                e.printStackTrace();
                Log.v("MyActivity","support:"+e.getMessage()+","+e.getStackTrace());
            }
            Log.v("MyActivity","supportNotch:"+supportNotch);
            if (supportNotch){
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                // SHORT_EDGES lets the window draw into the cutout area along the short edges of
                // the screen.
                lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                getWindow().setAttributes(lp);
            }
        }
        _activity = this;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Adds translucent navigation only when a bar is detected; _activity was assigned
                // just above.
                if (checkDeviceHasNavigationBar() && _activity != null) {
                    _activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                }
            }
        });
        // Adds the splash cover over the Unity player view; it stays until
        // UnitySplashSDK.onHideSplash runs.
        UnitySplashSDK.getInstance().onCreate(mUnityPlayer,savedInstanceState);

        // On API 28+ detection is posted to the decor view, so notch results are not ready when
        // this call returns.
        NotchScreenManager.getInstance(_activity).initCheckNotchScreen(_activity);
        // Copied rather than referenced, so the baseline doesn't track later changes to the live
        // configuration object.
        mLastConfig = new Configuration(getResources().getConfiguration());
    }

    public boolean checkDeviceHasNavigationBar() {
        boolean hasNavigationBar = false;
        Resources rs = getResources();
        // Starts from the framework resource config_showNavigationBar; if the resource isn't found
        // (id 0) the default false stands.
        int id = rs.getIdentifier("config_showNavigationBar", "bool", "android");
        if (id > 0) {
            hasNavigationBar = rs.getBoolean(id);
        }
        try {
            Class systemPropertiesClass = Class.forName("android.os.SystemProperties");
            Method m = systemPropertiesClass.getMethod("get", String.class);
            // A property value of "1" forces false and "0" forces true; any other value, or a
            // reflection failure, keeps the resource result.
            String navBarOverride = (String) m.invoke(systemPropertiesClass, "qemu.hw.mainkeys");
            if ("1".equals(navBarOverride)) {
                hasNavigationBar = false;
            } else if ("0".equals(navBarOverride)) {
                hasNavigationBar = true;
            }
        } catch (Exception ignored) {

        }
        return hasNavigationBar;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.v("MyActivity","onActivityResult.resultCode"+resultCode+requestCode);
        super.onActivityResult(requestCode, resultCode, data);
        // A null intent skips both branches; resultCode isn't checked, so a non-null intent with a
        // non-OK result still proceeds.
        if(data == null){
            return;
        }
        if (requestCode == 1) {//相册
            //跳转activity 去编辑图片
            Log.v("MyActivity","onActivityResult.startPhotoZoom"+resultCode);
            // Kept so the crop branch can resolve the same image; the path is later taken from
            // this URI, not from the crop result data.
            cropImageUri= data.getData();
            JavaContext.startPhotoZoom(data.getData());
        } else if (requestCode == 2) {
            // If a crop result arrives with no earlier pick in this instance, for example after
            // the activity was recreated, the field is null and nothing is sent.
            if (cropImageUri != null) {
                String path = JavaContext.getImagePath(cropImageUri);
                AndroidToUnity.instance().SendMySDKMessage("GetImagePath", path);
            }
            Log.i("MyActivity", "跳转activity 修改截图完成");
        }

    }

    //监听权限请求回调
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 7) { //相册权限
            // Only the first result is checked; an empty array, as from a dismissed dialog, counts
            // as not granted and does nothing here, while under code 8 it sends "false".
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) { //用户授予权限
                JavaContext.OpenAlbum();
            }
        }else if(requestCode == 8){ //通知权限
            Log.v(JavaContext.TAG,"requestNotificationCallBack");
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) { //用户授予权限
                Log.v(JavaContext.TAG,"requestNotificationCallBack--success");
                AndroidToUnity.instance().SendMySDKMessage("PUSHNOTICATION", "true");
            } else { //用户拒绝之后
                Log.v(JavaContext.TAG,"requestNotificationCallBack--refuse");
                AndroidToUnity.instance().SendMySDKMessage("PUSHNOTICATION", "false");
            }
        }
    }

    //重力，屏幕旋转触发该事件
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (mLastConfig != null) {
            // diff returns a bit mask of changed fields; portrait to landscape, for example, sets
            // CONFIG_ORIENTATION and normally CONFIG_SCREEN_SIZE, and either bit triggers a single
            // send.
            int diff = newConfig.diff(mLastConfig);
            boolean orientation = (diff & ActivityInfo.CONFIG_ORIENTATION) != 0;
            boolean screen = (diff & ActivityInfo.CONFIG_SCREEN_LAYOUT) != 0;
            boolean screenSize = (diff & ActivityInfo.CONFIG_SCREEN_SIZE) != 0 ||
                    (diff & ActivityInfo.CONFIG_SMALLEST_SCREEN_SIZE) != 0;
            if (orientation || screen || screenSize) {
                JavaContext.sendRealScreenSizeToUnity();
            }
        }
        // The baseline is replaced on every call, even when nothing relevant changed.
        mLastConfig = new Configuration(newConfig);
    }

}
