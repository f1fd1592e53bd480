/*
 * Fetches investor search results from SquareModel and passes them to the view: page 1 goes to
 * onUpdate and any other page to onLoadmore. On error the stack trace is printed and onFail is
 * called, so the view can hide its progress wheel and stop loading more.
 */
package cn.lanvavik.adatafintech.ui.square.investor.search

import cn.nekocode.kotgo.component.presentation.Presenter
import cn.lanvavik.adatafintech.common.LiveneeqPresenter
import cn.lanvavik.adatafintech.data.dto.User
import cn.lanvavik.adatafintech.data.model.SquareModel

class SearchInvestorPresenter(private val view: ViewInterface) : LiveneeqPresenter(view) {
    interface ViewInterface : Presenter.BaseViewInterface {
        fun onUpdate(result: List<User>)

        fun onLoadmore(results: List<User>)

        fun onFail()

        fun showTips(msg: String)
    }

    fun searchInvestor( name: String, page: Int){
        bind(SquareModel.searchInvestor(name, page))
                .subscribe({
                    if(page == 1) {
                        view.onUpdate(it.list)
                    }else{
                        view.onLoadmore(it.list)
                    }
                },{it.printStackTrace(); view.onFail()})
    }
}
