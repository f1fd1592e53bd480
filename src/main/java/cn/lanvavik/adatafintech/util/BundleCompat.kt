package cn.lanvavik.adatafintech.util

import android.os.Bundle

object BundleCompat {

    /**
     * The default stands in for a missing bundle, a missing key and a null value alike.
     */
    fun getString(bundle: Bundle?, key: String, defaultValue: String): String {
        return bundle?.getString(key) ?: defaultValue
    }
}
