/*
 * Loads followed investors page by page and sends follow or unfollow requests, reporting every
 * outcome to the view only through ViewInterface. The requested page number picks the callback:
 * page 1 goes to onUpdate or onUpdateFail, and any other page goes to onLoadMore or
 * onLoadMoreFail. Follow results pass back the id that was sent, so the view can match the reply
 * to its row.
 */
package cn.lanvavik.adatafintech.ui.square.investor.follow

import cn.nekocode.kotgo.component.presentation.Presenter
import cn.lanvavik.adatafintech.common.LiveneeqPresenter
import cn.lanvavik.adatafintech.data.dto.User
import cn.lanvavik.adatafintech.data.model.SquareModel
import cn.lanvavik.adatafintech.data.model.UserModel

class InvestorFollowPresenter(private val view: InvestorFollowPresenter.ViewInterface) : LiveneeqPresenter(view) {

    override fun getView(): ViewInterface = view

    /**
     * On failure a tip is shown before the matching fail callback, for the first page and for
     * later pages alike.
     */
    fun listInvestorFollow(page: Int) {
        bind(SquareModel.listInvestorFollow(page)).subscribe({
            if(page==1){
                view.onUpdate(it.list)
            }else{
                view.onLoadMore(it.list)
            }
        }, {
            view.showTips("获取失败,请稍后再试")
            if(page==1){
                view.onUpdateFail()
            }else{
                view.onLoadMoreFail()
            }
        })
    }

    fun followPerson(id:String,userFrom:String){
        // Any error prints its stack trace, then calls onFollowFail and shows a tip, and both
        // branches below do the same.
        bind(UserModel.followUser(id,userFrom)).subscribe({view.onFollowSucc(id)},{
            it.printStackTrace()
            if((it as Any) is LiveneeqPresenter){
                view.onFollowFail()
                view.showTips("关注失败")
            }else{
                view.onFollowFail()
                view.showTips("关注失败")
            }
        })
    }

    fun unfollowPerson(id:String,userFrom:String){
        // Errors are handled as in followPerson, calling onUnfollowFail and showing the same tip
        // text.
        bind(UserModel.unfollowUser(id,userFrom)).subscribe({view.onUnFollowSucc(id)},{
            it.printStackTrace()
            if((it as Any) is LiveneeqPresenter){
                view.onUnfollowFail()
                view.showTips("关注失败")
            }
            else{
                view.onUnfollowFail()
                view.showTips("关注失败")
            }
        })
    }

    interface ViewInterface : Presenter.BaseViewInterface {
        /**
         *刷新更新
         */
        fun onUpdate(result:List<User>)

        /**
         * 加载更多
         */
        fun onLoadMore(result: List<User>)

        /**
         * 刷新失败
         */
        fun onUpdateFail()

        /**
         * 加载更多失败
         */
        fun onLoadMoreFail()

        fun showTips(msg:String)

        fun onFollowSucc(id:String)
        fun onFollowFail()
        fun onUnFollowSucc(id:String)
        fun onUnfollowFail()
    }
}
