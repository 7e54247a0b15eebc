/*
 * Builds the JSON-serializable request body. create fills the device and package sections from
 * their process-wide singletons and puts the stored user id into data, leaving ext empty for
 * callers.
 */
package com.calsavo.statistics.bean.request;

import android.content.Context;
import android.util.ArrayMap;

import com.google.gson.annotations.SerializedName;
import com.calsavo.statistics.bean.TempData;
import com.calsavo.statistics.util.PrefsHelper;

public class BaseRequestBean implements BeanFactory, BeanType {
    @SerializedName("device")
    public DeviceBean device;

    @SerializedName("package")
    public PackageBean packageBean;

    @SerializedName("data")
    public ArrayMap data = new ArrayMap();

    @SerializedName("ext")
    public ArrayMap ext = new ArrayMap();

    @Override
    public BaseRequestBean create(Context context) {
        device = DeviceBean.getInstance(context);
        packageBean = PackageBean.getInstance(context);
        // A missing preference yields an empty string, and calling create again overwrites this
        // entry.
        data.put("cp_user_id", PrefsHelper.getString(context, TempData.K_UUID,""));
        return this;
    }
}
