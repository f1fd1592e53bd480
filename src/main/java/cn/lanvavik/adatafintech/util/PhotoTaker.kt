/*
 * Lets a screen get one photo from the camera or the gallery through GalleryFinal and returns it
 * as a downsampled Bitmap. init registers a theme, a Picasso-backed image loader and the default
 * options with GalleryFinal, so it should run before any picker opens. Each dialog method maps a
 * list position to a get* wrapper. The GalleryFinal result from that wrapper is checked against
 * the request code, decoded on a new thread by compressImage, and passed to a TakerCallback.
 * bitmap2Bytes turns such a Bitmap into JPEG bytes.
 */
package cn.lanvavik.adatafintech.util

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.Drawable
import android.support.v4.content.ContextCompat

import cn.finalteam.galleryfinal.CoreConfig
import cn.finalteam.galleryfinal.FunctionConfig
import cn.finalteam.galleryfinal.GalleryFinal
import cn.finalteam.galleryfinal.ImageLoader
import cn.finalteam.galleryfinal.ThemeConfig
import cn.finalteam.galleryfinal.model.PhotoInfo
import cn.finalteam.galleryfinal.widget.GFImageView
import cn.nekocode.kotgo.component.rx.onUI
import cn.lanvavik.adatafintech.R

import com.squareup.picasso.MemoryPolicy
import com.squareup.picasso.Picasso

import java.io.ByteArrayOutputStream
import java.io.File

import rx.Observable
import rx.schedulers.Schedulers

object PhotoTaker {

    /**
     * Options for avatar-style picks: cropping is forced and square, so the user cannot skip it.
     * Only the NeedCrop getters use them.
     */
    val avatarConfig = FunctionConfig.Builder()
            .setEnableEdit(true)
            .setEnableCrop(true)
            .setCropSquare(true)
            .setForceCrop(true)
            .build()
    /**
     * These defaults are registered in init, so getters that pass no config get editing, cropping
     * and rotation, with cropping optional and free-form.
     */
    val normalConfig = FunctionConfig.Builder()
            .setEnableEdit(true)
            .setEnableCrop(true)
            .setEnableRotate(true)
            .build()

    /**
     * Builds the theme from app colors and icons, then a CoreConfig that ties the theme, the
     * Picasso loader and normalConfig together.
     */
    fun init(context: Context) {
        val themeConfig = ThemeConfig.Builder()
                .setTitleBarIconColor(ContextCompat.getColor(context, R.color.white))
                .setTitleBarTextColor(ContextCompat.getColor(context, R.color.white))
                .setTitleBarBgColor(ContextCompat.getColor(context, R.color.color_primary_dark))
                .setIconRotate(R.drawable.ic_rotate)
                .setIconCrop(R.drawable.ic_crop)
                .build()
        val imageloader = PhotoTaker.PicassoImageLoader()
        val coreConfig = CoreConfig.Builder(context, imageloader, themeConfig)
                .setFunctionConfig(normalConfig)
                .build()
        GalleryFinal.init(coreConfig)
    }

