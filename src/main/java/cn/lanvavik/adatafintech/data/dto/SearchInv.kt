package cn.lanvavik.adatafintech.data.dto

/**
 * 投资人信息
 */
data class SearchInv(
    var id: String,            // 用户id
    var nickname: String,      // 用户昵称
    var realname: String,      // 用户真名
    var avatar: String,        // 用户图像
    var abstract: String,      // 用户摘要
    var full_pinyin: String,   // 全拼
    var pinyin: String,        // 首字母拼音
    var user_from: String      // 用户来源
)
