/*
 * A presenter that turns five float inputs into an expected return and a suggested position, with
 * no state kept between calls.
 */
package cn.lanvavik.adatafintech.ui.data.positionsetter

import cn.nekocode.kotgo.component.presentation.Presenter
import cn.lanvavik.adatafintech.common.LiveneeqPresenter

class PositionSetterPresenter(private val view: ViewInterface)
    : LiveneeqPresenter(view) {

    /**
     * @return 预计收益,建议仓位
     */
    fun calcPosition(allPosition: Float, position: Float, zyd: Float, zsd: Float, ylgl: Float): Pair<Float, Float> {
        val shouyi = ylgl * zyd - (1 - ylgl) * zsd
        // Evaluated left to right as (shouyi / zyd) * zsd. For example, ylgl 0.6, zyd 10 and zsd 5
        // give shouyi 6 - 2 = 4 and cwbl (4 / 10) * 5 = 2.
        val cwbl = shouyi / zyd * zsd
        val sugPosition = cwbl * position / allPosition
        return Pair(shouyi, sugPosition)
    }

    interface ViewInterface : Presenter.BaseViewInterface
}