    /**
     * Offers the camera at position 0 and the gallery at position 1, neither with forced crop.
     */
    fun showSelectDialogBothNormal(context: Context, code: Int, callback: TakerCallback) {
        val items = arrayOf<CharSequence>("照相机拍照", "从相册获取")
        val selectDialog = android.support.v7.app.AlertDialog.Builder(context)
                .setItems(items) { _, position ->
                    when (position) {
                        0 -> {
                            getCameraImage(code, object : GalleryFinal.OnHanlderResultCallback {
                                override fun onHanlderSuccess(reqeustCode: Int, resultList: List<PhotoInfo>) {
                                    // An empty list or a result for another request code is
                                    // ignored, and then neither onSuccess nor onFail fires. Only
                                    // the first photo is used.
                                    if (resultList.size > 0 && code == reqeustCode) {
                                        // Decoding runs on a new thread. onUI is applied before
                                        // subscribing, and a decode error goes to onFail.
                                        PhotoTaker.compressImage(resultList[0].photoPath).onUI().subscribe({ callback.onSuccess(it) }, { callback.onFail() })
                                    }
                                }

                                // Unlike the success path, failures reach the callback whatever
                                // the request code.
                                override fun onHanlderFailure(requestCode: Int, errorMsg: String?) {
                                    callback.onFail()
                                }
                            })
                        }
                        1 -> {
                            getGalleryImage(code, object : GalleryFinal.OnHanlderResultCallback {
                                override fun onHanlderSuccess(reqeustCode: Int, resultList: List<PhotoInfo>) {
                                    if (resultList.size > 0 && code == reqeustCode) {
                                        PhotoTaker.compressImage(resultList[0].photoPath).onUI().subscribe({ callback.onSuccess(it) }, { callback.onFail() })
                                    }
                                }

                                override fun onHanlderFailure(requestCode: Int, errorMsg: String?) {
                                    callback.onFail()
                                }
                            })
                        }
                    }
                }
        selectDialog.show()
    }

    /**
     * Same flow as showSelectDialogBothNormal, but both sources use avatarConfig, so a square crop
     * happens before the result arrives.
     */
    fun showSelectDialogBothNeedCrop(context: Context, code: Int, callback: TakerCallback) {
        val items = arrayOf<CharSequence>("照相机拍照", "从相册获取")
        val selectDialog = android.support.v7.app.AlertDialog.Builder(context)
                .setItems(items) { _, position ->
                    when (position) {
                        0 -> {
                            getCameraImageNeedCrop(code, object : GalleryFinal.OnHanlderResultCallback {
                                override fun onHanlderSuccess(reqeustCode: Int, resultList: List<PhotoInfo>) {
                                    if (resultList.size > 0 && code == reqeustCode) {
                                        PhotoTaker.compressImage(resultList[0].photoPath).onUI().subscribe({ callback.onSuccess(it) }, { callback.onFail() })
                                    }
                                }

                                override fun onHanlderFailure(requestCode: Int, errorMsg: String?) {
                                    callback.onFail()
                                }
                            })
                        }
                        1 -> {
                            getGalleryImageNeedCrop(code, object : GalleryFinal.OnHanlderResultCallback {
                                override fun onHanlderSuccess(reqeustCode: Int, resultList: List<PhotoInfo>) {
                                    if (resultList.size > 0 && code == reqeustCode) {
                                        PhotoTaker.compressImage(resultList[0].photoPath).onUI().subscribe({ callback.onSuccess(it) }, { callback.onFail() })
                                    }
                                }

                                override fun onHanlderFailure(requestCode: Int, errorMsg: String?) {
                                    callback.onFail()
                                }
                            })
                        }
                    }
                }
        selectDialog.show()
    }

    /**
     * With a single item, the clicked position is ignored and the gallery opens without forced
     * crop.
     */
    fun showSelectDialogOnly(context: Context, code: Int, callback: TakerCallback) {
        val items = arrayOf<CharSequence>("从相册获取")
        val selectDialog = android.support.v7.app.AlertDialog.Builder(context)
                .setItems(items) { _, _ ->
                    getGalleryImage(code, object : GalleryFinal.OnHanlderResultCallback {
                        override fun onHanlderSuccess(reqeustCode: Int, resultList: List<PhotoInfo>) {
                            if (resultList.size > 0 && code == reqeustCode) {
                                PhotoTaker.compressImage(resultList[0].photoPath).onUI().subscribe({ callback.onSuccess(it) }, { callback.onFail() })
                            }
                        }

                        override fun onHanlderFailure(requestCode: Int, errorMsg: String?) {
                            callback.onFail()
                        }
                    })
                }
        selectDialog.show()
    }

    /**
     * Picks one image with the defaults from init. The NeedCrop variant below passes avatarConfig
     * instead.
     */
    fun getGalleryImage(requestCode: Int, callback: GalleryFinal.OnHanlderResultCallback) {
        GalleryFinal.openGallerySingle(requestCode, callback)
    }

