package cn.lanvavik.adatafintech.util

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

object TimeUtils {

    enum class DurationFormat {
        // 分:秒, the minutes not capped at 59
        MIN_SEC
    }

    private const val MINUTE = 60 * 1000L
    private const val HOUR = 60 * MINUTE
    private const val DAY = 24 * HOUR

    fun formatDate(time: Long, pattern: String): String {
        return SimpleDateFormat(pattern, Locale.CHINA).format(Date(time))
    }

    /**
     * 新闻时间: 刚刚 / N分钟前 / N小时前 within a day, then 昨天 HH:mm, MM-dd HH:mm in the same year,
     * else yyyy-MM-dd.
     */
    fun formatNewsTime(now: Long, time: Long): String {
        val diff = now - time
        return when {
            diff < MINUTE -> "刚刚"
            diff < HOUR -> "${diff / MINUTE}分钟前"
            diff < DAY && isSameDay(now, time) -> "${diff / HOUR}小时前"
            isSameDay(now - DAY, time) -> formatDate(time, "昨天 HH:mm")
            isSameYear(now, time) -> formatDate(time, "MM-dd HH:mm")
            else -> formatDate(time, "yyyy-MM-dd")
        }
    }

    /**
     * 相对时间: a past time gives 刚刚 / N分钟前 / N小时前 / N天前, a future one N分钟后 / N小时后 / N天后;
     * past 30 days the date yyyy-MM-dd is shown.
     */
    fun formatIntervalSimple(now: Long, time: Long): String {
        val diff = Math.abs(now - time)
        val suffix = if (time > now) "后" else "前"
        return when {
            diff < MINUTE -> if (time > now) "即将开始" else "刚刚"
            diff < HOUR -> "${diff / MINUTE}分钟$suffix"
            diff < DAY -> "${diff / HOUR}小时$suffix"
            diff < 30 * DAY -> "${diff / DAY}天$suffix"
            else -> formatDate(time, "yyyy-MM-dd")
        }
    }

    /**
     * With padMinutes the minutes have at least two digits: 65 s gives "01:05", otherwise "1:05".
     */
    fun formatDuration(duration: Long, format: DurationFormat, padMinutes: Boolean): String {
        val seconds = Math.max(duration, 0L) / 1000
        return when (format) {
            DurationFormat.MIN_SEC -> {
                val minutes = seconds / 60
                (if (padMinutes) String.format(Locale.US, "%02d", minutes) else minutes.toString()) +
                        String.format(Locale.US, ":%02d", seconds % 60)
            }
        }
    }

    private fun isSameDay(a: Long, b: Long): Boolean {
        val ca = Calendar.getInstance().apply { timeInMillis = a }
        val cb = Calendar.getInstance().apply { timeInMillis = b }
        return ca.get(Calendar.YEAR) == cb.get(Calendar.YEAR) && ca.get(Calendar.DAY_OF_YEAR) == cb.get(Calendar.DAY_OF_YEAR)
    }

    private fun isSameYear(a: Long, b: Long): Boolean {
        val ca = Calendar.getInstance().apply { timeInMillis = a }
        val cb = Calendar.getInstance().apply { timeInMillis = b }
        return ca.get(Calendar.YEAR) == cb.get(Calendar.YEAR)
    }
}
