/*
 * Shows one author's profile and a paged list of their articles, driven by AuthorPresenter through
 * the ViewInterface callbacks. onViewCreated reads the "id" argument, wires the list and the
 * buttons, then requests page 1 of the author info. onSucc fills the header and replaces the list,
 * and later scrolls request further pages, which are appended. Follow state lives in
 * author.isMeFollow and is shared with other screens through UserEvent on the bus: this screen
 * sends an event after a follow or unfollow, and it updates its button when such an event arrives
 * for the same author.
 */
package cn.lanvavik.adatafintech.ui.finance.author

import android.content.Context
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View

import cn.nekocode.kotgo.component.rx.bus
import cn.lanvavik.adatafintech.R
import cn.lanvavik.adatafintech.common.LiveneeqFragment
import cn.lanvavik.adatafintech.data.dto.Author
import cn.lanvavik.adatafintech.data.dto.Category
import cn.lanvavik.adatafintech.data.dto.News
import cn.lanvavik.adatafintech.event.UserEvent
import cn.lanvavik.adatafintech.ui.gotoFinanceNewsList
import cn.lanvavik.adatafintech.ui.gotoMessageSingle
import cn.lanvavik.adatafintech.ui.gotoNewsCom
import cn.lanvavik.adatafintech.ui.gotoNewsDetail
import cn.lanvavik.adatafintech.ui.gotoPaper
import cn.lanvavik.adatafintech.ui.mine.message.vo.IMUser
import cn.lanvavik.adatafintech.util.BundleCompat
import cn.lanvavik.adatafintech.util.ImageUtils
import cn.lanvavik.adatafintech.util.LoadingMore

import kotlinx.android.synthetic.main.fragment_author.*

import org.jetbrains.anko.onClick
import org.jetbrains.anko.toast

