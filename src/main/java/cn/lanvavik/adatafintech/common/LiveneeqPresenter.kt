/*
 * Base presenter that keeps its view and lets subclasses bind Observables to it. Any of four
 * login-token-missing API errors is turned into the illegal-token event that the activity base
 * classes subscribe to.
 */
package cn.lanvavik.adatafintech.common

import cn.nekocode.kotgo.component.presentation.Presenter
import cn.nekocode.kotgo.component.rx.RxLifecycle
import cn.nekocode.kotgo.component.rx.bindLifecycle
import cn.nekocode.kotgo.component.rx.onUI
import cn.lanvavik.adatafintech.data.exception.ApiException
import cn.lanvavik.adatafintech.event.UserEvent
import rx.Observable

abstract class LiveneeqPresenter(private val view: Presenter.BaseViewInterface) : Presenter(view) {

    override fun getView(): Presenter.BaseViewInterface {
        return view
    }

    class ResultError(message: String? = null) : RuntimeException(message)

    @JvmName("bindObservable")
    fun <T> bind(observable: Observable<T>): Observable<T> = observable.bind()

    // A missing login token on any request raises the illegal-token event
    fun <T> Observable<T>.bind(): Observable<T> {
        // The view must implement RxLifecycle.Impl or this cast throws. doOnError only adds a side
        // effect, so the error still reaches the subscriber after the event is sent.
        return this.onUI().bindLifecycle(getView() as RxLifecycle.Impl).doOnError { throwable ->
            if (throwable is ApiException &&
                    (throwable.code == ApiException.NetCode.LOGIN_TOKEN_MISSING
                            || throwable.code == ApiException.NetCode.LOGIN_TOKEN_MISSING2
                            || throwable.code == ApiException.NetCode.LOGIN_TOKEN_MISSING3
                            || throwable.code == ApiException.NetCode.LOGIN_TOKEN_MISSING4

                            )) {
                run { UserEvent.sendIllegalTokenEvent() }
            }

        }

    }
}
