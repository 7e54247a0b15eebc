/*
 * Collects device attributes once per process into a shared instance that request bodies embed
 * under the device key. Fields are filled on the first getInstance call and never refreshed
 * afterwards, so values such as net reflect the state at that moment.
 */
package com.calsavo.statistics.bean.request;

import android.content.Context;
import android.os.Build;

import com.google.gson.annotations.SerializedName;
import com.calsavo.statistics.util.DeviceInfo;

public class DeviceBean implements BeanFactory, BeanType {
    @SerializedName("oaid")
    public String oaid;
    @SerializedName("device_uuid")
    public String device_uuid;
    @SerializedName("mac")
    public String mac;
    @SerializedName("cpu")
    public String cpu;
    @SerializedName("os_version")
    public String os_version;
    @SerializedName("model")
    public String model;
    @SerializedName("rom")
    public String rom;
    @SerializedName("net")
    public String net;
    @SerializedName("os")
    public String os;
    @SerializedName("android_id")
    public String android_id;
    @SerializedName("ua")
    public String ua;
    @SerializedName("language")
    public String language;
    @SerializedName("advertising_id")
    public String advertising_id;
    private static DeviceBean instance;

    public static DeviceBean getInstance(Context context) {
        // Double-checked locking: the second null check stops two threads that both passed the
        // first from each building an instance.
        if (instance == null){
            synchronized (DeviceBean.class){
                if (instance == null){
                    instance = new DeviceBean().create(context);
                }
            }
        }
        return instance;
    }

    @Override
    public DeviceBean create(Context context) {
        device_uuid = DeviceInfo.getUUID(context);
        mac = DeviceInfo.getMacAddress(context);
        // A failure reading the ABI is swallowed, leaving cpu null while the other fields still
        // load.
        try {
            cpu = Build.CPU_ABI;
        } catch (Throwable e) {
        }
        os_version = Build.VERSION.RELEASE;
        model = DeviceInfo.getModel();

        rom = DeviceInfo.getRom();
        net = DeviceInfo.getNetworkInfo(context);
        os = "2";
        android_id = DeviceInfo.getRealAndroidId(context);
        ua = DeviceInfo.getUserAgent(context);
        language = DeviceInfo.getSystemLanguage();

        advertising_id =  getAdvertisingId();
        return this;
    }

    /**
     * Returns an empty string here; because it is public and non-final, a subclass can override
     * it.
     */
    public String getAdvertisingId() {
        return "";
    }
}
