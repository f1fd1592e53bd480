/*
 * Stand-in for Anko (org.jetbrains.anko) intent helpers: intentFor, startActivity and
 * startActivityForResult, written from this app's callers. Each Pair becomes an Intent extra
 * stored by the value's type.
 */
package org.jetbrains.anko

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import java.io.Serializable

/**
 * A null receiver throws NullPointerException here in this stub; Anko declares intentFor and
 * startActivity on a non-null Context.
 */
inline fun <reified T : Activity> Context?.intentFor(vararg params: Pair<String, Any?>): Intent =
        createIntent(this!!, T::class.java, params)

inline fun <reified T : Activity> Context?.startActivity(vararg params: Pair<String, Any?>) {
    this!!.startActivity(createIntent(this, T::class.java, params))
}

inline fun <reified T : Activity> Activity.startActivityForResult(requestCode: Int, vararg params: Pair<String, Any?>) {
    startActivityForResult(createIntent(this, T::class.java, params), requestCode)
}

fun <T> createIntent(ctx: Context, clazz: Class<out T>, params: Array<out Pair<String, Any?>>): Intent {
    val intent = Intent(ctx, clazz)
    params.forEach { (key, value) -> putExtra(intent, key, value) }
    return intent
}

@Suppress("UNCHECKED_CAST")
private fun putExtra(intent: Intent, key: String, value: Any?) {
    when (value) {
        null -> intent.putExtra(key, null as Serializable?)
        is Int -> intent.putExtra(key, value)
        is Long -> intent.putExtra(key, value)
        is Float -> intent.putExtra(key, value)
        is Double -> intent.putExtra(key, value)
        is Short -> intent.putExtra(key, value)
        is Byte -> intent.putExtra(key, value)
        is Char -> intent.putExtra(key, value)
        is Boolean -> intent.putExtra(key, value)
        is String -> intent.putExtra(key, value)
        is CharSequence -> intent.putExtra(key, value)
        is Bundle -> intent.putExtra(key, value)
        is Parcelable -> intent.putExtra(key, value)
        is IntArray -> intent.putExtra(key, value)
        is LongArray -> intent.putExtra(key, value)
        is FloatArray -> intent.putExtra(key, value)
        is DoubleArray -> intent.putExtra(key, value)
        is BooleanArray -> intent.putExtra(key, value)
        is Array<*> -> when {
            value.isArrayOf<String>() -> intent.putExtra(key, value as Array<String>)
            value.isArrayOf<Parcelable>() -> intent.putExtra(key, value as Array<Parcelable>)
            value.isArrayOf<CharSequence>() -> intent.putExtra(key, value as Array<CharSequence>)
            else -> intent.putExtra(key, value as Serializable)
        }
        is ArrayList<*> -> when {
            value.all { it is String } -> intent.putStringArrayListExtra(key, value as ArrayList<String>)
            value.all { it is Parcelable } -> intent.putParcelableArrayListExtra(key, value as ArrayList<Parcelable>)
            else -> intent.putExtra(key, value as Serializable)
        }
        is Serializable -> intent.putExtra(key, value)
        is List<*> -> putExtra(intent, key, ArrayList(value))
        else -> throw IllegalArgumentException("Intent extra $key has unsupported type ${value.javaClass.name}")
    }
}
