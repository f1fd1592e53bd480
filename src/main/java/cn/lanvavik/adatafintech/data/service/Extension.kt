/*
 * Turns a wrapped API response into its data, failing with ApiException on a nonzero code; the
 * JvmName overload gives Java callers a static entry point.
 */
package cn.lanvavik.adatafintech.data.service

import cn.lanvavik.adatafintech.data.exception.ApiException
import rx.Observable
import rx.schedulers.Schedulers

fun <T> Observable<ResponseWrapper<T>>.unwrap(): Observable<T> {
    return flatMap {
        if (it.code != 0) {
            throw ApiException(it.code, it.msg ?: "")
        }
        Observable.just(it.data)
    }.subscribeOn(Schedulers.io())!!
}

@JvmName("unwrapOf") fun <T> unwrap(observable: Observable<ResponseWrapper<T>>) = observable.unwrap()
