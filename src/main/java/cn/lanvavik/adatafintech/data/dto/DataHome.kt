package cn.lanvavik.adatafintech.data.dto

//市场整体的动态
data class DataHome(
    val week_turnover: String, //本周成交额
    val monthly_average_pe_ratio: String,  //本月平均pe数据
    val monthly_total_market_capitalisation: String,  //本月总市值
    val monthly_financing_amount: String,  //本月融资额

    val three_bord_zs_zjcj: String,
    val three_bord_zs_zde: String,
    val three_bord_zs_zdf: String,  //三板指数涨跌幅

    val three_bord_cj_zjcj: String,
    val three_bord_cj_zde: String,
    val three_bord_cj_zdf: String  //三板成交涨跌幅
) {
}
