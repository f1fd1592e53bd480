package cn.lanvavik.adatafintech.ui.main.square

import android.app.Activity
import android.webkit.JavascriptInterface
import cn.nekocode.kotgo.component.rx.RxBus
import cn.lanvavik.adatafintech.event.WebViewEvent

/**
 * The "App" bridge of the square page: a jump is posted as WebViewEvent 0 with the page's
 * "cmd,arg…" string, a log line as WebViewEvent 1. Both are posted on the UI thread.
 */
class SquareJsApi(val activity: Activity) {

    @JavascriptInterface
    fun jump(msg: String) {
        activity.runOnUiThread {
            RxBus send WebViewEvent(0, msg)
        }
    }

    @JavascriptInterface
    fun log(msg: String) {
        activity.runOnUiThread {
            RxBus send WebViewEvent(1, msg)
        }
    }
}
