package com.lanrato.riversdk.listener

/**
 * Receives data pushed to it, such as a changed remote switch.
 */
abstract class DataReceivedListener<T> {
    abstract fun onDataReceived(data: T)
}
