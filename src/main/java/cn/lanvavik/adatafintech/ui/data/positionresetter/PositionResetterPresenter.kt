/*
 * Presenter for the position-resetter screen; its view contract only extends the base interface.
 */
package cn.lanvavik.adatafintech.ui.data.positionresetter

import cn.nekocode.kotgo.component.presentation.Presenter
import cn.lanvavik.adatafintech.common.LiveneeqPresenter

class PositionResetterPresenter(private val view: ViewInterface) : LiveneeqPresenter(view) {

    interface ViewInterface : Presenter.BaseViewInterface
}
