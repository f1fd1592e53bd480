/*
 * Presenter for the position screen that stores its view and returns it as this screen's own view
 * type.
 */
package cn.lanvavik.adatafintech.ui.data.stockselector.position

import cn.nekocode.kotgo.component.presentation.Presenter
import cn.lanvavik.adatafintech.common.LiveneeqPresenter

class PositionPresenter(private val view: ViewInterface):LiveneeqPresenter(view){
  interface ViewInterface: Presenter.BaseViewInterface
  override fun getView(): ViewInterface = view
}
