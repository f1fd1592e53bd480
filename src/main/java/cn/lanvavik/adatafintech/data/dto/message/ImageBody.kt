package cn.lanvavik.adatafintech.data.dto.message

/**
 * 图片消息体
 */
data class ImageBody(var image: String) : IMBody
