/*
 * Stand-in for GalleryFinal (cn.finalteam.galleryfinal) CoreConfig, written from this app's
 * callers: the context, image loader, theme and default FunctionConfig given to GalleryFinal.init.
 */
package cn.finalteam.galleryfinal

import android.content.Context

class CoreConfig private constructor(builder: Builder) {
    val context: Context = builder.context
    val imageLoader: ImageLoader = builder.imageLoader
    val themeConfig: ThemeConfig = builder.themeConfig
    val functionConfig: FunctionConfig? = builder.functionConfig

    class Builder(internal val context: Context, internal val imageLoader: ImageLoader,
                  internal val themeConfig: ThemeConfig) {
        internal var functionConfig: FunctionConfig? = null

        fun setFunctionConfig(config: FunctionConfig) = apply { functionConfig = config }
        fun build() = CoreConfig(this)
    }
}
