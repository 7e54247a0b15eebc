/*
 * Extends the base request body with a user map; create only runs the base setup, so user stays
 * empty for callers to fill.
 */
package com.calsavo.statistics.bean.request;

import android.content.Context;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;

public class SubRequestBean extends BaseRequestBean{
    @SerializedName("user")
        public HashMap user = new HashMap();


    @Override
    public SubRequestBean create(Context context) {
        super.create(context);
        return this;
    }

}