class AuthorPageFragment : LiveneeqFragment(), AuthorPresenter.ViewInterface {
    override val layoutId = R.layout.fragment_author
    var author: Author? = null
    val list: MutableList<News> = arrayListOf()
    val presenter = AuthorPresenter(this)
    /**
     * Author id from the arguments, or "" when absent; it is passed to every presenter call and
     * navigation helper.
     */
    var id = ""
    /**
     * Next page number to request; updateView and onLoadMoreSucc each add one, so after the first
     * load the next request is for page 2.
     */
    var page = 1
    var isSelf = false
    val title = "作者中心"
    var adapter: AuthorAdapter? = null
    /**
     * Set in setUpView, which must run before any presenter callback uses it.
     */
    lateinit var loadingMore: LoadingMore

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setUpView()
        setUpEvent()
        loadData()
    }

    private fun setUpView() {
        id = BundleCompat.getString(arguments,"id", "")
        val from = BundleCompat.getString(arguments,"from", "")
        setReturnTitle(from)
        // When the id belongs to the current user, the bottom bar is hidden below.
        isSelf = presenter.isMySelf(id)
        adapter = AuthorAdapter(list)
        recyclerView.adapter = adapter
        recyclerView.layoutManager = LinearLayoutManager((activity as Context))
        header.attachTo(recyclerView)

        if (isSelf) {
            bottomLayout.visibility = View.GONE
        }
        // LoadingMore calls loadMore when the list is scrolled far enough to need the next page.
        loadingMore = LoadingMore(recyclerView) { loadMore() }
    }

    /**
     * Runs after setUpView, so adapter already exists when its listeners are assigned below.
     */
    private fun setUpEvent() {
        returnButton.onClick {
            activity.finish()
        }

        allBtn.onClick {
            // The buttons do nothing until the first successful authorInfo result has set author.
            if (author != null) {
                gotoPaper(activity as Context, title, id)
            }
        }
        readBtn.onClick {
            if (author != null) {
                gotoPaper(activity as Context, title, id)
            }
        }
        comBtn.onClick {
            if (author != null) {
                gotoNewsCom(activity as Context, title, id)
            }
        }
        msgBtn.onClick {
            if (author != null) {
                gotoMessageSingle(activity as Context, IMUser(author!!.id, author!!.realname,
                        author!!.avatar, "User", author!!.isIdentified))
            }
        }
        adapter?.onItemClick = {
            gotoNewsDetail(activity as Context, title, it.id, it.authId ?: "")
        }
        adapter?.onClickCategory = {
            gotoFinanceNewsList(activity as Context, Category(it.newsCategoryId,it.newsCategoryName))
        }
        followBtn.onClick {
            author?.also {
                if (it.isMeFollow) {
                    presenter.unfollowUser(it.id)
                } else {
                    presenter.followPerson(it.id)
                }
            }
        }
        bus(this) {
            subscribe (UserEvent::class.java){
                if(it.code==UserEvent.EventCode.CODE_MODIFY_AUTHOR){
                    it.data.let {
                        it as Author
                        // Before any author has loaded, the comparison is made against "-1", so
                        // events for real authors are ignored at that point.
                        if(it.id==author?.id?:"-1"){
                            // Only the follow flag and the button change; the counts and article
                            // list keep their values.
                            author?.isMeFollow=it.isMeFollow
                            if(it.isMeFollow){
                                followBtn.isSelected = true
                                followBtn.text="已订阅"
                            }else{
                                followBtn.isSelected = false
                                followBtn.text = "订阅"
                            }
                        }
                    }

                }
            }
        }
    }

    private fun loadData() {
        presenter.authorInfo(id, 1)
    }

    private fun loadMore(){
        // This flag is set before the request, and both load-more callbacks clear it.
        loadingMore.isLoading = true
        presenter.loadMore(id, page)
    }

    /**
     * Handles the first page, replacing the list contents rather than appending to them, and
     * advances page past it.
     */
    private fun updateView(_author: Author) {
        page++
        this.author = _author
        ImageUtils.getAvatar(avatarIV, author?.avatar)
        avatarIV.setIsAuth(author!!.isIdentified)
        nameTV.text = author?.realname
        positionTV.text = author?.position
        allCount.text = author?.allArticles
        readCount.text = author?.viewCount
        comCount.text = author?.comCount
        if (author?.isMeFollow == true) {
            followBtn.text = "已订阅"
            followBtn.isSelected = true
        } else {
            followBtn.text = "订阅"
            followBtn.isSelected = false
        }
        list.clear()
        list.addAll(author!!.articlesList)
        // A page of 20 items is treated as full. For example, 13 articles means there is no later
        // page, while 20 lets the next scroll request page 2.
        if (author!!.articlesList.size < 20) {
            loadingMore.hasMore = false
        } else {
            loadingMore.hasMore = true
        }
        adapter?.notifyDataSetChanged()
        loadingMore.isLoading = false
    }

    override fun onSucc(result: Author) {
        updateView(result)
    }

    override fun onFail() {

    }

    /**
     * Later pages are appended after the existing items and use the same rule: fewer than 20
     * results stops paging.
     */
    override fun onLoadMoreSucc(result: List<News>) {
        page++
        list.addAll(result)
        if (result.size < 20) {
            loadingMore.hasMore = false
        } else {
            loadingMore.hasMore = true
        }
        adapter?.notifyDataSetChanged()
        loadingMore.isLoading = false
        adapter?.notifyDataSetChanged()
    }

    override fun onLoadMoreFail() {
        // A failed page stops further paging for the rest of this screen's life, because nothing
        // sets hasMore back to true.
        loadingMore.hasMore = false
        loadingMore.isLoading = false
        adapter?.notifyDataSetChanged()
    }


    /**
     * Marks the author as followed, then broadcasts the changed author so that other subscribers,
     * including this screen's own bus handler, can update.
     */
    override fun onFollowSucc(id: String) {
        followBtn.isSelected = true
        followBtn.text = "已关注"
        author!!.isMeFollow = true
        UserEvent.sendSubscribeAuthorEvent(author!!)
    }

    override fun onFollowFail() {

    }

    override fun onUnFollowSucc(id: String) {
        followBtn.isSelected = false
        followBtn.text = "订阅"
        author!!.isMeFollow = false
        UserEvent.sendSubscribeAuthorEvent(author!!)
    }

    override fun onUnFollowFail() {

    }

    override fun showTips(msg: String) {
        (activity as Context).toast(msg)
    }
}
