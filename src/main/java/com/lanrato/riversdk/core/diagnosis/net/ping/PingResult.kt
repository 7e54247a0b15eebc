/*
 * Pairs one PingInfo measurement with the session, account, device and network context it was
 * taken in.
 */
package com.lanrato.riversdk.core.diagnosis.net.ping

import com.lanrato.riversdk.core.base.BaseEntityInterface

/**
 * 诊断接口参数实体类
 */
data class PingResult(
        val plat: String,
        val sid: String,
        val traceid: String,
        val account: String,
        val equip: String,
        val netOperator: String,
        val netType: String,
        val netDns: String,
        val ip: String,
        val pingInfo: PingInfo
) : BaseEntityInterface {

    /**
     * Declared outside the constructor, so copy, equals and hashCode ignore it; toString below
     * adds it back.
     */
    var time: String = ""

    override fun toString(): String {
        return "PingResult(plat='$plat', sid='$sid', traceid='$traceid', account='$account', equip='$equip', netOperator='$netOperator', netType='$netType', netDns='$netDns', ip='$ip', time='$time', pingInfo=$pingInfo)"
    }
}
