/*
 * Runs the app's push service on top of the library's PushService, taking the push user and alarm
 * interval from AppConfig and a default PushConfig, while leaving its lifecycle and connection
 * callbacks empty. The companion holds the static entry points: start or stop the service by an
 * explicit Intent, and subscribe or bind listeners to topics through the library. connect
 * remembers the user id and subscribes to that user's notify topic, handing each decoded
 * PushMessage to PushNotification. disconnect rebuilds the same topic name from the remembered id,
 * so it does nothing until connect has run.
 */
package cn.lanvavik.adatafintech.ui.push

import android.content.Context
import android.content.Intent

import cn.lanvavik.adatafintech.App
import cn.lanvavik.adatafintech.AppConfig
import cn.lanvavik.adatafintech.util.log
import cn.lanvavik.library.push.core.PushClient
import cn.lanvavik.library.push.core.PushConfig
import cn.lanvavik.library.push.core.PushTopic
import cn.lanvavik.library.push.core.PushUser
import cn.lanvavik.library.push.core.listener.OnPushSubscribeListener
import cn.lanvavik.library.push.service.PushService

import org.fusesource.hawtbuf.Buffer

class LiveneeqPushService : PushService() {

    override fun onCreate() {
        super.onCreate()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * The connection callbacks do nothing here, so connection state is not tracked by this class.
     */
    override fun onClosed(client: PushClient) {
    }

    override fun onFailure(throwable: Throwable?) {
    }

    override fun onDisconnected(client: PushClient) {
    }

    override fun onConnected(client: PushClient) {
    }

    /**
     * Returns false for every topic without reading the body; decoding happens in the listeners
     * passed to subscribe and bindSubscribe.
     */
    override fun onMessage(client: PushClient, topic: String, body: Buffer): Boolean = false

    override fun getPushConfig(): PushConfig = PushConfig()

    override fun getPushUser(): PushUser = AppConfig.PUSH_USER

    override fun getAlarmInterval(intent: Intent?): Long = AppConfig.PUSH_ALARM_INTERVAL

    companion object {

        /**
         * Shared by connect and disconnect; the empty value means connect has not run, and
         * disconnect skips unsubscribing in that case.
         */
        private var usersId = ""

        fun startPushService(context: Context) {
            val intent = Intent(context, LiveneeqPushService::class.java)
            context.startService(intent)
        }

        fun stopPushService(context: Context) {
            val intent = Intent(context, LiveneeqPushService::class.java)
            context.stopService(intent)
        }

        fun connect(usersId: String) {
            this.usersId = usersId
            // Each decoded message raises a notification, and the listener returns true after
            // posting it.
            subscribe(AppConfig.getPushTopicByNotify(this.usersId)) { it ->
                log("notify")
                log(it)
                PushNotification.notify(App.instance, it)
                true
            }
        }

        fun disconnect() {
            // Unsubscribes by the topic's name, which must match the topic that connect subscribed
            // to.
            if (usersId.length > 0) {
                val name = AppConfig.getPushTopicByNotify(usersId).name
                unsubscribe(name)
            }
        }

        /**
         * Unlike subscribe, the listener is also called for a null or empty body and receives
         * null, so callers must handle a missing message.
         */
        fun bindSubscribe(topic: String, listener: (PushMessage?) -> Boolean) {
            PushService.bindSubscribe(topic, object : OnPushSubscribeListener {
                override fun onSuccess(value: ByteArray?) {
                }

                override fun onMessage(body: Buffer?): Boolean {
                    return listener(PushMessage.parser(body))
                }

                override fun onFailure(throwable: Throwable?) {
                }
            })
        }

        fun unbindSubscribe(topic: String) {
            PushService.unbindSubscribe(topic)
        }

        /**
         * The success and failure callbacks only log; the caller learns nothing about the outcome.
         */
        fun subscribe(topic: PushTopic, listener: (PushMessage) -> Boolean) {
            log("subscribe")
            PushService.subscribe(topic, object : OnPushSubscribeListener {
                override fun onSuccess(value: ByteArray?) {
                    log(topic.name + " subscribe success.")
                }

                override fun onMessage(body: Buffer?): Boolean {
                    // A null body is logged as the text "null" because toString is called on the
                    // null result.
                    log(body?.utf8().toString())
                    val data = PushMessage.parser(body)
                    // A body that parses to null is answered with false without calling the
                    // listener.
                    return if (data != null) {
                        listener(data)
                    } else {
                        false
                    }
                }

                override fun onFailure(throwable: Throwable?) {
                    log(topic.name + " subscribe failure.")
                }
            })
        }

        /**
         * Without a connected client there is nothing to release, e.g. on logout while the broker
         * is unreachable.
         */
        fun unsubscribe(topic: String) {
            try {
                PushService.unsubscribe(topic)
            } catch (e: IllegalStateException) {
                log(e)
            }
        }

    }

}
