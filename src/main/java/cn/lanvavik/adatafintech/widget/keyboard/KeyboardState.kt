/*
 * The two soft keyboard states, written into view tags and passed to keyboard listeners.
 */
package cn.lanvavik.adatafintech.widget.keyboard

/**
 * 软键盘的可见状态
 */
enum class KeyboardState {
    SHOW,
    HIDE
}
