/*
 * Stand-in for RxPermissions 0.8 (com.tbruyelle.rxpermissions), written from this app's callers:
 * request emits true when the app holds every permission (ContextCompat.checkSelfPermission).
 * Otherwise, on Android 6+, PermissionRequestActivity asks the user through
 * Activity.requestPermissions and the answer is emitted; before Android 6 it emits false.
 */
package com.tbruyelle.rxpermissions

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.support.v4.content.ContextCompat
import rx.Observable
import rx.subjects.PublishSubject

class RxPermissions private constructor(private val context: Context) {

    companion object {
        private var instance: RxPermissions? = null

        internal var pending: PublishSubject<Boolean>? = null

        fun getInstance(context: Context?): RxPermissions =
                instance ?: RxPermissions(context!!.applicationContext).also { instance = it }
    }

    fun request(vararg permissions: String): Observable<Boolean> = Observable.defer {
        val missing = permissions.filter {
            ContextCompat.checkSelfPermission(context, it) != PackageManager.PERMISSION_GRANTED
        }
        when {
            missing.isEmpty() -> Observable.just(true)
            Build.VERSION.SDK_INT < 23 -> Observable.just(false)
            else -> {
                val subject = PublishSubject.create<Boolean>()
                pending?.onNext(false)
                pending = subject
                try {
                    context.startActivity(Intent(context, PermissionRequestActivity::class.java)
                            .putExtra(PermissionRequestActivity.EXTRA_PERMISSIONS, missing.toTypedArray())
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                    subject.take(1)
                } catch (e: Exception) {
                    pending = null
                    Observable.just(false)
                }
            }
        }
    }
}
