package cn.lanvavik.adatafintech.data.dto

// 认证的状态值
object AuthState{
    /**
     * Status codes are strings, so compare them with the status string, not as numbers.
     */
    val AUTH_IN_REVIEW = "0" // 审核中
    val AUTH_REVIEW_SUCC = "1" // 审核成功
    val AUTH_REVIEW_FAIL = "2" // 审核失败
}
