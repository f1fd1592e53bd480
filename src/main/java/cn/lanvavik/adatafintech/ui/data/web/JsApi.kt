package cn.lanvavik.adatafintech.ui.data.web

import android.app.Activity
import android.graphics.Color
import android.webkit.JavascriptInterface

import cn.nekocode.kotgo.component.rx.RxBus
import cn.lanvavik.adatafintech.event.RefreshSquareEvent
import cn.lanvavik.adatafintech.ui.finance.detail.NewsDetailActivity

import com.google.gson.Gson

/**
 * The "App" bridge of the hybrid pages. Calls arrive on the WebView's own thread, so anything that
 * touches the screen is posted to the UI thread; the screen calls work in WebViewerActivity only.
 */
class JsApi(val activity: Activity) {

    class UserInfo {
        var id: String? = null
        var token: String? = null
        var name: String? = null
        var realname: String? = null
        var avatarUrl: String? = null
        var position: String? = null
        var companyName: String? = null
        var userFrom: String? = null
    }

    private fun onWebViewer(run: (WebViewerActivity) -> Unit) {
        val a = activity as? WebViewerActivity ?: return
        a.runOnUiThread { run(a) }
    }

    /**
     * The signed-in user as JSON; every field is null before the profile has loaded.
     */
    @JavascriptInterface
    fun getUserInfo(): String {
        val userInfo = when (activity) {
            is WebViewerActivity -> activity.userInfo
            is NewsDetailActivity -> activity.getUserInfo()
            else -> UserInfo()
        }
        return Gson().toJson(userInfo)
    }

    @JavascriptInterface
    fun getJsonStr(): String? = (activity as? WebViewerActivity)?.jsonStr

    @JavascriptInterface
    fun setIsStarred(isStarred: Boolean) {
        onWebViewer { it.setIsStarred(isStarred) }
    }

    @JavascriptInterface
    fun log(msg: String) {
        onWebViewer { it.log(msg) }
    }

    /**
     * "flag,args…" as WebViewerActivity.jump reads it, e.g. "news,12" or "company,id,name,code".
     */
    @JavascriptInterface
    fun jump(str: String) {
        onWebViewer { it.jump(str) }
    }

    @JavascriptInterface
    fun send(forward: Boolean) {
        onWebViewer { it.send(forward) }
    }

    /**
     * A colour string such as "#3A8FD6"; one that Color cannot parse is ignored.
     */
    @JavascriptInterface
    fun setHeaderBg(color: String) {
        val c = try {
            Color.parseColor(color)
        } catch (e: IllegalArgumentException) {
            return
        }
        onWebViewer { it.setHeaderBg(c) }
    }

    @JavascriptInterface
    fun setHeaderTitle(text: String) {
        onWebViewer { it.setHeaderTitle(text) }
    }

    @JavascriptInterface
    fun setHeaderSubTitle(text: String) {
        onWebViewer { it.setHeaderSubTitle(text) }
    }

    /**
     * Tells the square tab to reload, e.g. after a post was sent.
     */
    @JavascriptInterface
    fun refreshSquare() {
        RxBus.send(RefreshSquareEvent())
    }
}
