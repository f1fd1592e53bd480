/*
 * Presenter for the stock selector screen that only returns its view; its ViewInterface adds
 * nothing to the base view contract.
 */
package cn.lanvavik.adatafintech.ui.data.stockselector

import cn.nekocode.kotgo.component.presentation.Presenter
import cn.lanvavik.adatafintech.common.LiveneeqPresenter

class StockSelectorPresenter(private val view: ViewInterface) : LiveneeqPresenter(view) {

    override fun getView() = view

    //-----------------------ViewInterface-----------------------
    interface ViewInterface : Presenter.BaseViewInterface
}
