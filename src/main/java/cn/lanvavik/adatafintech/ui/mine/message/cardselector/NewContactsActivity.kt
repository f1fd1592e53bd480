/*
 * Hosts NewContactsFragment as this screen's only content by returning its class to the base
 * activity.
 */
package cn.lanvavik.adatafintech.ui.mine.message.cardselector

import cn.lanvavik.adatafintech.common.LiveneeqSingleFragmentActivity

class NewContactsActivity : LiveneeqSingleFragmentActivity<NewContactsFragment>() {
	override val fragmentClass: Class<NewContactsFragment>
		get() = NewContactsFragment::class.java
}
