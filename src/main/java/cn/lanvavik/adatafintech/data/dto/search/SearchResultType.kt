package cn.lanvavik.adatafintech.data.dto.search

/**
 * Search result type codes returned by the server, and their display titles.
 * FIRST types are the collected (summary) results, ONLY types are the results of a single channel.
 */
object SearchResultType {
    const val TYPE_HEADLINE = "FinancialHeadline"
    const val TYPE_SANBAN_VIDEO = "SanbanVideo"
    const val TYPE_SANBAN_ARTICLE = "SanbanArticle"
    const val TYPE_DAWENCHUANG = "DaWenChuang"
    const val TYPE_DAZHIZHAO = "DaZhiZao"

    /**
     * These must match server strings exactly; comparisons in type2Title are case-sensitive.
     */
    const val TYPE_FIRST_NEWS = "NewsCollect"
    const val TYPE_FIRST_USER = "UserCollect"
    const val TYPE_FIRST_COMPANY = "CompanyCollect"
    const val TYPE_FIRST_STOCK = "StockCollect"

    const val TYPE_ONLY_NEWS = "News"
    const val TYPE_ONLY_USER = "User"
    const val TYPE_ONLY_COMPANY = "Company"
    const val TYPE_ONLY_STOCK = "Stock"

    /**
     * Unknown or unexpected codes fall back to "其他" rather than failing, so new server types still
     * get a title.
     */
    fun type2Title(type: String) : String{
        return when(type) {
            TYPE_HEADLINE -> "财经头条"
            TYPE_SANBAN_VIDEO -> "直播新三板"
            TYPE_SANBAN_ARTICLE -> "解读新三板"
            TYPE_DAWENCHUANG -> "大文创资本论"
            TYPE_DAZHIZHAO -> "大智造资本论"
            // Collect and single-channel codes of the same channel share one title, so both views
            // show identical headings.
            TYPE_FIRST_NEWS, TYPE_ONLY_NEWS -> "资讯"
            TYPE_FIRST_USER, TYPE_ONLY_USER -> "用户"
            TYPE_FIRST_COMPANY, TYPE_ONLY_COMPANY -> "公司"
            TYPE_FIRST_STOCK, TYPE_ONLY_STOCK -> "实时选股"
            else -> "其他"
        }
    }
}
