/*
 * Generic callback that reports either a typed result, which may be null, or a failure code with a
 * message.
 */
package com.lanrato.riversdk.callback3

interface ResultCallback<T> {
    fun onSuccess(result: T?)
    fun onFailed(errorCode: Int, msg: String?)
}
