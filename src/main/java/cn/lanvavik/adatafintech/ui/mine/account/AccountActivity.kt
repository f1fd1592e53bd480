/*
 * Hosts the registration and login fragments in one container and switches between them with two
 * tab buttons, tracking the visible one in currentIndex (0 for register, 1 for login). onCreate
 * requests the no-title feature before setContentView and lays the content under a transparent
 * status bar. It then adds the fragments, wires the buttons and the bus, and listens for the soft
 * keyboard. The activity closes on the back button or when a login UserEvent arrives, and the root
 * layout scrolls up by 140dp while the keyboard is open.
 */
package cn.lanvavik.adatafintech.ui.mine.account

import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import cn.nekocode.kotgo.component.rx.bus
import cn.lanvavik.adatafintech.R
import cn.lanvavik.adatafintech.common.LiveneeqActivity
import cn.lanvavik.adatafintech.event.UserEvent
import cn.lanvavik.adatafintech.ui.mine.account.login.LoginFragment
import cn.lanvavik.adatafintech.ui.mine.account.register.RegisterFragment
import cn.lanvavik.adatafintech.widget.keyboard.KeyboardVisibilityEvent
import java.lang.ref.WeakReference
import org.jetbrains.anko.dip
import org.jetbrains.anko.onClick

class AccountActivity : LiveneeqActivity() {
    /**
     * The tab handlers compare against this value to skip a transaction when the tapped tab is
     * already showing.
     */
    var currentIndex = 0

    var loginFragment: LoginFragment? = null

    var registerFragment: RegisterFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Calls requestFeature, which Android only accepts before setContentView, so this step has
        // to come first.
        setStatusBarTranslate()

        setContentView(R.layout.activity_start)

        setUpView()

        setupFragments()

        setUpEvent()

        setKeyboardListener()
    }

    private fun setUpView() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Content is drawn under the status bar on these versions, so the back button is
            // pushed down by the bar's height in pixels to keep it clear of the bar.
            findViewById<ImageView>(R.id.backBtn).translationY = getStatusBarHeight() * 1f
        }
    }

    fun getStatusBarHeight(): Int {
        var result = 0
        // Looks up the system dimension by name; if it is not found the id is 0 and the result
        // stays 0, which leaves the button unshifted.
        val resourceId = resources.getIdentifier("status_bar_height", "dimen", "android")
        if (resourceId > 0) {
            result = resources.getDimensionPixelSize(resourceId)
        }
        return result
    }

    private fun setStatusBarTranslate() {
        window.requestFeature(Window.FEATURE_NO_TITLE)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // 清除透明状态栏
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS or WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)

            // 内容延伸到状态栏内
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN

            // 设置状态栏颜色
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            // Together with the layout flags above, the transparent bars sit over the activity's
            // content.
            window.statusBarColor = Color.TRANSPARENT
            window.navigationBarColor = Color.TRANSPARENT
        }
    }

    private fun setupFragments() {
        val transaction = fragmentManager.beginTransaction()
        // Both fragments go into one transaction with the same container and intent extras, and
        // register is shown while login is hidden, so the screen opens on the register tab.
        registerFragment = checkAndAddFragment(transaction, R.id.fragment_container, "registerFragment", RegisterFragment::class.java, intent.extras)
        loginFragment = checkAndAddFragment(transaction, R.id.fragment_container, "loginFragment", LoginFragment::class.java, intent.extras)
        transaction.show(registerFragment).hide(loginFragment).commit()

        currentIndex = 0
        findViewById<TextView>(R.id.registerBtn).isSelected = true
        findViewById<TextView>(R.id.loginBtn).isSelected = false
    }

    private fun setUpEvent() {
        findViewById<ImageView>(R.id.backBtn).onClick {
            finish()
        }

        findViewById<TextView>(R.id.registerBtn).onClick {
            if (currentIndex != 0) {
                // hide and show keep both fragment instances alive, so input typed into the hidden
                // one survives a tab switch.
                val transaction = fragmentManager.beginTransaction()

                transaction.hide(loginFragment)
                transaction.show(registerFragment)

                currentIndex = 0

                findViewById<TextView>(R.id.registerBtn).isSelected = true
                findViewById<TextView>(R.id.loginBtn).isSelected = false

                transaction.commit()
            }
        }

        findViewById<TextView>(R.id.loginBtn).onClick {
            if (currentIndex != 1) {
                val transaction = fragmentManager.beginTransaction()


                transaction.hide(registerFragment)
                transaction.show(loginFragment)

                currentIndex = 1

                findViewById<TextView>(R.id.registerBtn).isSelected = false
                findViewById<TextView>(R.id.loginBtn).isSelected = true

                transaction.commit()
            }
        }

        bus {
            subscribe(UserEvent::class.java) {
                // Any other UserEvent code is ignored.
                if (it.code == UserEvent.EventCode.CODE_LOGIN) {
                    finish()
                }
            }
        }
    }

    fun setKeyboardListener() {
        KeyboardVisibilityEvent.setEventListener(WeakReference(this), object : KeyboardVisibilityEvent.KeyboardVisibilityEventListener {
            override fun onVisibilityChanged(isOpen: Boolean) {
                // Opening the keyboard moves the content up, and closing it moves the content back
                // by the same amount.
                if (isOpen) {
                    scrollUp()
                } else {
                    scrollDown()
                }
            }
        })
    }

    fun scrollUp() {
        // scrollBy is relative, so up and down cancel out only when open and close events
        // alternate; at density 2, two opens in a row would each scroll by 280px.
        findViewById<RelativeLayout>(R.id.rootView).scrollBy(0, scrollY)
    }

    fun scrollDown() {
        findViewById<RelativeLayout>(R.id.rootView).scrollBy(0, -scrollY)
    }

    /**
     * Lazy, so dip runs on first use, when the activity's resources are ready; 140dp comes to
     * 280px at density 2 or 420px at density 3.
     */
    val scrollY by lazy {
        dip(140)
    }
}
