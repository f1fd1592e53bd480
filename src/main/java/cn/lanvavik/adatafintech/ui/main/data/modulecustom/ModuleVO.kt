/*
 * One row of the module list: type picks the header (0) or item (1) layout, item by default, and
 * title is its text.
 */
package cn.lanvavik.adatafintech.ui.main.data.modulecustom

class ModuleVO {

    companion object {
        const val HEADER = 0
        const val ITEM = 1
    }

    var type:Int = ITEM
    var title:String = ""

}
