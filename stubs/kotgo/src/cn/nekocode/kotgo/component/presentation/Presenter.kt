/*
 * Stand-in for kotgo (cn.nekocode.kotgo.component.presentation.Presenter): written from this app's
 * callers. A presenter keeps the view it was built with.
 */
package cn.nekocode.kotgo.component.presentation

abstract class Presenter(private val view: BaseViewInterface) {

    open fun getView(): BaseViewInterface = view

    interface BaseViewInterface
}
