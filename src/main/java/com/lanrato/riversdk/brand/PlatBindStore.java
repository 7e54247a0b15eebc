package com.lanrato.riversdk.brand;

import android.content.Context;

import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.skin.SkinInfo;

/**
 * The brand the SDK's pages are shown in.
 */
public class PlatBindStore {

    /**
     * The skin brand (cloud setting or manifest, see SkinInfo) and the user centre's customer tag
     * (the cloud setting userCenterTag).
     */
    public static class BrandConfig {
        private final Context context;

        private BrandConfig(Context context) {
            this.context = context;
        }

        public static String getSkinBrand() {
            return SkinInfo.getSkinBrand();
        }

        public static BrandConfig getInstance(Context context) {
            return new BrandConfig(context);
        }

        public String getUserCenterTag() {
            if (context == null) {
                return null;
            }
            return SDKInformation.getInstance().getRiverSDKSettings(context).getUserCenterTag();
        }
    }
}
