/*
 * Fetches one page of hot papers for an id through FinanceModel and routes the result to the view.
 * Page 1 goes to onUpdate and any later page goes to onLoadMore. A page with fewer than 20 items
 * is taken as the last one. Errors end in onFail, a load-more shutdown and a toast message.
 */
package cn.lanvavik.adatafintech.ui.finance.author.article.hot

import cn.nekocode.kotgo.component.presentation.Presenter
import cn.lanvavik.adatafintech.common.LiveneeqPresenter
import cn.lanvavik.adatafintech.data.dto.News
import cn.lanvavik.adatafintech.data.model.FinanceModel
import cn.lanvavik.adatafintech.util.log

class PaperHotPresenter(private val view: ViewInterface) : LiveneeqPresenter(view) {
    interface ViewInterface : Presenter.BaseViewInterface {
        fun onUpdate(result: List<News>)
        fun onLoadMore(result: List<News>)
        fun onLoadMoreEnable(result: Boolean)
        fun onFail()
        fun showTips(msg: String)
    }

    fun list(id: String, page: Int) {
        FinanceModel.listHotPaper(id, page)
                .bind()
                .subscribe({ result ->
                    log(result)
                    if (page == 1) {
                        view.onUpdate(result)
                        // A page of 20 is treated as full. With 19 items load-more is disabled;
                        // with 20 it stays on, so when the total is a multiple of 20 the last
                        // request returns an empty page.
                        if (result.size < 20) {
                            view.onLoadMoreEnable(false)
                        } else {
                            view.onLoadMoreEnable(true)
                        }
                    } else {
                        view.onLoadMore(result)
                        if (result.size < 20) {
                            view.onLoadMoreEnable(false)
                        } else {
                            view.onLoadMoreEnable(true)
                        }
                    }
                }, { error ->
                    error.printStackTrace()
                    // onLoadMoreEnable(false) follows onFail, so paging stays off whichever page
                    // failed.
                    view.onFail()
                    view.onLoadMoreEnable(false)
                    view.showTips("获取失败,请稍后再试!")
                })
    }
}
