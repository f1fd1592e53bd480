/*
 * Carries a card-exchange message body mapped by Gson, where renderJobTitle turns jobTitles into
 * display text and only realname, nickname and avatar are declared nullable.
 */
package cn.lanvavik.adatafintech.data.dto.message

import cn.lanvavik.adatafintech.data.dto.JobTitle
import com.google.gson.annotations.SerializedName

/**
 * 用于名片的交换
 */
data class CardBody(
    /**
     * 用户id
     */
    @SerializedName("user_id")
    var userId: String,

    /**
     * 来源
     */
    @SerializedName("user_from")
    var userFrom: String,

    /**
     * 个人真实姓名，注意为null的情况下
     */
    @SerializedName("realname")
    var realname: String?,

    /**
     * 个人昵称，注意为null的情况下
     */
    @SerializedName("nickname")
    var nickname: String?,

    /**
     * 头像地址，注意为null的情况下
     */
    @SerializedName("avatar")
    var avatar: String?,

    /**
     * 个人简介
     */
    @SerializedName("abstract")
    var profile: String,

    /**
     * 认证状态
     */
    @SerializedName("is_identified")
    var isAuth: Boolean,

    /**
     * 工作经历
     */
    @SerializedName("companies")
    var jobTitles: List<JobTitle>
) : IMBody {

    /**
     * 生成用于显示的工作经历
     */
    fun renderJobTitle() = when {
        // An empty list gives an empty string.
        jobTitles.isEmpty() -> {
            ""
        }

        jobTitles.size == 1 -> {
            // One entry gives a single line with no trailing newline, e.g. companyName Acme and
            // title CTO give "Acme - CTO".
            val jobTitle = jobTitles[0]
            "${jobTitle.companyName} - ${jobTitle.title}"
        }

        else -> {
            var result = ""
            jobTitles.forEach {
                // With two or more entries every one is listed, each ending in a newline, so the
                // ellipsis added after the loop lands on its own line.
                result += "${it.companyName} - ${it.title}\n"
            }
            result += "......"
            result
        }
    }
}
