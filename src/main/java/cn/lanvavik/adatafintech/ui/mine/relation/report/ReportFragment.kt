/*
 * Shows the report screen: once the base fragment's view exists, it fills the fragment_report
 * RecyclerView with a ReportAdapter laid out as a vertical linear list.
 */
package cn.lanvavik.adatafintech.ui.mine.relation.report

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View

import cn.lanvavik.adatafintech.R
import cn.lanvavik.adatafintech.common.LiveneeqFragment

class ReportFragment : LiveneeqFragment() {
    override val layoutId: Int = R.layout.fragment_report

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setUpView()
    }

    private fun setUpView() {
        // Eight entries give eight rows, since the adapter uses only the list's size.
        val list = arrayListOf("1", "1", "1", "1", "1", "1", "1", "1")
        val adapter = ReportAdapter(list)
        view.findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        view.findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(activity)
    }
}
