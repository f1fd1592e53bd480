/*
 * Turns EditText changes and View clicks into RxJava Observables. Each call registers a new
 * listener: text adds a watcher beside any existing ones, while click replaces the view's click
 * listener.
 */
package cn.lanvavik.adatafintech.util

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText

import rx.Observable
import rx.subjects.BehaviorSubject
import rx.subjects.PublishSubject

class UIEvents {
    companion object {
        fun text(editText: EditText): Observable<String> {
            // Seeded with the current text, so each subscriber first gets the present contents and
            // then every later change.
            val behaviourSubject = BehaviorSubject.create<String>(editText.text.toString())

            editText.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable) {
                    behaviourSubject.onNext(s.toString())
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                }
            })

            return behaviourSubject
        }

        /**
         * A PublishSubject, so subscribers see only clicks made after they subscribe; each
         * emission is a fresh Any with no data.
         */
        fun click(view: View): Observable<Any> {
            val subject = PublishSubject.create<Any>()

            // Replaces any earlier click listener, so calling click twice on one view leaves only
            // the newest Observable emitting.
            view.setOnClickListener {
                subject.onNext(Any())
            }

            return subject
        }
    }
}
