/*
 * Sends the device environment report to the server. reportEnvToServer first adds a dmaType entry
 * to the caller's params. It then wraps the params in a RequestEntity and sends them to the
 * hardware report URL through HttpRequestManager. The callback treats a "result" of 1 as success
 * and passes the "data" object to handleSuccess. It calls finishEnvReportTask after any non-null
 * response, whether or not it succeeded.
 */
package com.lanrato.riversdk.envreport

import android.content.Context

import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.core.model.RequestEntity
import com.lanrato.riversdk.net.HttpRequestManager
import com.lanrato.riversdk.privacy.PrivacyManager
import com.lanrato.riversdk.r1.net.JsonResponseCallback
import com.lanrato.riversdk.r1.util.StringUtils
import com.lanrato.riversdk.report.ReportTask
import com.lanrato.riversdk.urls.UrlPaths

import org.json.JSONObject

/**
 * 向服务器上报环境信息
 */
class GlobalEnvReportTask :ReportTask(){

    override fun reportEnvToServer(context: Context, params: MutableMap<String, Any>) {
        LogHelper.d(TAG,"reportEnvToServer context="+context+" params="+params)
        val hardwareReportUrl = UrlPaths.getHardwareReportUrl()
        //추가 dmaType
        appendDmaType(context, params);
        // The caller's map is changed in place, so after this call it also holds dmaType.
        val requestEntity = RequestEntity.obtain(params)

        val callback: JsonResponseCallback<JSONObject> = object: JsonResponseCallback<JSONObject>(){
            override fun callbackError(error: String) {
                LogHelper.e(TAG,"device information report error :$error")
            }

            override fun callbackSuccess(result: JSONObject?) {
                LogHelper.w(TAG, "device information report callbackSuccess result:" + StringUtils.toJsonString(result))
                if (result != null) {
                    // A missing "result" key reads as 0, which goes down the failure branch.
                    val code = result.optInt("result")
                    val msg = result.optString("msg")
                    if (code == 1) {
                        LogHelper.i(TAG,"device information report Success!")
                        handleSuccess(result.optJSONObject("data"))
                    } else {
                        LogHelper.i(TAG,"device information report fail msg = $msg")
                    }
                    // This runs for both success and server-reported failure. It is not reached
                    // from callbackError or when the result is null.
                    finishEnvReportTask(context)
                }
            }
        }
        HttpRequestManager.getInstance().request(context, hardwareReportUrl, requestEntity, 1, callback)
    }

    //처리 dmaType
    private fun appendDmaType(context: Context, appendMaps: MutableMap<String, Any>) {
        // A dmaType already supplied by the caller is kept and never recomputed.
        if (appendMaps.containsKey(KEY_DMA_TYPE)) {
            return
        }
        val privacyManager = PrivacyManager.instance
        var dmaType = privacyManager.getDmaType(context)
        val rule = privacyManager.getPrivacyRule(context)
        LogHelper.d(TAG, "privacyRule:$rule")
        // Example: dmaType "2" with rule 3 becomes "3". With rule 0 or 6 it stays "2", and any
        // other dmaType passes through unchanged.
        if ("2" == dmaType && rule != 6 && rule != 0) {
            dmaType = "3"
            LogHelper.d(TAG, "SET    dmaType:3")
        }

        appendMaps[KEY_DMA_TYPE] = dmaType
    }

    companion object{
        private const val TAG = "GlobalEnvReportTask"
        private const val KEY_DMA_TYPE = "dmaType"
    }
}
