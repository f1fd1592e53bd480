/*
 * Stand-in for ImageFileSelector (com.sw926.imagefileselector), written from this app's callers:
 * selectImage starts ACTION_GET_CONTENT for an image and takePhoto starts ACTION_IMAGE_CAPTURE,
 * each from the Activity or Fragment passed. onActivityResult saves the picked image (or the
 * camera's returned bitmap) as a JPEG file in the cache and hands its path to the callback.
 */
package com.sw926.imagefileselector

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.provider.MediaStore
import java.io.File
import java.io.FileOutputStream

class ImageFileSelector(private var context: Context?) {

    interface Callback {
        fun onSuccess(file: String)
        fun onError()
    }

    companion object {
        private const val REQUEST_SELECT = 0x3a01
        private const val REQUEST_CAPTURE = 0x3a02
    }

    private var callback: Callback? = null

    fun setCallback(callback: Callback) {
        this.callback = callback
    }

    private fun selectIntent() = Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE)

    private fun captureIntent() = Intent(MediaStore.ACTION_IMAGE_CAPTURE)

    fun selectImage(activity: Activity) = start { activity.startActivityForResult(selectIntent(), REQUEST_SELECT) }

    fun selectImage(fragment: android.app.Fragment) = start { fragment.startActivityForResult(selectIntent(), REQUEST_SELECT) }

    fun selectImage(fragment: android.support.v4.app.Fragment) = start { fragment.startActivityForResult(selectIntent(), REQUEST_SELECT) }

    fun takePhoto(activity: Activity) = start { activity.startActivityForResult(captureIntent(), REQUEST_CAPTURE) }

    fun takePhoto(fragment: android.app.Fragment) = start { fragment.startActivityForResult(captureIntent(), REQUEST_CAPTURE) }

    fun takePhoto(fragment: android.support.v4.app.Fragment) = start { fragment.startActivityForResult(captureIntent(), REQUEST_CAPTURE) }

    private fun start(launch: () -> Unit) {
        try {
            launch()
        } catch (e: Exception) {
            callback?.onError()
        }
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode != REQUEST_SELECT && requestCode != REQUEST_CAPTURE) return
        if (resultCode != Activity.RESULT_OK) return
        val path = try {
            save(data)
        } catch (e: Exception) {
            null
        }
        if (path != null) callback?.onSuccess(path) else callback?.onError()
    }

    private fun save(data: Intent?): String? {
        val ctx = context ?: return null
        val bitmap: Bitmap = data?.data?.let { uri ->
            ctx.contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it) }
        } ?: data?.extras?.get("data") as? Bitmap ?: return null
        val dir = File(ctx.cacheDir, "imagefileselector").apply { mkdirs() }
        val file = File(dir, "image_${System.currentTimeMillis()}.jpg")
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        return file.absolutePath
    }

    /** Nothing outlives a recreation: each result carries its image in the returned Intent. */
    fun onSaveInstanceState(outState: Bundle?) {
    }

    fun onRestoreInstanceState(savedInstanceState: Bundle?) {
    }

    /** Picking and capturing go through other apps' intents, so no permission is asked for here. */
    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>?, grantResults: IntArray?) {
    }
}
