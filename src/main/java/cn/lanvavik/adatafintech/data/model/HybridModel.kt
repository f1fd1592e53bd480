/*
 * Supports version checks and file downloads; both Observables subscribe on the IO scheduler.
 * checkUpdate calls hybridApi directly instead of using unwrap(). It turns a non-zero code into an
 * ApiException and otherwise emits the response data. download connects FileDownloader's listener
 * callbacks to a subscriber, giving one item and completion on success, or an error.
 */
package cn.lanvavik.adatafintech.data.model

import cn.lanvavik.adatafintech.data.exception.ApiException
import cn.lanvavik.adatafintech.data.service.NetworkService
import cn.lanvavik.adatafintech.data.service.api.Version

import com.liulishuo.filedownloader.BaseDownloadTask
import com.liulishuo.filedownloader.FileDownloadListener
import com.liulishuo.filedownloader.FileDownloader

import kotlin.Unit

import rx.Observable
import rx.schedulers.Schedulers

object HybridModel {
    /**
     * 检查版本更新
     */
    fun checkUpdate(): Observable<Version> {
        return NetworkService
                .hybridApi
                .checkUpdate()
                .subscribeOn(Schedulers.io())
                .flatMap {
                    // The check treats only code 0 as success. Because the exception is thrown
                    // inside flatMap, RxJava passes it to onError, with msg as the message or the
                    // text Unknown when msg is null.
                    if (it.code != 0) {
                        throw ApiException(it.code, it.msg ?: "Unknown")
                    }
                    // If a code-0 response has a null data field, data!! throws a
                    // NullPointerException, and that also reaches onError.
                    Observable.just(it.data!!)
                }

    }

    /**
     * 下载
     */
    fun download(url: String, targetPath: String): Observable<Unit> {
        // The subscriber sees only completed and error. completed sends one null item for Unit and
        // then completes. warn, pending, progress and paused do nothing, so subscribers get no
        // progress updates.
        return Observable.create<Unit> { subscriber ->
                    subscriber.onStart()
                    FileDownloader.getImpl().create(url)
                            .setPath(targetPath)
                            .setListener(object : FileDownloadListener() {
                                override fun warn(task: BaseDownloadTask?) {
                                }

                                override fun completed(task: BaseDownloadTask?) {
                                    subscriber.onNext(null)
                                    subscriber.onCompleted()
                                }

                                override fun pending(task: BaseDownloadTask?, soFarBytes: Int, totalBytes: Int) {
                                }

                                override fun error(task: BaseDownloadTask?, e: Throwable?) {
                                    subscriber.onError(e)
                                }

                                override fun progress(task: BaseDownloadTask?, soFarBytes: Int, totalBytes: Int) {
                                }

                                override fun paused(task: BaseDownloadTask?, soFarBytes: Int, totalBytes: Int) {
                                }
                            })
                            .start()
                }.subscribeOn(Schedulers.io())
    }
}
