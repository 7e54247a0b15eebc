package com.lanrato.riversdk.support;

import android.content.Context;

import java.util.UUID;

/**
 * Makes a client id for a device that has no advertising id: a name-based UUID of the device
 * uuid and the package.
 */
public class DeviceClientInfo {
    private final Context context;

    public DeviceClientInfo(Context context) {
        this.context = context;
    }

    public UUID createId() {
        String seed = DeviceInfoUtil.getDeviceUuid(context) + context.getPackageName();
        return UUID.nameUUIDFromBytes(seed.getBytes());
    }
}
