/*
 * Stand-in for RxPermissions 0.8 (com.tbruyelle.rxpermissions), written from this app's callers:
 * the window-less Activity through which RxPermissions.request asks for missing permissions; it
 * emits true to the pending request when all were granted.
 */
package com.tbruyelle.rxpermissions

import android.annotation.TargetApi
import android.app.Activity
import android.content.pm.PackageManager
import android.os.Bundle

@TargetApi(23)
class PermissionRequestActivity : Activity() {

    companion object {
        const val EXTRA_PERMISSIONS = "com.tbruyelle.rxpermissions.permissions"
        private const val REQUEST_CODE = 42
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null) {
            requestPermissions(intent.getStringArrayExtra(EXTRA_PERMISSIONS) ?: arrayOf(), REQUEST_CODE)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode != REQUEST_CODE) return
        val granted = grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }
        RxPermissions.pending?.let {
            RxPermissions.pending = null
            it.onNext(granted)
            it.onCompleted()
        }
        finish()
    }
}
