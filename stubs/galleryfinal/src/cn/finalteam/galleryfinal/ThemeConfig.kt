/*
 * Stand-in for GalleryFinal (cn.finalteam.galleryfinal) ThemeConfig, written from this app's
 * callers: colours and icons for the picker screens. The stand-in hands picking to the system
 * picker and camera, so these values are only kept.
 */
package cn.finalteam.galleryfinal

class ThemeConfig private constructor(builder: Builder) {
    val titleBarIconColor = builder.titleBarIconColor
    val titleBarTextColor = builder.titleBarTextColor
    val titleBarBgColor = builder.titleBarBgColor
    val iconRotate = builder.iconRotate
    val iconCrop = builder.iconCrop

    class Builder {
        internal var titleBarIconColor = 0
        internal var titleBarTextColor = 0
        internal var titleBarBgColor = 0
        internal var iconRotate = 0
        internal var iconCrop = 0

        fun setTitleBarIconColor(color: Int) = apply { titleBarIconColor = color }
        fun setTitleBarTextColor(color: Int) = apply { titleBarTextColor = color }
        fun setTitleBarBgColor(color: Int) = apply { titleBarBgColor = color }
        fun setIconRotate(resId: Int) = apply { iconRotate = resId }
        fun setIconCrop(resId: Int) = apply { iconCrop = resId }
        fun build() = ThemeConfig(this)
    }
}
