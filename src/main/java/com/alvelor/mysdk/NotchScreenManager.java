/*
 * Detects whether the display has a notch and stores the top safe inset and the larger side inset
 * in static fields, which getStatusHeight and the getNotchSize getters return. On API 28+ it reads
 * the DisplayCutout from the decor view's root insets in a task posted to that view, so values
 * appear only after the task runs. On API 26–27 it ORs vendor-specific reflective probes and uses
 * the framework status bar height for both values. Below API 26 nothing is measured, isNotch stays
 * false and the getters return -1. The singleton keeps the first Context it receives in a static
 * field that the probes read.
 */
package com.alvelor.mysdk;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.util.Log;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

public class NotchScreenManager {
    private boolean isNotch = false;
    /**
     * Set only when the singleton is first built; later getInstance calls with another context
     * don't replace it.
     */
    private static Context context;

    private NotchScreenManager(Context temp){
        context = temp;
    }
    /**
     * -1 means not measured. It stays -1 below API 26, when no cutout is reported, or when the
     * reflective status bar lookup fails on API 26–27.
     */
    private static int _statusHeight = -1;
    private static int _statusWidth = -1;

    private static NotchScreenManager instance = null;

    /* VIVO */
    public static final int VIVO_NOTCH = 0x00000020; //是否有刘海
    public static final int VIVO_FILLET = 0x00000008; //是否有圆角


    /**
     * Not synchronized; the context argument is ignored after the first call.
     */
    public static NotchScreenManager getInstance(Context context) {
        if (instance == null) {
            instance = new NotchScreenManager(context);
        }
        return instance;
    }
    /**
     * 系统是否使用了刘海屏
     * @return
     */
    public boolean isNotch() {
        return isNotch;
    }
    public void initCheckNotchScreen(Activity activity){
        Log.v("NotchScreenManager","检测刘海:-0");
        if (activity == null){
            Log.v("NotchScreenManager","检测刘海:-5");
            return;
        }
        Log.v("NotchScreenManager","检测刘海:-1");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P){
            Log.v("NotchScreenManager","检测刘海:-3");
            // Android P 官方提供了判断的方法
            View decorView = activity.getWindow().getDecorView();
            if (decorView != null){
                // Root insets exist only once the view is attached, so the query is deferred with
                // post instead of run during onCreate, where it would typically find null.
                decorView.post(new Runnable() {
                    @Override
                    public void run() {
                        WindowInsets windowInsets = decorView.getRootWindowInsets();
                        if (windowInsets != null) {
                            DisplayCutout displayCutout = windowInsets.getDisplayCutout();
                            if (displayCutout != null) {
                                Log.v("NotchScreenManager","检测刘海:-4");
                                List<Rect> rects = displayCutout.getBoundingRects();
                                // A cutout with no bounding rects counts as no notch, but its safe
                                // insets are still recorded below.
                                if (rects == null || rects.size() == 0) {
                                    isNotch = false;
                                } else {
                                    isNotch = true;
                                }
                                // The top inset serves as both status height and portrait notch
                                // size; width takes the larger side inset, so left 0 and right 96
                                // gives 96.
                                _statusHeight = displayCutout.getSafeInsetTop();
                                _statusWidth = Math.max(displayCutout.getSafeInsetLeft(),displayCutout.getSafeInsetRight());
                            }else{
                                isNotch = false;
                            }
                        }else{
                            isNotch = false;
                            Log.v("NotchScreenManager","检测刘海:-5");
                        }
                    }
                });
            }
        }else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            Log.v("NotchScreenManager","检测刘海:-2");
            try{
                String rom = "当前设备是：";
                // Short-circuit OR: the probes run in this order and stop at the first true, so a
                // device where the Huawei probe reports true never runs the MIUI, Vivo or OPPO
                // probes.
                isNotch = hasNotchAtHuawei() || hasNotchAtMIUI() || hasNotchAtVivo() || hasNotchAtOPPO();

                // The rom label feeds only the log line below; detection doesn't depend on it.
                if (Rom.isEmui()) {
                    rom = "当前设备是：华为";
                } else if (Rom.isVivo()) {
                    rom = "当前设备是：Vivo";
                } else if (Rom.isOppo()) {
                    rom = "当前设备是：Oppo";
                } else if (Rom.isMiui()) {
                    rom = "当前设备是：小米";
                }

                try {
                    // Looks up the resource id of the internal status_bar_height dimension by
                    // reflection and resolves it to pixels; the same value goes to width because
                    // no side inset is known on this path.
                    Class<?> c = Class.forName("com.android.internal.R$dimen");
                    Object obj = c.newInstance();
                    Field field = c.getField("status_bar_height");
                    int x = Integer.parseInt(field.get(obj).toString());
                    _statusHeight = context.getResources().getDimensionPixelSize(x);
                    _statusWidth = context.getResources().getDimensionPixelSize(x);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Log.v("NotchScreenManager",rom+" ，是否凹形屏： "+isNotch);
            }catch (Exception e){
                Log.v("NotchScreenManager",e.getStackTrace()+","+e.getMessage());
                e.printStackTrace();
            }
        }

