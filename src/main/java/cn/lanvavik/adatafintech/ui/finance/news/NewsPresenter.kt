/*
 * Loads the news category list through FinanceModel and passes it to the view, or sends a fixed
 * failure tip through showTips when the request fails.
 */
package cn.lanvavik.adatafintech.ui.finance.news

import cn.nekocode.kotgo.component.presentation.Presenter
import cn.lanvavik.adatafintech.common.LiveneeqPresenter
import cn.lanvavik.adatafintech.data.dto.ModuleCategory
import cn.lanvavik.adatafintech.data.model.FinanceModel

class NewsPresenter(private val view: ViewInterface) : LiveneeqPresenter(view) {

    override fun getView() = this.view

    fun getMenuList() {
        bind(FinanceModel.listNewsCategory())
                .subscribe({
                    view.loadMenuData(it)
                }, {
                    view.showTips("获取失败，请稍后重试")
                })
    }

    /**
     * NewsActivity implements this contract to receive the menu list and user-facing messages.
     */
    interface ViewInterface : Presenter.BaseViewInterface {
        fun loadMenuData(menu: List<ModuleCategory>)
        fun showTips(msg: String)
    }
}
