/*
 * Stand-in for kotgo (cn.nekocode.kotgo.component.rx.RxLifecycle): written from this app's callers.
 * An owner implements Impl; Observables bound to its lifecycle stop once the owner is destroyed.
 */
package cn.nekocode.kotgo.component.rx

import rx.Observable
import rx.subjects.BehaviorSubject

class RxLifecycle {
    private val destroyed = BehaviorSubject.create(false)

    internal fun <T> bind(o: Observable<T>): Observable<T> = o.takeUntil(destroyed.filter { it })

    fun destroy() {
        destroyed.onNext(true)
    }

    interface Impl {
        val lifecycle: RxLifecycle
    }
}

fun <T> Observable<T>.bindLifecycle(impl: RxLifecycle.Impl): Observable<T> = impl.lifecycle.bind(this)

@JvmName("bindLifecycleOf")
fun <T> bindLifecycle(o: Observable<T>, impl: RxLifecycle.Impl): Observable<T> = o.bindLifecycle(impl)
