/*
 * Stand-in for kotgo (cn.nekocode.kotgo.component.rx onUI): written from this app's callers.
 * Moves an Observable's emissions to the Android main thread.
 */
package cn.nekocode.kotgo.component.rx

import rx.Observable
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers

fun <T> Observable<T>.onUI(): Observable<T> = observeOn(AndroidSchedulers.mainThread())

fun <T> Observable<T>.onUI(onNext: (T) -> Unit): Subscription = onUI().subscribe { onNext(it) }
