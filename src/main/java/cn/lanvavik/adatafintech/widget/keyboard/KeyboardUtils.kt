/*
 * Extension functions on EditText that show, hide or toggle the soft keyboard through
 * InputMethodManager and keep track of its state. Each of these calls first writes the expected
 * KeyboardState into the view's tag. isShowSoftInput reads that tag and asks InputMethodManager
 * only when no tag is set. addKeyboardStateChange works out the state from how far the view has
 * moved on screen during layout, and it also stores its result in the tag.
 */
package cn.lanvavik.adatafintech.widget.keyboard

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText

/**
 * 监听键盘显示状态的变化
 */
fun EditText.addKeyboardStateChange(listener: (KeyboardState) -> Unit) {
    // These locals are captured by the listener and shared across all of its layout callbacks.
    var hasInit = false
    var hasKeyboard = false
    var savedLocationY = 0

    addOnLayoutChangeListener(object : View.OnLayoutChangeListener {

        override fun onLayoutChange(view: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
            val location = IntArray(2)
            view.getLocationOnScreen(location)
            val locationY = location[1]

            if (!hasInit) {
                hasInit = true
                savedLocationY = locationY
            } else {
                // savedLocationY keeps the largest Y seen so far, which is the lowest screen
                // position, taken as the position when the keyboard is hidden.
                if (savedLocationY < locationY)
                    savedLocationY = locationY
            }

            var state = KeyboardState.HIDE
            // If the view sits above its lowest position, the keyboard is taken to be pushing it
            // up. For example, saved 1500 and now 900 gives SHOW.
            if (hasInit && savedLocationY > locationY) {
                hasKeyboard = true
                state = KeyboardState.SHOW
            } else if (hasInit && hasKeyboard && savedLocationY == locationY) {
                hasKeyboard = false
                state = KeyboardState.HIDE
            }
            listener(state)
            setTag(state)
        }
    })
}

/**
 * 显示软键盘
 */
fun EditText.showSoftInput() {
    setTag(KeyboardState.SHOW)
    val manager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    manager.showSoftInput(this, InputMethodManager.SHOW_FORCED)
}

/**
 * 隐藏软键盘
 */
fun EditText.hideSoftInput() {
    setTag(KeyboardState.HIDE)
    val manager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    manager.hideSoftInputFromWindow(windowToken, 0)
}

/**
 * 切换软键盘的显示状态
 */
fun EditText.toggleSoftInput() {
    setTag(if (isShowSoftInput()) KeyboardState.HIDE else KeyboardState.SHOW)
    val manager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    manager.toggleSoftInput(0, InputMethodManager.SHOW_FORCED)
}

/**
 * 返回当前软键盘的显示情况
 */
fun EditText.isShowSoftInput(): Boolean {
    // Once a tag is set, any tag value other than SHOW, including one of another type, gives
    // false.
    if (tag != null)
        return tag == KeyboardState.SHOW
    return ((context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).isActive &&
            (context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).isActive(this))
}
