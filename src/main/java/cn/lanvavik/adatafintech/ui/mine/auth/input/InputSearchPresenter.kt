/*
 * Searches companies by name, one page at a time, through UserModel.autoCompanyName, and passes
 * the results to the view. A lastId of "0" means a new search and goes to onUpdate. Any other
 * lastId continues the search and goes to onLoadmore.
 */
package cn.lanvavik.adatafintech.ui.mine.auth.input

import android.util.Log
import cn.nekocode.kotgo.component.presentation.Presenter
import cn.lanvavik.adatafintech.common.LiveneeqPresenter
import cn.lanvavik.adatafintech.data.dto.InvestCom
import cn.lanvavik.adatafintech.data.exception.ApiException
import cn.lanvavik.adatafintech.data.model.UserModel

/**
 * 搜索公司名
 */
class InputSearchPresenter(private val view: ViewInterface) : LiveneeqPresenter(view) {

    override fun getView(): ViewInterface = view

    /**
     * lastId is the paging cursor; the caller passes "0" to start a new search.
     */
    fun listCompany(name: String, lastId: String) {
        bind(UserModel.autoCompanyName(name, lastId))
                .subscribe({ res ->
                    if (lastId == "0") {
                        view.onUpdate(res.list)
                    } else {
                        view.onLoadmore(res.list)
                    }
                }, { error ->
                    if (error is ApiException) {
                        // Server errors are only logged here; every failure ends in the same
                        // onFail call.
                        Log.e(" -服务器返回-- " , " ${error.code}   ${error.msg}")
                        view.onFail()
                    } else {
                        view.onFail()
                    }
                })
    }
    /**
     * The contract the screen implements: first page, following pages, a failure signal and tips.
     */
    interface ViewInterface : Presenter.BaseViewInterface {

        fun onUpdate(result: List<InvestCom>)

        /**
         * Gets a page fetched with a lastId other than "0".
         */
        fun onLoadmore(result: List<InvestCom>)

        fun onFail()

        fun showTips(msg: String)
    }
}
