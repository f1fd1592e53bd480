/*
 * Stand-in for kotgo (cn.nekocode.kotgo.component.presentation.SingleFragmentActivity): written
 * from this app's callers. Hosts one fragment of fragmentClass, given fragmentArguments, in a
 * container made in code.
 */
package cn.nekocode.kotgo.component.presentation

import android.app.Fragment
import android.os.Bundle
import android.support.v4.view.ViewCompat
import android.widget.FrameLayout

abstract class SingleFragmentActivity<T : BaseFragment> : BaseActivity() {
    abstract val fragmentClass: Class<T>
    open val fragmentArguments: Bundle? get() = intent.extras
    var fragment: T? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        @Suppress("UNCHECKED_CAST")
        fragment = fragmentManager.findFragmentByTag(FRAGMENT_TAG) as T?

        val container = FrameLayout(this)
        container.id = fragment?.id ?: ViewCompat.generateViewId()
        setContentView(container)

        if (fragment == null) {
            @Suppress("UNCHECKED_CAST")
            val newFragment = Fragment.instantiate(this, fragmentClass.name, fragmentArguments) as T
            fragmentManager.beginTransaction().add(container.id, newFragment, FRAGMENT_TAG).commit()
            fragment = newFragment
        }
    }

    companion object {
        private const val FRAGMENT_TAG = "SingleFragmentActivity.fragment"
    }
}
