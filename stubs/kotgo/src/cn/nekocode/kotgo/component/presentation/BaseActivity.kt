/*
 * Stand-in for kotgo (cn.nekocode.kotgo.component.presentation.BaseActivity): written from this
 * app's callers. An AppCompatActivity whose RxLifecycle ends when it is destroyed, and which adds
 * (platform) fragments to a transaction once per tag.
 */
package cn.nekocode.kotgo.component.presentation

import android.app.Fragment
import android.app.FragmentTransaction
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import cn.nekocode.kotgo.component.rx.RxLifecycle

abstract class BaseActivity : AppCompatActivity(), RxLifecycle.Impl {
    override val lifecycle = RxLifecycle()

    override fun onDestroy() {
        lifecycle.destroy()
        super.onDestroy()
    }

    /** Returns the fragment already added under [tag], or creates [fragment] with [bundle] and adds it. */
    fun <T : Fragment> checkAndAddFragment(transaction: FragmentTransaction, res: Int, tag: String,
                                           fragment: Class<T>, bundle: Bundle? = null): T {
        @Suppress("UNCHECKED_CAST")
        val found = fragmentManager.findFragmentByTag(tag) as T?
        if (found != null) return found
        val created = fragment.newInstance()
        created.arguments = bundle
        transaction.add(res, created, tag)
        return created
    }

    @JvmName("checkAndAddFragmentTo")
    fun <T : Fragment> FragmentTransaction.checkAndAddFragment(res: Int, tag: String, fragment: Class<T>,
                                                               bundle: Bundle? = null): T =
            checkAndAddFragment(this, res, tag, fragment, bundle)
}
