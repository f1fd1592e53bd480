/*
 * Row for one stock in the view. Because data sits outside the constructor, equals and copy ignore
 * it.
 */
package cn.lanvavik.adatafintech.ui.main.optionalstock

data class StockVO(var name: String, var code: String,
                   var nowPrice: String, var zdf: String, var id: String) {
    var data: Any? = null
}
