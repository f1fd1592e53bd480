/*
 * Connects the push service and the in-app RxBus. start connects the push service for a user after
 * a one-second delay, and stop disconnects it. The other helpers derive a per-user notify topic or
 * a per-video room topic from AppConfig and bind or unbind listeners on it, passing each
 * listener's Boolean result back to the service. Unread-count changes travel separately over RxBus
 * as IMMessageEvent instances, which subscribeMessageChange unwraps. Each subscribe must be
 * matched by an unsubscribe given the same id, so that the same topic name is derived.
 */
package cn.lanvavik.adatafintech.event

import cn.nekocode.kotgo.component.rx.Bus
import cn.nekocode.kotgo.component.rx.RxBus
import cn.nekocode.kotgo.component.rx.RxLifecycle
import cn.lanvavik.adatafintech.AppConfig
import cn.lanvavik.adatafintech.ui.push.LiveneeqPushService
import cn.lanvavik.adatafintech.ui.push.PushMessage
import cn.lanvavik.adatafintech.ui.push.UnreadMessages
import java.util.concurrent.TimeUnit
import rx.Observable
import rx.schedulers.Schedulers

class IMMessageEvent(val message: UnreadMessages) {

    companion object {
        fun start(usersId: String) {
            // The connect call runs about one second after start returns, off the calling thread.
            // The subscription is not kept, so a pending connect cannot be cancelled from here.
            Observable.just(0)
                    .delay(1000, TimeUnit.MILLISECONDS)
                    .subscribeOn(Schedulers.io())
                    .subscribe {
                        LiveneeqPushService.connect(usersId)
                    }
        }

        fun stop() {
            LiveneeqPushService.disconnect()
        }

        fun sendMessageChange() {
            // Passes the UnreadMessages singleton itself, so every receiver sees the same shared
            // state rather than a snapshot.
            RxBus send IMMessageEvent(UnreadMessages)
        }

        fun subscribeMessageChange(lifecycle: RxLifecycle.Impl, onNext: (UnreadMessages) -> Unit) {
            Bus(lifecycle).subscribe<IMMessageEvent> { onNext(it.message) }
        }

        /**
         * Notify topics are bound and unbound by the name AppConfig derives from usersId.
         */
        fun bindSubscribeMessage(usersId: String, listener: (PushMessage?) -> Boolean) {
            LiveneeqPushService.bindSubscribe(AppConfig.getPushTopicByNotify(usersId).name) { listener(it) }
        }

        fun unbindSubscribeMessage(usersId: String) {
            LiveneeqPushService.unbindSubscribe(AppConfig.getPushTopicByNotify(usersId).name)
        }

        fun subscribeRoomUsers(videoId: String, listener: (PushMessage) -> Boolean) {
            // Room topics are subscribed with the topic object and released by name, so both must
            // derive the same topic from videoId.
            LiveneeqPushService.subscribe(AppConfig.getPushTopicByRoomUsers(videoId)) { listener(it) }
        }

        fun unSubscribeRoomUsers(videoId: String) {
            LiveneeqPushService.unsubscribe(AppConfig.getPushTopicByRoomUsers(videoId).name)
        }

        fun subscribeRoomMessage(videoId: String, listener: (PushMessage) -> Boolean) {
            LiveneeqPushService.subscribe(AppConfig.getPushTopicByRoomMessage(videoId)) {
                listener(it)
            }
        }

        fun unSubscribeRoomMessage(videoId: String) {
            LiveneeqPushService.unsubscribe(AppConfig.getPushTopicByRoomMessage(videoId).name)
        }
    }
}
