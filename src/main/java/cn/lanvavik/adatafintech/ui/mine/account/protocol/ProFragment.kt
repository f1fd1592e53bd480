/*
 * Shows the service-agreement page from the fragment_protocol layout. Once the view exists, it
 * sets the return label and the page title, then wires the return button so that a tap finishes
 * the hosting activity and closes the page.
 */
package cn.lanvavik.adatafintech.ui.mine.account.protocol

import android.os.Bundle
import android.view.View

import cn.lanvavik.adatafintech.R
import cn.lanvavik.adatafintech.common.LiveneeqFragment

import kotlinx.android.synthetic.main.fragment_protocol.*

import org.jetbrains.anko.onClick

class ProFragment : LiveneeqFragment() {
    override val layoutId: Int
        get() = R.layout.fragment_protocol

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setUpView()
        setUpEvent()
    }

    private fun setUpView() {
        setReturnTitle("注册登录")
        titleText.text = "服务协议"
    }

    private fun setUpEvent() {
        returnButton.onClick {
            activity.finish()
        }
    }
}
