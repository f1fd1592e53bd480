package cn.lanvavik.adatafintech.widget.keyboard

import android.app.Activity
import android.graphics.Rect
import android.view.View
import android.view.ViewTreeObserver
import java.lang.ref.WeakReference

/**
 * 监听Activity中软键盘的弹出和收起
 */
object KeyboardVisibilityEvent {

    interface KeyboardVisibilityEventListener {
        fun onVisibilityChanged(isOpen: Boolean)
    }

    fun setEventListener(activityRef: WeakReference<Activity>, listener: KeyboardVisibilityEventListener) {
        val activity = activityRef.get() ?: return
        val root = activity.findViewById<View>(android.R.id.content) ?: return
        root.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            private val visible = Rect()
            private var wasOpen = false

            override fun onGlobalLayout() {
                if (activityRef.get() == null) {
                    root.viewTreeObserver.removeOnGlobalLayoutListener(this)
                    return
                }
                root.getWindowVisibleDisplayFrame(visible)
                val screenHeight = root.rootView.height
                // Status and navigation bars hide far less than a quarter of the screen; a
                // keyboard hides more.
                val isOpen = screenHeight - visible.height() > screenHeight / 4
                if (isOpen != wasOpen) {
                    wasOpen = isOpen
                    listener.onVisibilityChanged(isOpen)
                }
            }
        })
    }
}
