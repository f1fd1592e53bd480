/*
 * Backs a company list screen. It loads categories and paged company lists from SquareModel,
 * follows and unfollows users through UserModel, and reports each outcome to ViewInterface. Every
 * request goes through bind from LiveneeqPresenter before it is subscribed. On success the
 * matching view callback runs; on failure the error is logged, a failure callback runs, and then
 * onError runs. The index argument is handed back unchanged in each callback, so the view can tell
 * which list a result belongs to. After each refresh or loadmore, checkLoadmore uses the result
 * size to decide whether more pages may be requested.
 */
package cn.lanvavik.adatafintech.ui.square.company

import android.widget.ImageView
import cn.nekocode.kotgo.component.presentation.Presenter
import cn.lanvavik.adatafintech.AppConfig
import cn.lanvavik.adatafintech.R
import cn.lanvavik.adatafintech.common.LiveneeqPresenter
import cn.lanvavik.adatafintech.data.dto.Category
import cn.lanvavik.adatafintech.data.dto.Direction
import cn.lanvavik.adatafintech.data.dto.SectionsCompany
import cn.lanvavik.adatafintech.data.dto.User
import cn.lanvavik.adatafintech.data.exception.ApiException
import cn.lanvavik.adatafintech.data.model.SquareModel
import cn.lanvavik.adatafintech.data.model.UserModel
import cn.lanvavik.adatafintech.util.CircleTransform
import cn.lanvavik.adatafintech.util.log
import com.squareup.picasso.Picasso
import org.jetbrains.anko.dip
import timber.log.Timber

class CompanyListPresenter(private val view: ViewInterface) : LiveneeqPresenter(view) {

    /**
     * Returns the same view passed to the constructor, which every callback below also uses.
     */
    override fun getView(): CompanyListPresenter.ViewInterface {
        return view
    }

    interface ViewInterface : Presenter.BaseViewInterface {
        fun getCategories(categories: List<Category>)
        fun getCategoriesFailure(message: String, throwable: Throwable)
        fun refresh(index: Int, datas : List<SectionsCompany>)
        fun refreshFailure(index: Int)
        fun loadmore(index: Int, datas : List<SectionsCompany>)
        fun loadmoreFailure(index: Int)
        fun onError(index: Int, message: String, throwable: Throwable)
        fun enableLoadmore(index: Int, enable: Boolean)
        fun onFollowCallback(index: Int, success: Boolean, userId: String)
        fun onUnfollowCallback(index: Int, success: Boolean, userId: String)
    }

    fun getLoginUser(): User? = UserModel.user

    fun getAllCategoryBySection() {
        // Failures are split by type: ApiException gets one message and any other throwable gets
        // another, and both go to getCategoriesFailure.
        bind(SquareModel.listCategoryBySection("", Direction.new_))
                .subscribe({
                    view.getCategories(it)
                }, {
                    log(it)
                    if (it is ApiException) {
                        view.getCategoriesFailure("服务器错误", it)
                    } else {
                        view.getCategoriesFailure("未知错误", it)
                    }
                })
    }

    /**
     * Requests one page of AppConfig.PAGE_SIZE companies for the section. On success the view
     * receives the list and load-more is re-evaluated. On failure refreshFailure runs first and
     * onError runs second.
     */
    fun refresh(index: Int, sectionId: String, page: Int) {
        bind(SquareModel.listCompanyBySectionId(sectionId, page, AppConfig.PAGE_SIZE))
                .subscribe({
                    log(it)
                    view.refresh(index, it)
                    checkLoadmore(index, it.size)
                }, {
                    log(it)
                    view.refreshFailure(index)
                    if (it is ApiException) {
                        view.onError(index, "服务器错误", it)
                    } else {
                        Timber.e(it, "")
                        view.onError(index, "未知错误", it)
                    }
                })
    }

    /**
     * Same request as refresh, but a successful page is handed to view.loadmore so the view can
     * append it. On failure loadmoreFailure runs before onError.
     */
    fun loadmore(index: Int, sectionId: String, page: Int) {
        bind(SquareModel.listCompanyBySectionId(sectionId, page, AppConfig.PAGE_SIZE))
                .subscribe({
                    view.loadmore(index, it)
                    checkLoadmore(index, it.size)
                }, {
                    log(it)
                    view.loadmoreFailure(index)
                    if (it is ApiException) {
                        view.onError(index, "服务器错误", it)
                    } else {
                        view.onError(index, "未知错误", it)
                    }
                })
    }

    /**
     * A full page suggests more data may follow. For example, with PAGE_SIZE 10, a page of 10
     * items enables load-more, while a page of 7 disables it. An empty page also disables it.
     */
    fun checkLoadmore(index: Int, count: Int) {
        view.enableLoadmore(index, count >= AppConfig.PAGE_SIZE)
    }


    /**
     * The view is told of the outcome with success true or false and the same id. On failure the
     * callback fires before onError.
     */
    fun followPerson(index: Int, id: String, userFrom: String) {
        bind(UserModel.followUser(id, userFrom))
                .subscribe({
                    view.onFollowCallback(index, true, id)
                }, {
                    log(it)
                    view.onFollowCallback(index, false, id)
                    if (it is LiveneeqPresenter) {
                        view.onError(index, "发生未知错误,请稍后再试!", it)
                    } else {
                        view.onError(index, "发生未知错误,请稍后再试!", it)
                    }
                })
    }

    /**
     * Mirrors followPerson through UserModel.unfollowUser and reports the outcome to
     * onUnfollowCallback.
     */
    fun unfollowPerson(index: Int, id: String, userFrom: String) {
        bind(UserModel.unfollowUser(id, userFrom))
                .subscribe({
                    view.onUnfollowCallback(index, true, id)
                }, {
                    log(it)
                    view.onUnfollowCallback(index, false, id)
                    if (it is LiveneeqPresenter) {
                        view.onError(index, "发生未知错误,请稍后再试!", it)
                    } else {
                        view.onError(index, "发生未知错误,请稍后再试!", it)
                    }
                })
    }

    /**
     * This parameter shadows the presenter's view field. The image is resized to a 160dp square,
     * cropped by CircleTransform, and shows ic_bg_default both while loading and on error.
     */
    fun loadImageForRound(view: ImageView, url: String) {
        val maxWidth = view.context.dip(160)
        Picasso.with(view.context)
                .load(url)
                .resize(maxWidth,maxWidth)
                .transform(CircleTransform())
                .placeholder(R.drawable.ic_bg_default)
                .error(R.drawable.ic_bg_default)
                .into(view)
    }
}
