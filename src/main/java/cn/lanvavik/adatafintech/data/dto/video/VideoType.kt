/*
 * The three video kinds; the companion's valueOf maps codes 1, 2 and 3 to LIVE, COMPANY and COLUMN
 * and rejects any other code.
 */
package cn.lanvavik.adatafintech.data.dto.video

enum class VideoType {
    /**
     * 直播
     */
    LIVE,
    /**
     * 公司视频
     */
    COMPANY,
    /**
     * 栏目视频
     */
    COLUMN;

    companion object {
        fun valueOf(value: Int) = when (value) {
            1 -> VideoType.LIVE
            2 -> VideoType.COMPANY
            3 -> VideoType.COLUMN
            else -> throw IllegalArgumentException("非法类型")
        }
    }
}
