/*
 * Holds app-wide constants and the push connection settings. PUSH_USER is rebuilt on every read
 * from App.instance, the device's ANDROID_ID ("unknown" if absent) and two system properties, so
 * it can be used only after App.onCreate. A port property that is not numeric makes toInt throw.
 */
package cn.lanvavik.adatafintech

import android.provider.Settings

import cn.lanvavik.library.push.core.PushQos
import cn.lanvavik.library.push.core.PushTopic
import cn.lanvavik.library.push.core.PushUser

object AppConfig {

    /**
     * 混合页面地址: a remote host, or file://<dir> once a downloaded bundle is unpacked
     */
    var HYBRID_HOST = "http://hybrid.fintech-app.example"

    const val PAGE_SIZE = 20

    /**
     * 图片宽高比
     */
    const val IMAGE_ASPECT_RATIO = 16f / 9f

    /**
     * Five minutes in milliseconds: 5 × 60 × 1000 = 300000.
     */
    const val PUSH_ALARM_INTERVAL = 5 * 60 * 1000L

    /**
     * The broker is named by the system properties fintech.push.host and fintech.push.port.
     */
    val PUSH_USER: PushUser
        get() = PushUser(
                "liveneeq",
                "liveneeq",
                Settings.Secure.getString(App.instance.contentResolver, Settings.Secure.ANDROID_ID) ?: "unknown",
                System.getProperty("fintech.push.host", "push.fintech-app.example"),
                System.getProperty("fintech.push.port", "1883").toInt()
        )

    /**
     * Per-user notifications use Qos1, while the two per-video room topics use Qos0.
     */
    fun getPushTopicByNotify(usersId: String) = PushTopic("liveneeq/users/$usersId/notify", PushQos.Qos1)

    fun getPushTopicByRoomUsers(videoId: String) = PushTopic("liveneeq/videos/$videoId/users", PushQos.Qos0)

    fun getPushTopicByRoomMessage(videoId: String) = PushTopic("liveneeq/videos/$videoId/messages", PushQos.Qos0)
}
