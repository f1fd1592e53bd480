/*
 * Fetches one page of latest papers for an id through FinanceModel and routes the result to the
 * view. A page of 1 replaces the view's list through onUpdate, and any other page is appended
 * through onLoadMore. After either one, the item count decides whether load-more stays enabled. On
 * error, the view is told to stop loading and a fixed message is shown.
 */
package cn.lanvavik.adatafintech.ui.finance.author.article.last

import cn.nekocode.kotgo.component.presentation.Presenter
import cn.lanvavik.adatafintech.common.LiveneeqPresenter
import cn.lanvavik.adatafintech.data.dto.News
import cn.lanvavik.adatafintech.data.model.FinanceModel

class PaperLastPresenter(private val view: ViewInterface) : LiveneeqPresenter(view) {

    override fun getView(): ViewInterface = this.view

    interface ViewInterface : Presenter.BaseViewInterface {
        fun onUpdate(result: List<News>)
        fun onLoadMore(result: List<News>)
        fun onLoadMoreEnable(result: Boolean)
        fun onFail()
        fun showTips(msg: String)
    }

    fun list(id: String, page: Int) {
        bind(FinanceModel.listLastPaper(id, page))
                .subscribe(
                        {
                            if (page == 1) {
                                getView().onUpdate(it)

                                // A page of 20 or more keeps load-more on. For example, a full
                                // page of 20 leaves it enabled, and if the next request returns 0
                                // items, that call then disables it.
                                if (it.size < 20) {
                                    getView().onLoadMoreEnable(false)
                                } else {
                                    getView().onLoadMoreEnable(true)
                                }
                            } else {
                                getView().onLoadMore(it)

                                if (it.size < 20) {
                                    getView().onLoadMoreEnable(false)
                                } else {
                                    getView().onLoadMoreEnable(true)
                                }
                            }
                        },
                        {
                            // Errors on any page go through the same path: onFail resets the view,
                            // load-more is turned off and a tip is shown.
                            it.printStackTrace()

                            getView().onFail()
                            getView().onLoadMoreEnable(false)
                            getView().showTips("获取失败,请稍后再试!")
                        })
    }

}
