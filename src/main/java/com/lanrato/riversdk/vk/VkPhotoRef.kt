/*
 * Photo reference whose attachment string joins owner and id: owner 5, id 7 gives photo5_7.
 */
package com.lanrato.riversdk.vk

/**
 * 图片引用
 */
internal class VkPhotoRef(
    val id: Int,
    val albumId: Int,
    val ownerId: Int
) {
    /**
     * 转换为图片字符串
     */
    fun toAttachmentString(): String {
        return "photo${ownerId}_$id"
    }
}
