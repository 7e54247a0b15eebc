/*
 * Callbacks for a multi-step action: failure with code and message, cancellation, and progress
 * updates.
 */
package com.lanrato.riversdk.callback3

interface ActionCallback {

    /**
     * 步骤失败
     */
    fun onFailed(code: Int, msg: String?)

    /**
     * 取消步骤
     */
    fun onCancel()

    /**
     * 步骤更新
     */
    fun onProgress(progress: Int)


}
