/*
 * Shows a hybrid web page in a WebView, with a search box above it that opens the native search
 * screen when touched. onViewCreated first sets up the search box and the WebView, then subscribes
 * to bus events. A WebViewEvent with what 0 carries a comma-separated command, which is routed to
 * a native screen or, if the command is unknown, opened as a web page. A RefreshSquareEvent
 * reloads the page, and scrollToTop asks the page's own script to scroll.
 */
package cn.lanvavik.adatafintech.ui.main.square

import android.annotation.SuppressLint
import android.os.Build
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ImageSpan
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import cn.nekocode.kotgo.component.rx.bus
import cn.lanvavik.adatafintech.AppConfig
import cn.lanvavik.adatafintech.R
import cn.lanvavik.adatafintech.common.LiveneeqFragment
import cn.lanvavik.adatafintech.data.DataLayer
import cn.lanvavik.adatafintech.data.dto.Category
import cn.lanvavik.adatafintech.data.dto.Company
import cn.lanvavik.adatafintech.data.dto.search.SearchResultType
import cn.lanvavik.adatafintech.event.RefreshSquareEvent
import cn.lanvavik.adatafintech.event.WebViewEvent
import cn.lanvavik.adatafintech.ui.gotoConnection
import cn.lanvavik.adatafintech.ui.gotoCompanyWebViewer
import cn.lanvavik.adatafintech.ui.gotoFindInvestor
import cn.lanvavik.adatafintech.ui.gotoFriend
import cn.lanvavik.adatafintech.ui.gotoHomepage
import cn.lanvavik.adatafintech.ui.gotoSquareCompanyList
import cn.lanvavik.adatafintech.ui.gotoWebViewer
import cn.lanvavik.adatafintech.ui.search.SearchActivity
import org.jetbrains.anko.dip
import org.jetbrains.anko.onTouch

class SquareFragment : LiveneeqFragment() {
    override val layoutId = R.layout.fragment_square

    /**
     * Base address for the page that setupWebView loads.
     */
    val HOST = AppConfig.HYBRID_HOST

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        // Both setup calls reach their widgets through view!!, so they have to run here, after the
        // fragment's view exists.
        setupSearchView()
        setupWebView()

        // EventBus for Web & JS Bridge
        bus {
            subscribe(WebViewEvent::class.java) {
                when (it.what) {
                    0 -> {
                        // The first field is the command and the rest are its arguments, so
                        // "user,12,ab" gives cmd "user", args[1] "12" and args[2] "ab"; "user"
                        // needs at least three fields and "company" needs four.
                        val args: List<String> = it.msg!!.split(",")
                        val cmd = args[0].trim()

                        when (cmd) {
                            // 应用内跳转Router
                            "findCompany" -> activity.gotoSquareCompanyList()
                            "invest" -> activity.gotoFindInvestor()
                            "friend" -> activity.gotoFriend()
                            "people" -> activity.gotoConnection()

                            "user" -> activity.gotoHomepage("广场", args[1], args[2])
                            "company" -> activity.gotoCompanyWebViewer("广场", Company(args[1], args[2], "", args[3], Category("", "")))
                            else -> activity.gotoWebViewer("广场", it.msg!!)
                        }
                    }
                    // Code 1 only logs the message, and any other what value is ignored.
                    1 -> Log.e("Square", it.msg!!)
                }
            }

            subscribe(RefreshSquareEvent::class.java) {
                (this@SquareFragment.view!!.findViewById<WebView>(R.id.wv)).reload()
            }
        }
    }

    fun setupSearchView() {
        val drawableSearch = ContextCompat.getDrawable(activity, R.drawable.ic_data_search_small)
        // An ImageSpan draws its drawable inside these bounds, so the icon is sized to 14dp square
        // here.
        drawableSearch.setBounds(0, 0, activity.dip(14), activity.dip(14))
        // The span on range 0 to 1 replaces the first of the two leading spaces with the icon, and
        // the second space keeps a gap before the hint text.
        val spanStr = SpannableString("  搜索您感兴趣的企业或投资人")
        spanStr.setSpan(ImageSpan(drawableSearch, ImageSpan.ALIGN_BOTTOM), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        view!!.findViewById<EditText>(R.id.searchView).hint = spanStr

        // Returning true on ACTION_DOWN consumes the touch, so the EditText's own touch handling
        // is skipped and the search page opens instead.
        view!!.findViewById<EditText>(R.id.searchView).onTouch { v, event ->
            when (event.getAction()) {
                MotionEvent.ACTION_DOWN -> {
                    // 启动搜索页面
                    SearchActivity.start(activity, SearchResultType.TYPE_FIRST_COMPANY)

                    true
                }
                else -> false
            }
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    fun setupWebView() {
        val ws = view!!.findViewById<WebView>(R.id.wv).settings
        ws.javaScriptEnabled = true
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            ws.allowFileAccessFromFileURLs = false
            ws.allowUniversalAccessFromFileURLs = false
        }
        // Page scripts can reach SquareJsApi under the global name App.
        view!!.findViewById<WebView>(R.id.wv).addJavascriptInterface(SquareJsApi(activity), "App")

        view!!.findViewById<WebView>(R.id.wv).requestFocus()
        // In dev mode the query is appended, giving HOST/vcfan_square.html?isDev=true.
        view!!.findViewById<WebView>(R.id.wv).loadUrl("$HOST/vcfan_square.html" + if (DataLayer.isDev()) "?isDev=true" else "")
    }

    fun scrollToTop() {
        // This only has an effect once a loaded page defines window.scrollToTop.
        view!!.findViewById<WebView>(R.id.wv).loadUrl("javascript:window.scrollToTop()")
    }
}
