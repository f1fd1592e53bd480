/*
 * Stand-in for GalleryFinal's (cn.finalteam.galleryfinal) picker screens, written from this app's
 * callers: a window-less Activity that asks the system picker or camera for one image, saves it
 * as a JPEG file in the cache (cut to a centred square when the request's config asks for a square
 * crop) and answers GalleryFinal's pending callback.
 */
package cn.finalteam.galleryfinal

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.provider.MediaStore
import cn.finalteam.galleryfinal.model.PhotoInfo
import java.io.File
import java.io.FileOutputStream

class GalleryPickActivity : Activity() {

    companion object {
        const val EXTRA_CAMERA = "cn.finalteam.galleryfinal.camera"
        private const val REQUEST_PICK = 1
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) return
        val intent = if (getIntent().getBooleanExtra(EXTRA_CAMERA, false)) {
            Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        } else {
            Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        }
        try {
            startActivityForResult(intent, REQUEST_PICK)
        } catch (e: Exception) {
            finishWith(null, e.message ?: "no picker")
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode != REQUEST_PICK) return
        if (resultCode != RESULT_OK) {
            finishWith(null, "cancelled")
            return
        }
        val path = try {
            save(data)
        } catch (e: Exception) {
            null
        }
        finishWith(path, "could not read the picked image")
    }

    private fun save(data: Intent?): String? {
        val bitmap: Bitmap = data?.data?.let { uri ->
            contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it) }
        } ?: data?.extras?.get("data") as? Bitmap ?: return null

        val config = GalleryFinal.pending?.config
        // The square is cut from the centre automatically, with no crop screen. GalleryFinal
        // itself lets the user move and size the crop area before the image is saved.
        val out = if (config != null && config.isEnableCrop && config.isCropSquare) squared(bitmap) else bitmap
        val dir = File(cacheDir, "galleryfinal").apply { mkdirs() }
        val file = File(dir, "photo_${System.currentTimeMillis()}.jpg")
        FileOutputStream(file).use { out.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        return file.absolutePath
    }

    private fun squared(bitmap: Bitmap): Bitmap {
        val side = Math.min(bitmap.width, bitmap.height)
        return Bitmap.createBitmap(bitmap, (bitmap.width - side) / 2, (bitmap.height - side) / 2, side, side)
    }

    private fun finishWith(path: String?, error: String) {
        val request = GalleryFinal.pending
        GalleryFinal.pending = null
        if (request != null) {
            if (path != null) {
                request.callback.onHanlderSuccess(request.requestCode, listOf(PhotoInfo(path)))
            } else {
                request.callback.onHanlderFailure(request.requestCode, error)
            }
        }
        finish()
    }
}
