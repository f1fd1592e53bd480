/*
 * Extension helpers convert each source video type to Video; the generic List version dispatches
 * on runtime type, returns an empty list for empty input and throws for any other IVideo.
 */
package cn.lanvavik.adatafintech.data.dto.video

fun ColumnVideo.toVideo() = Video(this)

fun CompanyVideo.toVideo() = Video(this)

fun LiveVideo.toVideo() = Video(this)

fun Array<ColumnVideo>.toVideo() = map { it.toVideo() }

fun Array<CompanyVideo>.toVideo() = map { it.toVideo() }

fun <T : IVideo> List<T>.toVideo() = if (isEmpty()) listOf()
else map { video ->
    when (video) {
        is ColumnVideo -> video.toVideo()
        is CompanyVideo -> video.toVideo()
        is LiveVideo -> video.toVideo()
        else -> throw IllegalArgumentException("未知的IVideo类")
    }
}