        Log.v("NotchScreenManager","检测刘海:-5");

    }


    /**
     * 刘海屏全面屏区域解析：
     * "com.huawei.android.util.HwNotchSizeUtil"
     * 应用判断方法hasNotchInScreen()是否有刘海
     * public int[] getNotchSize()，获取刘海尺寸：width、height；
     * int[0]值为刘海宽度 int[1]值为刘海高度。
     */
    public boolean hasNotchAtHuawei() {
        // A null context is only logged; getClassLoader below then throws NullPointerException,
        // the generic handler catches it, and the method returns false.
        if (context == null){
            Log.v("NotchScreenManager","context == null ");
        }
        boolean ret = false;
        try {
                ClassLoader cl = context.getClassLoader();
                Log.v("NotchScreenManager","hasNotchAtHuawei == 0 "+ret);
                Class HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
                Log.v("NotchScreenManager","hasNotchAtHuawei == 1 "+ret);
                Method get = HwNotchSizeUtil.getMethod("hasNotchInScreen");
                // Static method, so the class object passed as receiver is ignored.
                ret = (boolean) get.invoke(HwNotchSizeUtil);
                Log.v("NotchScreenManager","hasNotchAtHuawei == 2 "+ret);
        } catch (ClassNotFoundException e) {
            Log.v("NotchScreenManager","hasNotchAtHuawei ClassNotFoundException"+e.getMessage()+"."+e.getStackTrace());
        } catch (NoSuchMethodException e) {
            Log.v("NotchScreenManager","hasNotchAtHuawei NoSuchMethodException"+e.getMessage()+"."+e.getStackTrace());
        } catch (Exception e) {
            Log.v("NotchScreenManager","hasNotchAtHuawei Exception"+e.getMessage()+"."+e.getStackTrace());
        }
        return ret;
    }

    /**
     * 刘海屏全面屏区域解析：
     * "android.util.FtFeature"
     * 应用判断方法isFeatureSupport(int)是否有刘海：
     * 0x00000020:是否有刘海
     * 0x00000008:是否有圆角
     */
    public boolean hasNotchAtVivo() {
        if (context == null){
            Log.v("NotchScreenManager","context == null ");
        }
        boolean ret = false;
        try {
            ClassLoader classLoader = context.getClassLoader();
            Class FtFeature = classLoader.loadClass("android.util.FtFeature"); //设备类
            Method method = FtFeature.getMethod("isFeatureSupport",int.class); //方法
            // Asks the vendor feature API about VIVO_NOTCH; a missing class or method lands in the
            // catches and returns false.
            ret = (boolean) method.invoke(FtFeature, VIVO_NOTCH);
        } catch (ClassNotFoundException e) {
            Log.v("NotchScreenManager","hasNotchAtVivo ClassNotFoundException"+e.getMessage()+"."+e.getStackTrace());
        } catch (NoSuchMethodException e) {
            Log.v("NotchScreenManager","hasNotchAtVivo NoSuchMethodException"+e.getMessage()+"."+e.getStackTrace());
        } catch (Exception e) {
            Log.v("NotchScreenManager","hasNotchAtVivo Exception"+e.getMessage()+"."+e.getStackTrace());
        }
        return ret;
    }

    /**
     * 刘海屏全面屏区域解析：
     * "android.content.pm.PackageManager"
     * 应用判断方法hasSystemFeature("com.oppo.feature.screen.heteromorphism") 有此特性返回是true，反之是false;
     */
    public boolean hasNotchAtOPPO() {
        if (context == null){
            Log.v("NotchScreenManager","context == null ");
        }
        boolean ret = false;
        try {
            // Plain PackageManager feature query with no reflection; false when the feature isn't
            // declared.
            ret = context.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
        } catch (Exception e) {
            Log.v("NotchScreenManager","hasNotchAtOPPO Exception"+e.getMessage()+"."+e.getStackTrace());
        }
        return ret;
    }

    /**
     * 刘海屏全面屏区域解析：
     * "android.os.SystemProperties"
     * 应用判断方法getInt(key,0):
     * 0:非刘海屏；
     * 1:刘海屏.
     */
    public boolean hasNotchAtMIUI() {
        if (context == null){
            Log.v("NotchScreenManager","context == null ");
        }
        boolean ret = false;
        try {
            ClassLoader classLoader = context.getClassLoader();
            Class SystemProperties = classLoader.loadClass("android.os.SystemProperties"); //设备类
            Method method = SystemProperties.getMethod("getInt", String.class,int.class);
            // Only 1 counts as a notch; the default 0 applies when the property is absent.
            int num = (int) method.invoke(SystemProperties, "ro.miui.notch",0);
            ret = (num == 1);
        } catch (Exception e) {
            Log.v("NotchScreenManager","hasNotchAtMIUI Exception"+e.getMessage()+"."+e.getStackTrace());
        }
        return ret;
    }
    /**
     * The context parameter isn't read; the result is the static value, -1 until measured.
     */
    public static int getStatusHeight(Context context){
        Log.v("NotchScreenManager","[SCREEN_DEBUG] getStatusHeight():"+_statusHeight);
        return _statusHeight;
    }
    public static int getNotchSize_Horizontal(){
        return _statusWidth;
    }
    public static int getNotchSize_Portrait(){
        return _statusHeight;
    }
    /**
     * Synchronous, unlike initCheckNotchScreen; returns null below API 28, before the view is
     * attached, or when there is no cutout.
     */
    public static DisplayCutout isAndroidP(Activity activity){
        View decorView = activity.getWindow().getDecorView();
        if (decorView != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowInsets windowInsets = decorView.getRootWindowInsets();
            if (windowInsets != null) {
                return windowInsets.getDisplayCutout();
            }
        }
        return null;
    }
    public static int getInt(String key,Activity activity){
        int value = 0;
        // Reads the property only on MIUI; elsewhere, or when a caught reflection exception
        // occurs, the result stays 0.
        if (Rom.isMiui()){
            try {
                Class<?> systemPropertiesClass = activity.getClassLoader().loadClass("android.os.SystemProperties");
                Method getIntMethod = systemPropertiesClass.getMethod("getInt", String.class, int.class);
                value = (Integer)getIntMethod.invoke(systemPropertiesClass, new String(key), new Integer(0));
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
        return value;
    }
}
