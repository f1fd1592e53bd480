package cn.lanvavik.adatafintech.ui.push

/**
 * 未读消息: unread count per sender. Pushes arrive on the MQTT thread, so every access is
 * synchronized.
 */
object UnreadMessages {

    private val counts = LinkedHashMap<String, Int>()

    val totalUsers: Int
        @Synchronized get() = counts.size

    val totalMessage: Int
        @Synchronized get() = counts.values.sum()

    operator fun plus(message: PushMessage): UnreadMessages {
        add(message.fromId)
        return this
    }

    @Synchronized
    fun add(usersId: String) {
        counts[usersId] = (counts[usersId] ?: 0) + 1
    }

    @Synchronized
    fun remove(usersId: String) {
        counts.remove(usersId)
    }
}
