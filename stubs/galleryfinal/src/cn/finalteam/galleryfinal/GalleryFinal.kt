/*
 * Stand-in for GalleryFinal (cn.finalteam.galleryfinal) GalleryFinal, written from this app's
 * callers: init keeps the CoreConfig; openGallerySingle and openCamera start GalleryPickActivity
 * from the configured context, which hands the request to the system picker (ACTION_PICK) or
 * camera (ACTION_IMAGE_CAPTURE) and reports the saved photo file through the callback.
 */
package cn.finalteam.galleryfinal

import android.content.Intent
import cn.finalteam.galleryfinal.model.PhotoInfo

object GalleryFinal {

    interface OnHanlderResultCallback {
        fun onHanlderSuccess(reqeustCode: Int, resultList: List<PhotoInfo>)
        fun onHanlderFailure(requestCode: Int, errorMsg: String?)
    }

    internal class Request(val requestCode: Int, val config: FunctionConfig?, val callback: OnHanlderResultCallback)

    private var coreConfig: CoreConfig? = null

    internal var pending: Request? = null

    fun init(config: CoreConfig) {
        coreConfig = config
    }

    fun openGallerySingle(requestCode: Int, callback: OnHanlderResultCallback) =
            open(false, requestCode, coreConfig?.functionConfig, callback)

    fun openGallerySingle(requestCode: Int, config: FunctionConfig, callback: OnHanlderResultCallback) =
            open(false, requestCode, config, callback)

    fun openCamera(requestCode: Int, callback: OnHanlderResultCallback) =
            open(true, requestCode, coreConfig?.functionConfig, callback)

    fun openCamera(requestCode: Int, config: FunctionConfig, callback: OnHanlderResultCallback) =
            open(true, requestCode, config, callback)

    private fun open(camera: Boolean, requestCode: Int, config: FunctionConfig?, callback: OnHanlderResultCallback) {
        val context = coreConfig?.context
        if (context == null) {
            callback.onHanlderFailure(requestCode, "GalleryFinal.init was not called")
            return
        }
        pending = Request(requestCode, config, callback)
        val intent = Intent(context, GalleryPickActivity::class.java)
                .putExtra(GalleryPickActivity.EXTRA_CAMERA, camera)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        try {
            context.startActivity(intent)
        } catch (e: Exception) {
            pending = null
            callback.onHanlderFailure(requestCode, e.message)
        }
    }
}
