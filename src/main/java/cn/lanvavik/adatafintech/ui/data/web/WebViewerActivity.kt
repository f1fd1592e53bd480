/*
 * Shows a WebView screen whose page is picked by the first comma-separated token of the "url"
 * extra. The options are two index pages, a company page, the forward, add and detail pages for
 * posts, and a news page; any other value loads the raw address with the bridge removed. The page
 * bridge is a JsApi built with this activity and registered as "App". Native code talks back to
 * the page by loading javascript: URLs in send and addCompanyTopic. The user field is filled in
 * asynchronously, so userInfo returns nulls until the profile arrives.
 */
package cn.lanvavik.adatafintech.ui.data.web

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View

import cn.nekocode.kotgo.component.rx.RxBus
import cn.nekocode.kotgo.component.rx.onUI
import cn.lanvavik.adatafintech.AppConfig
import cn.lanvavik.adatafintech.R
import cn.lanvavik.adatafintech.common.LiveneeqActivity
import cn.lanvavik.adatafintech.data.DataLayer
import cn.lanvavik.adatafintech.data.dto.Category
import cn.lanvavik.adatafintech.data.dto.Company
import cn.lanvavik.adatafintech.data.dto.User
import cn.lanvavik.adatafintech.data.dto.search.SearchResultType
import cn.lanvavik.adatafintech.data.dto.video.VideoType
import cn.lanvavik.adatafintech.data.model.UserModel
import cn.lanvavik.adatafintech.event.StarStockEvent
import cn.lanvavik.adatafintech.ui.gotoAuthCompany
import cn.lanvavik.adatafintech.ui.gotoCompanyWebViewer
import cn.lanvavik.adatafintech.ui.gotoHomepage
import cn.lanvavik.adatafintech.ui.gotoNewsWebViewer
import cn.lanvavik.adatafintech.ui.gotoVideo
import cn.lanvavik.adatafintech.ui.gotoWebViewer
import cn.lanvavik.adatafintech.ui.mine.auth.company.add.AuthCompanyActivity
import cn.lanvavik.adatafintech.ui.search.SearchActivity
import cn.lanvavik.adatafintech.ui.share.ShareUtil

import kotlinx.android.synthetic.main.activity_data_webviewer.*

import org.jetbrains.anko.onClick
import org.jetbrains.anko.setBackgroundColor
import org.jetbrains.anko.toast

class WebViewerActivity : LiveneeqActivity() {
    /**
     * Set only in the "COM" branch and null otherwise, which is why setIsStarred checks it before
     * sending star events.
     */
    var company: Company? = null
    /**
     * Null until UserModel.myProfile emits on the UI thread.
     */
    var user: User? = null

