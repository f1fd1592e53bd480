/*
 * Stand-in for kotgo (cn.nekocode.kotgo.component.rx RxBus, Bus, bus): written from this app's
 * callers. RxBus carries events from any thread; a Bus delivers the events of one type on the main
 * thread until its owner's lifecycle ends.
 */
package cn.nekocode.kotgo.component.rx

import rx.Observable
import rx.subjects.PublishSubject
import rx.subjects.SerializedSubject

object RxBus {
    private val subject = SerializedSubject<Any, Any>(PublishSubject.create())

    infix fun send(o: Any) {
        subject.onNext(o)
    }

    internal fun <T> toObservable(type: Class<T>): Observable<T> = subject.ofType(type)
}

class Bus(private val impl: RxLifecycle.Impl) {
    fun <T : Any> subscribe(type: Class<T>, onNext: (T) -> Unit) {
        RxBus.toObservable(type).onUI().bindLifecycle(impl).subscribe { onNext(it) }
    }

    inline fun <reified T : Any> subscribe(noinline onNext: (T) -> Unit) {
        subscribe(T::class.java, onNext)
    }
}

fun RxLifecycle.Impl.bus(init: Bus.() -> Unit) {
    Bus(this).init()
}

@JvmName("busOf")
fun bus(impl: RxLifecycle.Impl, init: Bus.() -> Unit) {
    Bus(impl).init()
}
