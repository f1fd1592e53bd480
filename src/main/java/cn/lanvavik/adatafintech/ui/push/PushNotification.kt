/*
 * Shows one system notification for incoming push messages. notify first records the message in
 * UnreadMessages and sends the change event. It then shows either a summary across several
 * contacts or a title and preview for a single sender, and the private overloads build the
 * NotificationCompat with a tap target in MessageListActivity. Every notification is posted under
 * the same id, so each one replaces the last, and cancel removes it.
 */
package cn.lanvavik.adatafintech.ui.push

import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.graphics.BitmapFactory
import android.support.v4.app.NotificationCompat

import cn.lanvavik.adatafintech.R
import cn.lanvavik.adatafintech.data.dto.message.AuthBody
import cn.lanvavik.adatafintech.data.dto.message.CardBody
import cn.lanvavik.adatafintech.data.dto.message.ImageBody
import cn.lanvavik.adatafintech.data.dto.message.TextBody
import cn.lanvavik.adatafintech.event.IMMessageEvent
import cn.lanvavik.adatafintech.ui.mine.message.MessageListActivity

class PushNotification {
    companion object {

        /**
         * Shared by cancel and both notify paths, and nothing in this class changes it, so only
         * one notification from this class is visible at a time.
         */
        private var NOTIFICATION_ID = 1

        fun cancel(context: Context) {
            val mNotificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            mNotificationManager.cancel(NOTIFICATION_ID)
        }

        fun notify(context: Context, message: PushMessage) {
            // The message is added to the unread counts first, so the totals read below already
            // include it; the screens with unread badges hear of it on the main thread.
            UnreadMessages + message
            IMMessageEvent.sendMessageChange()
            // Example: 3 contacts with 7 unread messages gives the text 有3个联系人发来7条新消息, and a tap
            // opens the message list without a chosen contact.
            if (UnreadMessages.totalUsers > 1) {
                val name = context.resources.getString(R.string.app_name)
                notify(context, R.mipmap.ic_launcher, name, "有${UnreadMessages.totalUsers}个联系人发来${UnreadMessages.totalMessage}条新消息")
            } else {
                var name = context.resources.getString(R.string.app_name)
                // A push with no body, such as a non-IM notice, keeps the app name.
                val imMessage = message.body?.let { PushMessage.parserMessage(it) }
                // Empty when there is no body, the body does not parse, or the sender has no
                // fromName, and then the app name stays as the title.
                val nickName = imMessage?.fromName ?: ""
                if (nickName.isNotEmpty()) {
                    name = nickName
                }
                val messageNum = UnreadMessages.totalMessage
                // With 3 unread messages the title becomes name（3条新消息）; with one it is the name
                // alone.
                val title = when (messageNum > 1) {
                    true -> "$name（${messageNum}条新消息）"
                    false -> name
                }
                // 20 为 IM 聊天消息
                val label = when (message.type) {
                    20 -> {
                        // The body is decoded a second time here to pick the preview text by its
                        // concrete class.
                        val data = PushMessage.parserMessage(message.body!!)
                        val imBody = data?.body
                        when (imBody) {
                            is TextBody -> {
                                // Only text messages show their content; images, cards and auth
                                // messages show a bracketed placeholder, and any other body shows
                                // the subject.
                                imBody.text.toString()
                            }
                            is ImageBody -> {
                                "[图片]"
                            }
                            is CardBody -> {
                                "[名片]"
                            }
                            is AuthBody -> {
                                "[认证]"
                            }
                            else -> {
                                message.subject
                            }
                        }
                    }
                    else -> message.subject
                }
                // Passing the sender id makes a tap open that sender's conversation instead of the
                // whole list.
                notify(context, R.mipmap.ic_launcher, title, label, message.fromId)
            }
        }

        /**
         * The empty user id makes the tap target the plain message list.
         */
        private fun notify(context: Context, iconResId: Int, title: String, label: String) {
            notify(context, iconResId, title, label, "")
        }

        private fun notify(context: Context, iconResId: Int, title: String, label: String, usersId: String) {
            // DEFAULT_ALL uses the system's default sound, vibration and lights, and auto-cancel
            // removes the notification when it is tapped.
            val builder = NotificationCompat.Builder(context)
                    .setSmallIcon(iconResId)
                    .setLargeIcon(BitmapFactory.decodeResource(context.resources, iconResId))
                    .setTicker(title)
                    .setContentTitle(title)
                    .setContentText(label)
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setAutoCancel(true)

            val resultIntent = if (usersId.isEmpty()) {
                MessageListActivity.createIntent(context)
            } else {
                MessageListActivity.createIntent(context, usersId)
            }
            // Because the request code is always 0, FLAG_UPDATE_CURRENT reuses one PendingIntent
            // and replaces its extras, so the tap target always follows the latest notification.
            val resultPendingIntent = PendingIntent.getActivity(
                    context,
                    0,
                    resultIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT
            )
            builder.setContentIntent(resultPendingIntent)

            val mNotificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            mNotificationManager.notify(NOTIFICATION_ID, builder.build())
        }

    }
}