    /**
     * Prefix for every in-app page; the fallback branch ignores it and loads the raw url instead.
     */
    var HOST = AppConfig.HYBRID_HOST

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_data_webviewer)

        // Used as the return-button title and, in the "NEWS" branch, as the start of the subtitle.
        val from = intent.getStringExtra("from")

        setReturnTitle(from)
        returnButton.onClick { finish() }

        // All three header buttons start hidden, and each branch shows only the ones its page
        // uses; starBtn appears only after setIsStarred runs.
        starBtn.visibility = View.INVISIBLE
        shareBtn.visibility = View.INVISIBLE
        sendBtn.visibility = View.INVISIBLE
        sendBtn.onClick {
            // The tag set in each branch chooses between forward (true in "vcfanForward") and a
            // new post (false in "vcfanAdd"); a missing or non-Boolean tag falls back to false.
            send(sendBtn.tag as? Boolean ?: false)
        }
        wv.settings.javaScriptEnabled = true
        wv.settings.allowFileAccessFromFileURLs = false
        wv.settings.allowUniversalAccessFromFileURLs = false
        wv.addJavascriptInterface(JsApi(this), "App")


        val url = intent.getStringExtra("url")
        // For example, "vcfanText,42" gives urls[0]="vcfanText" and urls[1]="42". Only urls[0] is
        // trimmed, and the branches that read urls[1] need at least two tokens.
        val urls = url.split(",")

        when (urls[0].trim()) {
            "CZ" -> {
                titleText.text = "三板成指"
                subTitleText.text = "899001"
                // Pages without a query get "?isDev=true", while pages that already have a query
                // get "&isDev=true".
                wv.loadUrl(HOST + "/neeq_component.html" + if (DataLayer.isDev()) { "?isDev=true" } else { "" })
            }
            "ZS" -> {
                titleText.text = "三板做市"
                subTitleText.text = "899002"
                wv.loadUrl(HOST + "/neeq_market_making.html" + if (DataLayer.isDev()) { "?isDev=true" } else { "" })
            }
            "COM" -> {
                company = intent.getParcelableExtra<Company>("company")
                // The "COM" branch requires a Company parcelable under "company"; an empty name is
                // shown as "-".
                if (company!!.name == "") {
                    titleText.text = "-"
                } else {
                    titleText.text = company!!.name
                }
                shareBtn.visibility = View.VISIBLE
                shareBtn.onClick {
                    ShareUtil.share(this)
                }
                // An empty code selects unlisted.html with id and name; otherwise listed.html is
                // loaded and also receives the code.
                if (company!!.code == "") {
                    subTitleText.text ="未挂牌"
                    wv.loadUrl(HOST + "/unlisted.html?id=${company!!.id}&name=${company!!.name}" + if (DataLayer.isDev()) { "&isDev=true" } else { "" })
                } else {
                    subTitleText.text =company!!.code
                    wv.loadUrl(HOST + "/listed.html?id=${company!!.id}&code=${company!!.code}&name=${company!!.name}" + if (DataLayer.isDev()) { "&isDev=true" } else { "" })
                }
            }
            "vcfanForward" -> {
                titleText.text = "转发动态"
                subTitleText.text = "转发智投圈动态"
                wv.loadUrl(HOST + "/vcfan_forward.html?id=" + urls[1] + if (DataLayer.isDev()) { "&isDev=true" } else { "" })

                sendBtn.visibility = View.VISIBLE
                sendBtn.tag = true
                sendBtn.text = "转发"
            }
            "vcfanAdd" -> {
                titleText.text = "发动态"
                subTitleText.text = "添加新的智投圈动态"
                wv.loadUrl(HOST + "/vcfan_add.html" + if (DataLayer.isDev()) { "?isDev=true" } else { "" })

                sendBtn.visibility = View.VISIBLE
                sendBtn.tag = false
                sendBtn.text = "发送"
            }
            "vcfanText" -> {
                titleText.text = "正文"
                subTitleText.text = "智投圈动态详情"
                wv.loadUrl(HOST + "/vcfan_text.html?id=" + urls[1] + if (DataLayer.isDev()) { "&isDev=true" }else { "" })
            }
            "NEWS" -> {
                val id = intent.getStringExtra("id")
                titleText.text = "新闻"
                subTitleText.text = from + "相关新闻"
                wv.loadUrl(HOST + "/news.html?id=$id" + if (DataLayer.isDev()) { "&isDev=true" }else { "" })
            }
            else -> {
                titleText.text = "浏览器模式"
                subTitleText.text = "Explorer Model"
                // An outside address is no page of the app, so it gets no App bridge.
                wv.removeJavascriptInterface("App")
                // Loads the whole original url string, not the trimmed first token.
                wv.loadUrl(url + if (DataLayer.isDev()) { "&isDev=true" } else { "" })
            }
        }

        // load the user state
        UserModel.myProfile.onUI {
            user = it
        }
    }

    /**
     * Builds a new JsApi.UserInfo on every read from the current user, so every field is null
     * while user is null.
     */
    val userInfo: JsApi.UserInfo
        get() {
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

    /**
     * Shows starBtn in the given state and installs its click handler. A click on a selected star
     * sends StarStockEvent with "Del"; otherwise it shows a toast and sends the event without an
     * action argument. The selection then flips locally even when company is null and no event was
     * sent.
     */
    fun setIsStarred(isStarred: Boolean) {
        starBtn.visibility = View.VISIBLE
        starBtn.isSelected = isStarred
        starBtn.onClick {
            if (starBtn.isSelected) {
                if (company != null) {
                    RxBus.send(StarStockEvent(company!!.id, "Del"))
                }
            } else {
                toast("添加到自选股成功")
                if (company != null) {
                    RxBus.send(StarStockEvent(company!!.id))
                }
            }
            starBtn.isSelected = !starBtn.isSelected
        }
    }

    fun log(msg: String) {
        Log.e("WebView", msg)
    }

    /**
     * Dispatches on the first comma token, for example "roadshow,ID", "news,ID" or
     * "applyManager,ID,CODE". The branches index the tokens directly, so each one needs its
     * expected number of tokens. Any unmatched string reopens this viewer with the whole string as
     * its url, so it goes through onCreate's branching again.
     */
    fun jump(str: String) {
        val jumps = str.split(",")
        val flag = jumps[0].trim()
        if (flag == "roadshow") {
            val id = jumps[1].trim()
            gotoVideo(this, id, VideoType.COMPANY)
        } else if (flag == "news") {
            val id = jumps[1].trim()
            gotoNewsWebViewer(this, titleText.text.toString(), id)
        } else if (flag == "applyManager") {
            val id = jumps[1].trim()
            val code = jumps[2].trim()
            gotoAuthCompany(this, AuthCompanyActivity.FROM_DATA_ADD, id,  code)
        } else if (flag == "search") {
            // The chosen company comes back through onActivityResult under REQUEST_SEARCH_COMPANY.
            SearchActivity.start(this, SearchResultType.TYPE_ONLY_COMPANY, false, requestCode = REQUEST_SEARCH_COMPANY)
        } else if (flag == "user") {
            gotoHomepage(this, "广场", jumps[1], jumps[2])
        } else if (flag == "company") {
            // Only tokens 1 to 3 come from the string; the other Company arguments are empty.
            gotoCompanyWebViewer(this, "广场", Company(jumps[1], jumps[2], "", jumps[3], Category("","")))
        } else {
            gotoWebViewer(this, titleText.text.toString(), str)
        }
    }

    /**
     * Read from the launching intent on every access; null when the extra is absent.
     */
    val jsonStr: String?
        get() = intent.getStringExtra("jsonStr")

    fun send(forward: Boolean = false) {
        // For example, forward=true loads javascript:window.addTwitterByAjax("forward"), while
        // false passes an empty string.
        wv.loadUrl("javascript:window.addTwitterByAjax(\"" + (if (forward) "forward" else "") + "\")")
    }

    // 添加头部关联股票
    fun addCompanyTopic(com: Company, pinyin: String) {
        // init json text
        val jsonStr = "{\\\"id\\\":\\\"" + com.id + "\\\", " +
                "\\\"name\\\":\\\"" + com.name + "\\\", " +
                "\\\"pinyin\\\":\\\"" + pinyin + "\\\", " +
                "\\\"code\\\":\\\"" + com.code + "\\\"}"
        Log.e("Json", jsonStr)
        // jsonStr already carries backslash-escaped quotes, such as {\"id\":\"7\", ...}, so the
        // page receives the whole object as one string argument to getCompanyTopic.
        wv.loadUrl("javascript:window.getCompanyTopic(\"" + jsonStr + "\")")
    }

    companion object {
        /**
         * Shared by jump's "search" launch and the check in onActivityResult.
         */
        @JvmField val REQUEST_SEARCH_COMPANY = 105
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Handled only when the search returns result code 100 with data; the "com" Company and
        // "pinyin" extras are then passed to the page as a topic.
        if (resultCode == 100 && requestCode == REQUEST_SEARCH_COMPANY && data != null) {
            val com = data.getParcelableExtra<Company>("com")
            val pinyin = data.getStringExtra("pinyin")
            addCompanyTopic(com, pinyin)
        }
    }

    /**
     * These setters change only the native header; titleText also supplies the title that jump
     * passes on for news and fallback pages.
     */
    fun setHeaderBg(color: Int) {
        headerView.setBackgroundColor(color)
    }

    fun setHeaderTitle(text: String) {
        titleText.text = text
    }

    fun setHeaderSubTitle(text: String) {
        subTitleText.text = text
    }
}
