/*
 * Decides where the hybrid web resources are loaded from and stores the result in
 * AppConfig.HYBRID_HOST. It either uses the remote URL from the update info, or keeps one unpacked
 * version under cacheDir/hybrid/<version>/ and downloads and unpacks a zip when the remote version
 * is newer. The view is told the check is done on both success and error, so startup goes on even
 * if the check fails.
 */
package cn.lanvavik.adatafintech.ui.launch

import android.util.Log

import cn.nekocode.kotgo.component.presentation.Presenter
import cn.lanvavik.adatafintech.AppConfig
import cn.lanvavik.adatafintech.common.LiveneeqPresenter
import cn.lanvavik.adatafintech.data.exception.ApiException
import cn.lanvavik.adatafintech.data.model.HybridModel
import cn.lanvavik.adatafintech.util.Decompress

import java.io.File

import rx.Observable

class LaunchPresenter(private val view: ViewInterface) : LiveneeqPresenter(view) {
    interface ViewInterface: Presenter.BaseViewInterface {
        fun onCheckHybridUpdateDone()
    }

    fun checkHybridUpdate(cacheDir: File) {
        bind(HybridModel.checkUpdate()).flatMap {
            val r: Observable<*>
            if (it.useRemoteResource) {
                AppConfig.HYBRID_HOST = it.url
                r = Observable.just(null)
            } else {
                var needUpdate = true
                val hybridDirPath = "${cacheDir.absolutePath}/hybrid/"
                val hybridDir = File(hybridDirPath)
                // A missing hybrid directory is created and leaves needUpdate true, so a first run
                // always downloads.
                if (!hybridDir.isDirectory) {
                    hybridDir.mkdirs()
                } else {
                    val hybridChildrenDir = hybridDir.listFiles()
                    // Only a single child directory is taken as the installed version; zero or
                    // several children force a fresh download.
                    if (hybridChildrenDir.size == 1) {
                        val cmp = checkVersion(hybridChildrenDir[0].name, it.version)
                        // A result of zero or more means the local copy is the same as or newer
                        // than the remote one.
                        if (cmp >= 0) {
                            needUpdate = false
                        }
                        // The local version serves until a newer one is unpacked.
                        AppConfig.HYBRID_HOST = "file://${hybridChildrenDir[0].absoluteFile}"
                    }
                }

                if (needUpdate) {
                    // For example, version 1.3.0 is saved as hybrid/1.3.0.zip and unpacked to
                    // hybrid/1.3.0/.
                    val zipFilePath = "$hybridDirPath${it.version}.zip"
                    val ver = it.version
                    r = HybridModel.download(it.url, zipFilePath).flatMap {
                        val latestVersionDirPath = "$hybridDirPath$ver/"
                        val decompress = Decompress(zipFilePath, latestVersionDirPath)
                        decompress.unzip()
                        // Older versions go only once the new one is unpacked.
                        hybridDir.listFiles().forEach {
                            // This also removes the zip itself, since its name differs from the
                            // bare version. The later delete call then finds no file and does
                            // nothing.
                            if (it.name != ver) delete(it)
                        }

                        AppConfig.HYBRID_HOST = "file://$latestVersionDirPath"

                        delete(File(zipFilePath))
                        Observable.just(null)
                    }
                } else {
                    r = Observable.just(null)
                }
            }
            r
        }.subscribe({
            view.onCheckHybridUpdateDone()
        }, {
            // Errors, including a non-numeric version segment thrown from checkVersion, still
            // report done, so HYBRID_HOST keeps whatever value was set before the failure.
            Log.e("LaunchActivity", "checkHybridUpdate() failed" + if (it is ApiException) ": ${it.msg}" else it.message)
            view.onCheckHybridUpdateDone()
        })
    }

    /**
     * The result is positive if local is newer, negative if it is older, and zero if they match.
     * Segments are compared as integers, so "1.2.10" against "1.2.9" gives 1.
     */
    fun checkVersion(local: String, remote: String): Int {
        if (local == remote) {
            return 0
        }

        val lArr = local.split(".")
        val rArr = remote.split(".")
        var ret = -1
        // compare the common segments; the segment count decides a tie
        for (i in 0..Math.min(lArr.size, rArr.size) - 1) {
            ret = lArr[i].toInt() - rArr[i].toInt()
            if (ret != 0) {
                break
            }
        }
        if (ret == 0 && lArr.size != rArr.size) {
            // When all shared segments are equal, the longer string counts as newer, so "1.2"
            // against "1.2.0" gives -1 and triggers an update.
            ret = lArr.size - rArr.size
        }
        return ret
    }

    /**
     * The delete is depth-first: contents are removed before their directory, because File.delete
     * fails on a non-empty directory. A path that is neither a file nor a directory is ignored.
     */
    fun delete(file: File) {
        if (file.isFile) {
            file.delete()
        } else if (file.isDirectory) {
            val files = file.listFiles()
            if (files == null || files.size == 0) {
                file.delete()
            } else {
                files.forEach {
                    delete(it)
                }
                file.delete()
            }
        }
    }
}
