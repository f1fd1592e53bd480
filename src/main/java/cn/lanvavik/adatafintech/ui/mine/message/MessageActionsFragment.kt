/*
 * Lists every action notice from one unpaged request. The list is fetched once when the view is
 * created and shown vertically under the title 动态.
 */
package cn.lanvavik.adatafintech.ui.mine.message

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import cn.nekocode.kotgo.component.rx.bindLifecycle
import cn.nekocode.kotgo.component.rx.onUI
import cn.lanvavik.adatafintech.R
import cn.lanvavik.adatafintech.common.LiveneeqFragment
import cn.lanvavik.adatafintech.data.service.NetworkService
import cn.lanvavik.adatafintech.data.service.unwrap
import kotlinx.android.synthetic.main.fragment_message_actions.*
import org.jetbrains.anko.onClick
import org.jetbrains.anko.toast

/**
 * 动态
 */
class MessageActionsFragment : LiveneeqFragment() {
    override val layoutId = R.layout.fragment_message_actions

    val adapter = MessageActionsAdapter()

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setUpView()
        loadData()
    }

    private fun setUpView() {
        setReturnTitle("消息")
        titleText.text = "动态"
        recyclerView.layoutManager = LinearLayoutManager(activity)
        recyclerView.adapter = adapter
        // Return closes the whole activity.
        returnButton.onClick { activity!!.finish() }
    }

    private fun loadData() {
        // onUI and bindLifecycle come from the kotgo rx component. Results land in the adapter,
        // and a failure only shows a toast, leaving the list as it was.
        NetworkService.messageApi.listAllActions().unwrap()
                .onUI()
                .bindLifecycle(this)
                .subscribe({
                    // Clearing first makes each result replace the list rather than add to it.
                    adapter.list.clear()
                    adapter.list.addAll(it)
                    adapter.notifyDataSetChanged()
                }, {
                    activity?.toast("获取动态失败")
                })
    }
}
