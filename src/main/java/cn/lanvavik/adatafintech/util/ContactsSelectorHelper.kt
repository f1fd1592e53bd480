/*
 * Lets a fragment pick a contact by starting NewContactsActivity for a result, and hands the
 * chosen User back through a Callback. selectContacts starts the picker with REQUEST_ID, and the
 * picker returns the user as a serializable extra through setResultAndFinish. The holder fragment
 * must forward onActivityResult here, and setCallback must run before the result arrives, or the
 * result is dropped.
 */
package cn.lanvavik.adatafintech.util

import android.app.Activity
import android.app.Fragment
import android.content.Intent

import cn.lanvavik.adatafintech.data.dto.User
import cn.lanvavik.adatafintech.ui.mine.message.cardselector.NewContactsActivity

import java.util.ArrayList

import org.jetbrains.anko.intentFor

class ContactsSelectorHelper(private val mHolder: Fragment) {

    interface Callback {
        fun onSuccess(user: User)
        fun onError()
    }

    private var mCallback: Callback? = null


    /**
     * Results that are not OK, or that carry another request code, are ignored without any
     * callback. An OK result without the user extra calls onError.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_ID) {


            var keys = data?.extras?.keySet()
            log(keys.toString())


            if (data?.extras != null) {
                val user = data?.getSerializableExtra(EXTRA_USER)
                if (user != null) {
                    mCallback?.onSuccess(user as User)
                    return
                }
            }
            mCallback?.onError()
        }
    }

    fun setCallback(callback: Callback) {
        mCallback = callback
    }

    companion object {
        val REQUEST_ID = 101
        private val EXTRA_USER = "EXTRA_USER"

        fun setResultAndFinish(fragment: Fragment, user: User) {
            val intent = Intent()
            intent.putExtra(EXTRA_USER, user)
            fragment.activity.setResult(Activity.RESULT_OK, intent)
            fragment.activity.finish()
        }
    }

    fun selectContacts() {
        mHolder.startActivityForResult(mHolder.activity.intentFor<NewContactsActivity>(), REQUEST_ID)
    }
}
