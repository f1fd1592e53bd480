package cn.lanvavik.adatafintech.data.dto

// 某一交易日的同行业平均值
data class AVE(
        var deal_date: String,
        var ave: Float
)
