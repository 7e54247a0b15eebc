/*
 * Supplies the default brand for the resource strategy: a brand name read from SDK information
 * with an app-level fallback, plus a fixed brand code.
 */
package com.lanrato.riversdk.global.resource;

import android.text.TextUtils;

import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.util.AppInfoUtil;

public class DefaultBrandAdapter extends BrandAdapter {

    /**
     * Uses the brand name stored in SDKInformation, and falls back to AppInfoUtil's default brand
     * name when that is null or empty.
     */
    protected String resolveBrandName() {
        String brandName = SDKInformation.getInstance().getBrandName();
        if (TextUtils.isEmpty(brandName)){
            brandName = AppInfoUtil.getDefaultBrandName();
        }
        return brandName;
    }

    @Override
    public String getBrandCode() {
        return "37games";
    }
}
