package cn.lanvavik.adatafintech.ui.share

import android.app.Activity
import android.content.Intent
import android.webkit.WebView
import cn.lanvavik.adatafintech.R

/**
 * Shares the page the screen shows (its title and address) through Android's share sheet.
 */
object ShareUtil {

    fun share(activity: Activity) {
        val webView = activity.findViewById<WebView>(R.id.wv)
        val text = listOf(webView?.title, webView?.url)
                .filter { !it.isNullOrEmpty() }
                .joinToString("\n")

        val intent = Intent(Intent.ACTION_SEND)
        intent.type = "text/plain"
        intent.putExtra(Intent.EXTRA_TEXT, text)
        activity.startActivity(Intent.createChooser(intent, "分享"))
    }
}
