/*
 * Callbacks for the start, each progress step and the end of a transfer.
 */
package com.lanrato.riversdk.net.callback;

import com.lanrato.riversdk.net.okhttp.plus.model.Progress;

/**
 * 回调接口-UI相关回调
 */
public interface UICallback {

    void onUIStart();

    void onUIProgress(Progress progress);

    void onUIFinish();

}
