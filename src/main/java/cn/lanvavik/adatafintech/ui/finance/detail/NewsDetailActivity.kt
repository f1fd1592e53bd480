/*
 * Shows one news article in a WebView loaded from the hybrid host, with a native author header
 * laid over the page that slides up as the page scrolls. onCreate reads the intent extras and
 * configures the WebView and its JS bridge in setUpView. It then wires clicks and the event bus in
 * setUpEvent, and finally asks the presenter for the author. The presenter answers through the
 * ViewInterface callbacks, which fill the header or disable its buttons and keep the follow state
 * in sync. The author, the current user and the scroll offset are shared between these callbacks
 * and the click handlers.
 */
package cn.lanvavik.adatafintech.ui.finance.detail

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import cn.nekocode.kotgo.component.rx.bus
import cn.nekocode.kotgo.component.rx.onUI
import cn.lanvavik.adatafintech.AppConfig
import cn.lanvavik.adatafintech.R
import cn.lanvavik.adatafintech.common.LiveneeqActivity
import cn.lanvavik.adatafintech.data.DataLayer
import cn.lanvavik.adatafintech.data.dto.Author
import cn.lanvavik.adatafintech.data.dto.Category
import cn.lanvavik.adatafintech.data.dto.News
import cn.lanvavik.adatafintech.data.dto.User
import cn.lanvavik.adatafintech.data.model.UserModel
import cn.lanvavik.adatafintech.event.UserEvent
import cn.lanvavik.adatafintech.ui.gotoAuthor
import cn.lanvavik.adatafintech.ui.gotoFinanceNewsList
import cn.lanvavik.adatafintech.ui.gotoMessageSingle
import cn.lanvavik.adatafintech.ui.gotoNewsCom
import cn.lanvavik.adatafintech.ui.gotoNewsDetail
import cn.lanvavik.adatafintech.ui.gotoPaper
import cn.lanvavik.adatafintech.ui.data.web.JsApi
import cn.lanvavik.adatafintech.ui.mine.message.vo.IMUser
import cn.lanvavik.adatafintech.util.ImageUtils
import cn.lanvavik.adatafintech.util.TimeUtils
import cn.lanvavik.adatafintech.widget.textview.BoundTextView

import kotlinx.android.synthetic.main.fragment_news_detail.*

import org.jetbrains.anko.dip
import org.jetbrains.anko.onClick
import org.jetbrains.anko.toast

