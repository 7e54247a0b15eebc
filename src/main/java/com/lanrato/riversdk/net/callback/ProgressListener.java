/*
 * Callback contract for receiving transfer progress as Progress objects.
 */
package com.lanrato.riversdk.net.callback;

import com.lanrato.riversdk.net.okhttp.plus.model.Progress;

/**
 * 回调接口-进度监听
 */
public interface ProgressListener {

    void onProgress(Progress progress);

}
