package com.lanrato.riversdk.core.diagnosis.net.ping

import com.lanrato.riversdk.core.base.BaseEntityInterface

/**
 * Ping结果
 */
data class PingInfo(
        val method: String = "ping",
        val host_ip: String,
        val host: String,
        val max: String,
        val min: String,
        val avg: String,
        val stddev: String,
        val loss: String,
        val count: Int = 10,
        val size: String = "64byte",
        val responseNum: Int,
        val interval: String = "200ms",
        val timestamp: String
) : BaseEntityInterface
