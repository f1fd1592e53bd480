/*
 * Hosts RelationSearchFragment as the single fragment of the relation search screen, handing the
 * base activity its class reference.
 */
package cn.lanvavik.adatafintech.ui.mine.relation.search

import cn.lanvavik.adatafintech.common.LiveneeqSingleFragmentActivity

/**
 *  des：关系搜索 - Activity
 */
class RelationSearchActivity : LiveneeqSingleFragmentActivity<RelationSearchFragment>() {
    override val fragmentClass: Class<RelationSearchFragment> = RelationSearchFragment::class.java
}
