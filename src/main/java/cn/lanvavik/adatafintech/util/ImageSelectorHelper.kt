/*
 * Lets an Activity or Fragment pick an image from the album or the camera, optionally crop it, and
 * get the final File through one Callback. Each constructor builds a selector and a cropper for
 * its host type, then init stores the host and wires both library callbacks. When the selector
 * reports a file, the mCropper flag decides where it goes: into the cropper first, or straight to
 * the Callback. mCropper is set by the last selectPhotoAlbum or selectCamera call. The host must
 * forward its activity results, instance state and permission results here so both components see
 * them. switchMode offers the camera and album choice in a popup.
 */
package cn.lanvavik.adatafintech.util

import android.app.Activity
import android.app.Fragment
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View

import cn.lanvavik.adatafintech.widget.OnItemClickListener
import cn.lanvavik.adatafintech.widget.popup.OperationPopup

import com.sw926.imagefileselector.ImageCropper
import com.sw926.imagefileselector.ImageFileSelector

import java.io.File

import kotlin.properties.Delegates

class ImageSelectorHelper {
    /**
     * Receives the final image: the picked file, or the cropped output when cropping was
     * requested.
     */
    interface Callback {
        fun onSuccess(file: File)
        fun onError()
    }

    private var mImageFileSelector: ImageFileSelector by Delegates.notNull()
    private var mImageCropper: ImageCropper by Delegates.notNull()

    /**
     * Written by each select call and read only when the selector reports back, so it must be set
     * before the picker is launched.
     */
    private var mCropper: Boolean = false

    /**
     * The Activity or Fragment this helper was built for; getContext and the select methods
     * dispatch on its runtime type.
     */
    private var mHolder: Any? = null

    /**
     * When null, results are dropped silently, because every delivery uses a safe call.
     */
    private var mCallback: Callback? = null

    constructor(activity: Activity) {
        mImageFileSelector = ImageFileSelector(activity)
        mImageCropper = ImageCropper(activity)
        init(activity)
    }

    constructor(fragment: Fragment) {
        mImageFileSelector = ImageFileSelector(fragment.activity)
        mImageCropper = ImageCropper(fragment)
        init(fragment)
    }

    constructor(fragment: android.support.v4.app.Fragment) {
        mImageFileSelector = ImageFileSelector(fragment.activity)
        mImageCropper = ImageCropper(fragment)
        init(fragment)
    }

    private fun init(holder: Any) {
        mHolder = holder

        // On success with mCropper true, the file goes into the cropper, whose own callback
        // reports later; with mCropper false, it is reported at once.
        mImageFileSelector.setCallback(object : ImageFileSelector.Callback {
            override fun onSuccess(file: String) {
                if (mCropper) {
                    mImageCropper.cropImage(File(file))
                } else {
                    mCallback?.onSuccess(File(file))
                }
            }

            override fun onError() {
                mCallback?.onError()
            }
        })

        mImageCropper.setCallback(object : ImageCropper.ImageCropperCallback {
            override fun onCropperCallback(result: ImageCropper.CropperResult?, srcFile: File?, outFile: File?) {
                // Both error results map to the same onError, and a null result does nothing.
                when (result) {
                    ImageCropper.CropperResult.success -> {
                        mCallback?.onSuccess(outFile!!)

                        // The uncropped source is no longer needed
                        try {
                            srcFile?.delete()
                        } catch (ignore: Exception) {
                        }
                    }
                    ImageCropper.CropperResult.error_illegal_input_file -> mCallback?.onError()
                    ImageCropper.CropperResult.error_illegal_out_file -> mCallback?.onError()
                    null -> {}
                }
            }
        })
    }

    fun getSelector(): ImageFileSelector {
        return mImageFileSelector
    }

    fun getCropper(): ImageCropper {
        return mImageCropper
    }

    /**
     * Passes each result to both components, so the host's own onActivityResult must call this for
     * selection or cropping to finish.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        mImageFileSelector.onActivityResult(requestCode, resultCode, data)
        mImageCropper.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Both components write into the same Bundle, and onRestoreInstanceState reads it back in the
     * same order.
     */
    fun onSaveInstanceState(outState: Bundle?) {
        mImageFileSelector.onSaveInstanceState(outState)
        mImageCropper.onSaveInstanceState(outState)
    }

    fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        mImageFileSelector.onRestoreInstanceState(savedInstanceState)
        mImageCropper.onRestoreInstanceState(savedInstanceState)
    }

    /**
     * Only the selector takes permission results; the cropper is not given them.
     */
    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>?, grantResults: IntArray?) {
        mImageFileSelector.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    fun setCallback(callback: Callback) {
        mCallback = callback
    }

    /**
     * A Fragment yields its activity, which is null while detached; any other holder yields null.
     */
    private fun getContext(): Context? {
        return when (mHolder) {
            is Fragment -> (mHolder as Fragment).activity
            is android.support.v4.app.Fragment -> (mHolder as android.support.v4.app.Fragment).activity
            is Activity -> mHolder as Activity
            else -> null
        }
    }

    fun selectPhotoAlbum(cropper: Boolean) {
        mCropper = cropper

        // The holder's type picks the selectImage overload; a holder of none of the three types
        // launches nothing.
        mHolder?.let {
            when (it) {
                is Fragment -> mImageFileSelector.selectImage(it)
                is android.support.v4.app.Fragment -> mImageFileSelector.selectImage(it)
                is Activity -> mImageFileSelector.selectImage(it)
            }
        }
    }

    fun selectCamera(cropper: Boolean) {
        mCropper = cropper

        mHolder?.let {
            when (it) {
                is Fragment -> mImageFileSelector.takePhoto(it)
                is android.support.v4.app.Fragment -> mImageFileSelector.takePhoto(it)
                is Activity -> mImageFileSelector.takePhoto(it)
            }
        }
    }

    /**
     * Defaults to no cropping.
     */
    fun switchMode(parent: View) {
        switchMode(parent, false)
    }

    /**
     * Needs both a holder and a context, so no popup appears when a fragment holder is detached.
     */
    fun switchMode(parent: View, cropper: Boolean) {
        mHolder?.let {
            getContext()?.let {
                OperationPopup(it)
                        .setItems("拍照", "本地相册")
                        .setOnItemClickListener(OnItemClickListener { position ->
                            when (position) {
                                // Position 0 is the first item, which opens the camera; any other
                                // position opens the album.
                                0 -> selectCamera(cropper)
                                else -> selectPhotoAlbum(cropper)
                            }
                        })
                        .show(parent)
            }
        }
    }
}
