/*
 * Hosts ContactsFragment as the single fragment of this activity.
 */
package cn.lanvavik.adatafintech.ui.square.friend.contacts

import cn.lanvavik.adatafintech.common.LiveneeqSingleFragmentActivity

class ContactsActivity: LiveneeqSingleFragmentActivity<ContactsFragment>(){
    override val fragmentClass: Class<ContactsFragment> = ContactsFragment::class.java

}
