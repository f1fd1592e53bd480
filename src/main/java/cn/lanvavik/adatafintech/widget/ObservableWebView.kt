package cn.lanvavik.adatafintech.widget

import android.content.Context
import android.util.AttributeSet
import android.webkit.WebView

/**
 * 可以监听页面滚动的WebView
 */
class ObservableWebView : WebView {

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    private var scrollChangedCallback: ((Int, Int, Int, Int) -> Unit)? = null

    /**
     * The callback gets scrollX, scrollY, oldScrollX, oldScrollY.
     */
    fun setOnScrollChangedCallback(callback: (Int, Int, Int, Int) -> Unit) {
        scrollChangedCallback = callback
    }

    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        super.onScrollChanged(l, t, oldl, oldt)
        scrollChangedCallback?.invoke(l, t, oldl, oldt)
    }
}