class NewsDetailActivity : LiveneeqActivity(), NewsDetailPresenter.ViewInterface {
    /**
     * Created with this activity at construction time, so its results come back through onSucc,
     * onFail and the follow callbacks below.
     */
    var presenter = NewsDetailPresenter(this)
    var newsId: String = ""
    var authorId: String = ""
    /**
     * Stays null until onSucc, and the follow and message handlers do nothing while it is null.
     */
    var author: Author? = null
    var isSelf: Boolean = false
    /**
     * Filled from the profile stream or by setUser, and read by getUserInfo.
     */
    private var user: User? = null
    var isWithoutAuthor: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.fragment_news_detail)

        setUpView()
        setUpEvent()
        loadData()
    }


    val HOST = AppConfig.HYBRID_HOST

    var page = 0
    /**
     * Holds the negative sum of every scroll delta, so it is 0 at the top and becomes more
     * negative as the page scrolls down.
     */
    var totalY = 0
    /**
     * Lower bound for the header's translation, in pixels.
     */
    var maxOffset = 0
    /**
     * The same number is used as dp for the header offset and as CSS px for the page's top margin.
     */
    val headerHeight = 75


    private fun setUpView() {


        // Both extras must be supplied, because they are assigned to non-null Strings.
        newsId = intent.getStringExtra("newsId")
        authorId = intent.getStringExtra("authorId")
        var from = intent.getStringExtra("from")
        setReturnTitle(from)
        if (presenter.isMySelf(authorId)) {
            isSelf = true
        }
        // An empty author id means no header, no header margin and no author request.
        if (authorId.isEmpty()) {
            isWithoutAuthor = true
        }
        // With a density of 2, 75 dp gives -150 px.
        maxOffset = -dip(headerHeight)

        titleText.text = "报道"

        if (isSelf) {
            messageBtn.visibility = View.GONE
            followBtn.visibility = View.GONE
        }

        val ws = webView.settings
        ws.javaScriptEnabled = true
        ws.allowFileAccessFromFileURLs = false
        ws.allowUniversalAccessFromFileURLs = false
        // Exposes a JsApi built on this activity to the page's scripts under the name App.
        webView.addJavascriptInterface(JsApi(this), "App")

        // 加载指定文章
        if (newsId.isNotEmpty()) {
            // For example, id 42 loads HOST/news.html?id=42, with &isDev=true added in dev builds.
            webView.loadUrl(HOST + "/news.html?id=" + newsId + (if (DataLayer.isDev()) "&isDev=true" else ""))
        } else {
            toast("参数错误,请稍后再试")
        }

        UserModel.myProfile.onUI({
            user = it
        })
    }

    private fun setUpEvent() {
        returnButton.onClick {
            finish()
        }
        titleText.onClick {
            webView.scrollTo(0, 0)
        }

        webView.webViewClient = object : WebViewClient() {
            // Returning true blocks every navigation the page starts itself, such as link taps, so
            // the article stays loaded.
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                return true
            }

            // The page and the header are made visible only after loading finishes, so the header
            // never sits over a blank page.
            override fun onPageFinished(view: WebView, url: String?) {
                if (!isWithoutAuthor) {
                    // Pushes the page body down by the header height so the header does not hide
                    // the start of the article; the trailing void 0 stops the javascript: URL from
                    // replacing the page with its result.
                    webView.loadUrl("javascript:document.body.style.marginTop =\"" + headerHeight + "px\"; void 0")
                    profileLayout.visibility = View.VISIBLE
                }
                webView.visibility = View.VISIBLE
            }
        }

        if (!isWithoutAuthor) {
            // the author header follows the page scroll, up to its own height
            webView.setOnScrollChangedCallback { _, scrollY, _, oldScrollY ->
                totalY -= (scrollY - oldScrollY)
                // With maxOffset at -150, scrolling from 0 to 100 gives -100; scrolling on to 300
                // gives totalY -300, which is clamped to -150; scrolling back to 0 returns the
                // header to 0.
                val needToScroll = if (maxOffset > totalY) {
                    maxOffset
                } else {
                    totalY
                }
                profileLayout.translationY = needToScroll.toFloat()

            }
        }
        // Collapses the expanded panel, the same steps onBackPressed takes.
        emptyBtn.onClick {
            moreLayout.visibility = View.GONE
            emailTV.visibility = View.GONE
            moreBtn.visibility = View.VISIBLE
            divider.visibility = View.VISIBLE
            if (!isSelf) {
                followBtn.visibility = View.GONE
            }
        }

        moreBtn.onClick {
            moreLayout.visibility = View.VISIBLE
            emailTV.visibility = View.VISIBLE
            moreBtn.visibility = View.GONE
            divider.visibility = View.GONE
            // For other users' articles, the follow button shows only while the panel is expanded.
            if (!isSelf) {
                followBtn.visibility = View.VISIBLE
            }
        }

        avatarIV.onClick {
            gotoAuthor(this@NewsDetailActivity, "报道", authorId)
        }

        allPaperBtn.onClick {
            gotoPaper(this@NewsDetailActivity, "报道", authorId)
        }
        allReadBtn.onClick {
            gotoPaper(this@NewsDetailActivity, "报道", authorId)
        }
        comBtn.onClick {
            gotoNewsCom(this@NewsDetailActivity, "报道", authorId)
        }

        followBtn.onClick {
            author?.apply {
                // Inside apply, isMeFollow and id refer to the loaded author.
                if (isMeFollow) {
                    presenter.unfollowUser(id)
                } else {
                    presenter.followPerson(id)
                }
            }

        }

        messageBtn.onClick {
            author?.apply {
                gotoMessageSingle(this@NewsDetailActivity, IMUser(id, realname, avatar, "User", isIdentified))
            }
        }

        bus(this) {
            subscribe(UserEvent::class.java) {
                // Follow changes sent from any screen, including this one, update the button when
                // they concern the shown author. The "-1" fallback keeps a missing author from
                // matching.
                if (it.code == UserEvent.EventCode.CODE_MODIFY_AUTHOR) {
                    var authorTemp = it.data as Author

                    if (authorTemp.id == (author?.id ?: "-1")) {
                        author?.isMeFollow = authorTemp.isMeFollow
                        if (authorTemp.isMeFollow) {
                            followBtn.isSelected = true
                            followBtn.text = "已订阅"
                        } else {
                            followBtn.isSelected = false
                            followBtn.text = "订阅"

                        }
                    }
                }
            }
        }
    }

    private fun loadData() {
        if (authorId.isNotEmpty()) {
            // Runs only when an author id was given, so onSucc and onFail never fire without one.
            presenter.authorInfo(authorId, 1)
        }


    }

    fun setUser(user: User?) {
        this.user = user
    }

    /**
     * Builds a fresh snapshot of the current user. Every field is null if the profile has not
     * arrived yet.
     */
    fun getUserInfo(): JsApi.UserInfo {
        val userInfo = JsApi.UserInfo()
        userInfo.id = user?.id
        userInfo.token = user?.token
        userInfo.name = user?.nickname
        userInfo.realname = user?.realname
        userInfo.avatarUrl = user?.avatar
        userInfo.position = user?.position
        userInfo.companyName = user?.companyName
        userInfo.userFrom = user?.userFrom
        return userInfo
    }


    private fun fillLastPapers(list: List<News>) {
        for (itemData in list) {
            // Each article gets its own inflated row with a fixed height of 92 dp, added after any
            // rows already in lastPaperLayout.
            val inflate = LayoutInflater.from(this).inflate(R.layout.item_author_news_article, null)
            val titleTV = inflate.findViewById(R.id.titleTV) as TextView

            val categoryBtn = inflate.findViewById(R.id.categoryBtn) as BoundTextView
            val timeTV = inflate.findViewById(R.id.timeTV) as TextView
            val contentIV = inflate.findViewById(R.id.contentIV) as ImageView
            val params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dip(92))
            ImageUtils.getImage(contentIV, itemData.image)
            titleTV.text = itemData.title

            if (itemData.newsCategoryName.isNullOrEmpty()) {
                categoryBtn.text = "暂无分类"
            } else {
                categoryBtn.text = itemData.newsCategoryName
            }
            // createTime is in seconds and is scaled to milliseconds, so 1,000 becomes 1,000,000.
            timeTV.text = TimeUtils.formatNewsTime(System.currentTimeMillis(), itemData.createTime * 1000) + " | " + itemData.authName
            inflate.onClick {
                // A missing authId is passed as an empty string, which the opened screen treats as
                // an article without an author header.
                gotoNewsDetail(this@NewsDetailActivity, "报道", itemData.id, itemData.authId ?: "")
            }
            categoryBtn.onClick {
                gotoFinanceNewsList(this@NewsDetailActivity, Category(itemData.newsCategoryId, itemData.newsCategoryName))
            }

            lastPaperLayout.addView(inflate, params)
        }
    }

    private fun updateView(author: Author) {
        // Stored first, because the follow, message and bus handlers read this field later.
        this.author = author
        ImageUtils.getAvatar(avatarIV, this.author!!.avatar)
        nameTV.text = this.author!!.realname
        positionTV.text = this.author!!.position
        emailTV.text = this.author!!.email
        allPaperCount.text = this.author!!.allArticles
        allReadCount.text = this.author!!.viewCount
        comCount.text = this.author!!.comCount

        fillLastPapers(this.author!!.articlesList)
        avatarIV.setIsAuth(this.author!!.isIdentified)

        if (this.author!!.isMeFollow) {
            followBtn.isSelected = true
            followBtn.text = "已订阅"
        } else {
            followBtn.isSelected = false
            followBtn.text = "订阅"

        }
    }


    override fun onSucc(result: Author) {
        updateView(result)
    }

    override fun onFail() {
        // On failure the header keeps its empty content, and every action that needs the author is
        // disabled.
        moreBtn.isEnabled = false
        messageBtn.isEnabled = false
        followBtn.isEnabled = false
        allPaperBtn.isEnabled = false
        allReadBtn.isEnabled = false
        comBtn.isEnabled = false

    }

    override fun showTips(msg: String) {

    }


    override fun onFollowSucc(id: String) {
        followBtn.isSelected = true
        followBtn.text = "已关注"
        author!!.isMeFollow = true
        // Broadcasting the changed author keeps other screens in step, and this screen's own bus
        // subscription receives it too.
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

    override fun onBackPressed() {
        // The first back press only collapses an expanded panel, and a second press closes the
        // activity.
        if (moreLayout.visibility == View.VISIBLE) {
            moreLayout.visibility = View.GONE
            emailTV.visibility = View.GONE
            moreBtn.visibility = View.VISIBLE
            divider.visibility = View.VISIBLE
            if (!isSelf) {
                followBtn.visibility = View.GONE
            }
        } else {
            super.onBackPressed()
        }
    }
}
