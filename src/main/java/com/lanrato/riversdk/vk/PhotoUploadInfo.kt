package com.lanrato.riversdk.vk

/**
 * 图片上传信息
 */
internal class PhotoUploadInfo(
    val server: String,
    val photo: String,
    val hash: String
)
