package com.lanrato.riversdk.purchase3

import com.lanrato.riversdk.core.purchase.model.PurchaseInfo

/**
 * 数据容器：承载 purchaseInfo / isStoreOpen / linkOutMode。
 */
class PurchaseGate(
    /** 订单/商品信息。 */
    val purchaseInfo: PurchaseInfo?,
    /** 商店开关。 */
    val isStoreOpen: Int,
    /** 外链模式。 */
    val linkOutMode: Int
)
