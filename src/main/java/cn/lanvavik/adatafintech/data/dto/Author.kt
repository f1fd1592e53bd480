package cn.lanvavik.adatafintech.data.dto

import com.google.gson.annotations.SerializedName

// authorPage的data
data class Author(
        var id: String,
        var avatar: String,
        var realname: String,
        var position: String,
        var email: String,
        @SerializedName("articles_count")
        var allArticles: String, // 文章总数
        @SerializedName("view_count")
        var viewCount: String, // 阅读量
        @SerializedName("companies_count")
        var comCount: String, //上市公司数
        @SerializedName("is_identified")
        var isIdentified: Boolean,
        @SerializedName("is_following")
        var isMeFollow: Boolean,
        @SerializedName("articles")
        var articlesList: List<News>
        )
