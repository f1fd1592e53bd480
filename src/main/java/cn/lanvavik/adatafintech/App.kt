/*
 * Sets up process-wide state at start. App.instance is assigned before anything else, so code that
 * reads it, such as the push settings, works by the time the push service is started as the last
 * step.
 */
package cn.lanvavik.adatafintech

import android.app.Application
import android.content.Context

import cn.lanvavik.adatafintech.ui.push.LiveneeqPushService
import cn.lanvavik.adatafintech.util.PhotoTaker

import com.joanzapata.iconify.Iconify
import com.joanzapata.iconify.fonts.FontAwesomeModule
import com.liulishuo.filedownloader.FileDownloader
import com.orhanobut.hawk.Hawk

class App : Application() {

    override fun onCreate() {
        super.onCreate()
        instance = this
        Hawk.init(this).build()
        FileDownloader.setup(this)
        PhotoTaker.init(this)
        Iconify.with(FontAwesomeModule())
        LiveneeqPushService.startPushService(this)
    }

    companion object {
        lateinit var instance: Context
            private set
    }
}
