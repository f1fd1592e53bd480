/*
 * Stand-in for GalleryFinal (cn.finalteam.galleryfinal) FunctionConfig, written from this app's
 * callers: the per-request options. Of these, a square crop is what the stand-in can apply.
 */
package cn.finalteam.galleryfinal

class FunctionConfig private constructor(builder: Builder) {
    val isEnableEdit = builder.enableEdit
    val isEnableCrop = builder.enableCrop
    val isCropSquare = builder.cropSquare
    val isForceCrop = builder.forceCrop
    val isEnableRotate = builder.enableRotate

    class Builder {
        internal var enableEdit = false
        internal var enableCrop = false
        internal var cropSquare = false
        internal var forceCrop = false
        internal var enableRotate = false

        fun setEnableEdit(enable: Boolean) = apply { enableEdit = enable }
        fun setEnableCrop(enable: Boolean) = apply { enableCrop = enable }
        fun setCropSquare(enable: Boolean) = apply { cropSquare = enable }
        fun setForceCrop(enable: Boolean) = apply { forceCrop = enable }
        fun setEnableRotate(enable: Boolean) = apply { enableRotate = enable }
        fun build() = FunctionConfig(this)
    }
}
