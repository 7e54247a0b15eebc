/*
 * Sends a JSON body by a blocking HTTP POST and reports the result through a Callback on the
 * calling thread. A 200 response body is read in full but only logged, and success is signalled
 * with a null JSON argument. Other status codes go to onFailed with the code and reason phrase,
 * and any exception goes to onFailed with a fixed code.
 */
package com.calsavo.statistics.net;

import com.calsavo.statistics.callback.Callback;
import com.calsavo.statistics.util.LogUtils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtils {


    /**
     * Blocks for connect and read, five seconds each at most, so it must not run on the Android
     * main thread.
     */
    public static void httpsSyncPost(String urlStr, String content, Callback callback) {
        HttpURLConnection conn = null;
        try {
            URL url = new URL(urlStr);
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json");
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            // With null content, no body is written.
            if (content != null) {
                OutputStream os = conn.getOutputStream();
                os.write(content.getBytes("UTF-8"));
            }
            int responseCode = conn.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                StringBuilder responseResult = new StringBuilder();
                String line = null;
                while ((line = br.readLine()) != null) {
                    responseResult.append(line);
                }
                br.close();
                LogUtils.showLogE(responseCode + " " + conn.getResponseMessage());
                // The callback receives null, not the parsed response.
                callback.onSuccess(null);
                LogUtils.showLogE(" return : " + responseResult.toString());
            } else {
                LogUtils.showLogE(responseCode + " " + conn.getResponseMessage());
                callback.onFailed(responseCode, conn.getResponseMessage());
            }
        } catch (Exception e) {
            // This also catches exceptions thrown by the callback inside the try block, so a
            // throwing onSuccess also leads to onFailed.
            callback.onFailed(11028, e.getMessage());
            LogUtils.showLogE(" Exception is " + e.getMessage());
        } finally {
            // Disconnect runs on every path once a connection has been opened.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
