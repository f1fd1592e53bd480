/*
 * Stand-in for ImageFileSelector's ImageCropper (com.sw926.imagefileselector), written from this
 * app's callers: cropImage cuts the centred square out of the source image, scales it to at most
 * 720 px a side, writes it as a JPEG file in the cache and reports it through the callback.
 */
package com.sw926.imagefileselector

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import java.io.File
import java.io.FileOutputStream

class ImageCropper private constructor(private val contextOf: () -> Context?) {

    enum class CropperResult { success, error_illegal_input_file, error_illegal_out_file }

    interface ImageCropperCallback {
        fun onCropperCallback(result: CropperResult?, srcFile: File?, outFile: File?)
    }

    companion object {
        private const val MAX_SIDE = 720
    }

    constructor(activity: Activity?) : this({ activity })

    constructor(fragment: android.app.Fragment?) : this({ fragment?.activity })

    constructor(fragment: android.support.v4.app.Fragment?) : this({ fragment?.activity })

    private var callback: ImageCropperCallback? = null

    fun setCallback(callback: ImageCropperCallback) {
        this.callback = callback
    }

    fun cropImage(srcFile: File) {
        val source = if (srcFile.isFile) BitmapFactory.decodeFile(srcFile.absolutePath) else null
        if (source == null) {
            callback?.onCropperCallback(CropperResult.error_illegal_input_file, srcFile, null)
            return
        }
        val side = Math.min(source.width, source.height)
        var square = Bitmap.createBitmap(source, (source.width - side) / 2, (source.height - side) / 2, side, side)
        if (side > MAX_SIDE) square = Bitmap.createScaledBitmap(square, MAX_SIDE, MAX_SIDE, true)

        val outFile = contextOf()?.let { File(File(it.cacheDir, "imagecropper").apply { mkdirs() }, "crop_${System.currentTimeMillis()}.jpg") }
        val written = outFile != null && try {
            FileOutputStream(outFile).use { square.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        } catch (e: Exception) {
            false
        }
        if (written) {
            callback?.onCropperCallback(CropperResult.success, srcFile, outFile)
        } else {
            callback?.onCropperCallback(CropperResult.error_illegal_out_file, srcFile, outFile)
        }
    }

    /** Cropping finishes inside cropImage, so there is no activity result or state to carry. */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    }

    fun onSaveInstanceState(outState: Bundle?) {
    }

    fun onRestoreInstanceState(savedInstanceState: Bundle?) {
    }
}