    fun getGalleryImageNeedCrop(requestCode: Int, callback: GalleryFinal.OnHanlderResultCallback) {
        GalleryFinal.openGallerySingle(requestCode, avatarConfig, callback)
    }

    /**
     * Camera counterpart of getGalleryImage, also using the init defaults.
     */
    fun getCameraImage(requestCode: Int, callback: GalleryFinal.OnHanlderResultCallback) {
        GalleryFinal.openCamera(requestCode, callback)
    }

    fun getCameraImageNeedCrop(requestCode: Int, callback: GalleryFinal.OnHanlderResultCallback) {
        GalleryFinal.openCamera(requestCode, avatarConfig, callback)
    }

    /**
     * Receives the outcome of the dialog methods: onSuccess gets the downsampled bitmap, and
     * onFail covers picker failures and decode errors.
     */
    interface TakerCallback {
        fun onSuccess(bitmap: Bitmap)
        fun onFail()
    }

    class PicassoImageLoader : ImageLoader {

        /**
         * RGB_565 stores 2 bytes per pixel instead of the 4 used by ARGB_8888 and drops alpha,
         * which halves thumbnail memory.
         */
        val mConfig = Bitmap.Config.RGB_565

        override fun clearMemoryCache() {

        }

        override fun displayImage(activity: Activity?, path: String?, imageView: GFImageView?, defaultDrawable: Drawable?, width: Int, height: Int) {
            // Loads the local file scaled to fit inside width by height. With NO_CACHE and
            // NO_STORE, Picasso neither reads nor writes its memory cache, so each thumbnail is
            // decoded from disk.
            Picasso.with(activity).load(File(path)).placeholder(defaultDrawable).error(defaultDrawable).config(mConfig).resize(width, height).centerInside().memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).into(imageView)
        }

    }

    // Decodes the file on a new thread, downsampled so it is roughly no larger than 720px per side.
    fun compressImage(path: String): Observable<Bitmap> {

        return Observable.just(path).map {
            val maxWidth = 720
            val bitmapFactoryOptions = BitmapFactory.Options()
            // The first pass fills only outWidth and outHeight, without allocating pixels.
            bitmapFactoryOptions.inJustDecodeBounds = true
            BitmapFactory.decodeFile(path, bitmapFactoryOptions)
            // Both limits are 720, so whichever side exceeds it by more sets the factor.
            val scale = calculateInSampleSize(bitmapFactoryOptions, maxWidth, maxWidth)
            bitmapFactoryOptions.inSampleSize = scale
            bitmapFactoryOptions.inJustDecodeBounds = false
            // The second pass decodes the pixels at the chosen sample size, and its result is the
            // value the Observable emits.
            BitmapFactory.decodeFile(path, bitmapFactoryOptions)
        }.subscribeOn(Schedulers.newThread())
    }

    /**
     * Returns the larger of the rounded height and width ratios, or 1 when the image already fits.
     * For example, 1440 by 1080 gives ratios 2 and round(1.5)=2, so the factor is 2 and the decode
     * is 720 by 540. For 1000 by 800, round(1.39)=1 and round(1.11)=1, so the image stays at full
     * size.
     */
    private fun calculateInSampleSize(options: BitmapFactory.Options, reqWidth: Int, reqHeight: Int): Int {
        val height = options.outHeight.toFloat()
        val width = options.outWidth.toFloat()
        var inSampleSize = 1
        if (height > reqHeight || width > reqWidth) {
            val heightRatio = Math.round(height / reqHeight)
            val widthRatio = Math.round(width / reqWidth)
            inSampleSize = if (heightRatio > widthRatio) heightRatio else widthRatio
        }
        return inSampleSize
    }

    fun bitmap2Bytes(bm: Bitmap): ByteArray {
        val baos = ByteArrayOutputStream()
        // JPEG at quality 80 is lossy and drops alpha. The whole encoded image is held in memory
        // before it is returned.
        bm.compress(Bitmap.CompressFormat.JPEG, 80, baos)
        return baos.toByteArray()
    }


}
