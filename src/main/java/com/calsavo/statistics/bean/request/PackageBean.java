/*
 * Describes the app and its configured ids, built once per process by getInstance and embedded in
 * request bodies under the package key. Config values come from ConfigReader, while the name and
 * version come from the Android PackageManager.
 */
package com.calsavo.statistics.bean.request;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.google.gson.annotations.SerializedName;
import com.calsavo.statistics.util.ConfigReader;

public class PackageBean implements BeanType, BeanFactory {
    @SerializedName("game_id")
    public String game_id;
    @SerializedName("child_id")
    public String child_id;
    @SerializedName("pid")
    public String pid;
    @SerializedName("package_id")
    public String package_id;
    @SerializedName("game_version")
    public String game_version;
    @SerializedName("package_name")
    public String package_name;
    @SerializedName("package_version")
    public String package_version;
    @SerializedName("sdk_version")
    public String sdk_version;

    private static PackageBean instance;

    public static PackageBean getInstance(Context context){
        if (instance == null) {
            synchronized(PackageBean.class){
                if (instance == null) {
                    instance = new PackageBean().create(context);
                }
            }
        }
        return instance;
    }


    @Override
    public PackageBean create(Context context) {
        game_id = ConfigReader.getGameId(context);
        // When the control flag is true, child_id and pid are forced to "0" instead of being read
        // from config.
        if (ConfigReader.getControl(context)) {
            try {
                child_id = "0";
                pid = "0";
            } catch (Exception e) {
            }
        } else {
            child_id = ConfigReader.getChildId(context);
            pid = ConfigReader.getPid(context);
        }
        package_id = ConfigReader.getPackageId(context);
        package_name = context.getPackageName();
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(package_name, 0);
            // versionName becomes package_version and versionCode becomes its decimal string, e.g.
            // 37 becomes "37"; a null PackageInfo gives empty strings.
            package_version = packageInfo == null ? "" : packageInfo.versionName;
            game_version = packageInfo == null ? "" : String.valueOf(packageInfo.versionCode);
        } catch (Exception e) {
            // On lookup failure only package_version is reset; game_version keeps its prior value,
            // which is null on a fresh bean.
            package_version = "";
        }
        sdk_version = "1.0.24";
        return this;
    }
}
