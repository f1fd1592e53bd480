/*
 * Presenter that passes its view to LiveneeqPresenter and adds no logic. ViewInterface adds
 * nothing to the base view interface.
 */
package cn.lanvavik.adatafintech.ui.main.data.modulecustom

import cn.nekocode.kotgo.component.presentation.Presenter
import cn.lanvavik.adatafintech.common.LiveneeqPresenter

class ModuleCustomPresenter(
    private val view: ViewInterface
): LiveneeqPresenter(view) {

    interface ViewInterface: Presenter.BaseViewInterface
}
