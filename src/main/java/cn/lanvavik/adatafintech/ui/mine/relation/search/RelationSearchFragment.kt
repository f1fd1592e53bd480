/*
 * Relation search fragment: it inflates fragment_relation_search and, once the view exists, sets
 * the title to 搜索 (search).
 */
package cn.lanvavik.adatafintech.ui.mine.relation.search

import android.os.Bundle
import android.view.View

import cn.lanvavik.adatafintech.R
import cn.lanvavik.adatafintech.common.LiveneeqFragment

import com.joanzapata.iconify.widget.IconTextView

/**
 *  des：关系搜索 - Fragment
 */
class RelationSearchFragment : LiveneeqFragment() {
    override val layoutId: Int = R.layout.fragment_relation_search

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setUpView()
    }

    /**
     * Must run after super.onViewCreated, because it reads the fragment's view.
     */
    private fun setUpView() {
        view.findViewById<IconTextView>(R.id.titleText).text = "搜索"
    }
}
