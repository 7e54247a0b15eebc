package com.lanrato.riversdk.init

import android.content.Context
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.core.model.SDKInformation
import com.lanrato.riversdk.core.monitor.RiverDataMonitor
import com.lanrato.riversdk.http.RequestBuilder
import com.lanrato.riversdk.http.RequestManager
import com.lanrato.riversdk.netconfig.NetworkConfig
import com.lanrato.riversdk.task.JobTask

/**
 *
 * tests a https ip direct url
 *
 */
class HttpsIpDirectTestTask(private val context: Context) : JobTask("HttpsIPDirectTestTask") {

  override fun execute() {
    val isHttpsIpDirectTest =
      "1" == SDKInformation.getInstance().getRiverSDKSettings(context).httpsIPDirectTest
    LogHelper.d(TAG, "httpsIPDirectTest: $isHttpsIpDirectTest")
    if (isHttpsIpDirectTest) {
      try {
        testHttpsIpDirect()
      } catch (e: Exception) {
        e.printStackTrace()
      }
    }
  }

  private fun testHttpsIpDirect(){
    val url = NetworkConfig.getHttpsIPDirectTestUrl()
    LogHelper.d(TAG, "testHttpsIPDirect url:$url")
    // 检测是否是https的ip直连地址
    if(url == null || url.startsWith("http://")){
      LogHelper.d(TAG, "testHttpsIPDirect url isInvalid!")
      return
    }
    val builder = RequestBuilder.create()
    builder.setUrl(url)
    builder.setRequestMode(1)

    // 使用SDK封装的请求框架来发送请求
    val httpRes = RequestManager.getInstance().execute(builder)
    // A null response skips both the event and the log line. The event records statusCode as 1
    // when isSuccess() is true and 0 otherwise, alongside the URL, host header, error code and
    // message.
    if (httpRes != null) {
      val data = mutableMapOf(
        "url" to httpRes.requestUrl(),
        "hostHeader" to httpRes.hostHeader(),
        "statusCode" to if(httpRes.isSuccess()) 1 else 0,
        "errorCode" to httpRes.errorCode(),
        "msg" to httpRes.message()
      )
      RiverDataMonitor.getInstance()
        .trackEvent("custom_sdk_statistics", "ip_direct_test", data)
      LogHelper.d(TAG, "testHttpsIPDirect httpRes:$httpRes")
    }
  }

  companion object {
    private const val TAG = "HttpsIPDirectTestTask"
  }
}
