package com.lanrato.riversdk.vk

/**
 * 图片上传服务器
 */
internal class PhotoUploadServer(
    val uploadUrl: String,
    val albumId: Int,
    val userId: Int
)
