/*
 * Stand-in for kotgo (cn.nekocode.kotgo.component.presentation.BaseFragment): written from this
 * app's callers. A platform Fragment, since the app moves these fragments through
 * Activity.fragmentManager. It inflates layoutId as its view, and its RxLifecycle ends when it is
 * destroyed.
 */
package cn.nekocode.kotgo.component.presentation

import android.app.Activity
import android.app.Fragment
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import cn.nekocode.kotgo.component.rx.RxLifecycle

abstract class BaseFragment : Fragment(), RxLifecycle.Impl {
    override val lifecycle = RxLifecycle()

    abstract val layoutId: Int

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(layoutId, container, false)

    fun requireView(): View = view ?: throw IllegalStateException("Fragment $this has no view")

    fun requireActivity(): Activity = activity ?: throw IllegalStateException("Fragment $this is not attached")

    override fun onDestroy() {
        lifecycle.destroy()
        super.onDestroy()
    }
}
