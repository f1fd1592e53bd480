package cn.lanvavik.adatafintech.data.dto

import java.util.ArrayList

// 点击同行业内四个平均值的柱状图按钮，所得到的数据
data class AverageData(
        var company_code: String,
        var stocks_data: ArrayList<AVE>
)
