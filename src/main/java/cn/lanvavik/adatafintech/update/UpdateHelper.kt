/*
 * Runs an automatic update check through the iFlytek update library for an activity held by weak
 * reference, and reports through the callback whether an update was offered. The callback gets
 * false when the activity is already gone or finishing, the check returns an error or no result, or
 * no update is needed. It gets true only after the update dialog has been shown.
 */
package cn.lanvavik.adatafintech.update

import android.app.Activity

import com.iflytek.autoupdate.IFlytekUpdate
import com.iflytek.autoupdate.IFlytekUpdateListener
import com.iflytek.autoupdate.UpdateInfo
import com.iflytek.autoupdate.UpdateType

import java.lang.ref.WeakReference

class UpdateHelper {

    companion object {
        fun check(activity: WeakReference<Activity>, callback: (Boolean) -> Unit) {
            if (activity.get() == null) {
                callback(false)
                return
            }

            val updManager = IFlytekUpdate.getInstance(activity.get())
            updManager.setParameter("update_wifi", "true")
            updManager.setParameter("update_style", "dialog")
            updManager.autoUpdate(activity.get(),  object : IFlytekUpdateListener {
                override fun onResult(errorCode: Int, result: UpdateInfo?) {
                    if (errorCode == 0 && result != null) {
                        // activity.get() is read again here, so an activity that was left while
                        // the check ran gets no dialog.
                        if (result.updateType == UpdateType.NoNeed || activity.get()?.isFinishing != false) {
                           callback(false)
                        } else {
                            updManager.showUpdateInfo(activity.get(), result)
                            callback(true)
                        }
                    } else {
                        callback(false)
                    }
                }
            })
        }
    }
}
