/*
 * Flattens column, company and live video records into one Parcelable Video tagged with its
 * VideoType. Each source constructor turns a missing url into an empty string, missing times into
 * -1 and a missing category into an empty Category. The Parcel constructor reads fields in the
 * same order writeToParcel writes them, so the two must change together.
 */
package cn.lanvavik.adatafintech.data.dto.video

import android.os.Parcel
import android.os.Parcelable

import cn.lanvavik.adatafintech.data.dto.Category

import java.io.Serializable

data class Video(
    // 共有字段
    val id: String,
    val title: String,
    val description: String,
    val videoType: VideoType,
    val videoUrl: String,
    val thumbUrl: String,
    val duration: Int,
    val startTime: Long,
    val endTime: Long,
    val viewsCount: Long,
    // 不同字段
    val category: Category,
    val company: CompanyVideo.Companion.InnerCompany?
) : Parcelable {
    /**
     * Start time falls back to createTime and becomes -1 only when both are null; for example, a
     * null startTime with createTime set gives the createTime value.
     */
    constructor(source: ColumnVideo) : this(
        source.id, source.title, source.description,
        VideoType.COLUMN, source.url ?: "", source.thumbUrl, source.duration,
        (source.startTime ?: source.createTime)?.toLong() ?: -1,
        source.endTime?.toLong() ?: -1,
        source.viewsCount,
        source.category ?: Category("", ""),
        null
    )

    /**
     * Of the three source constructors, only this one keeps a company, and its category comes from
     * that company rather than from the video.
     */
    constructor(source: CompanyVideo) : this(
        source.id, source.title, source.description,
        VideoType.COMPANY, source.url ?: "", source.thumbUrl, source.duration,
        (source.startTime ?: source.createTime)?.toLong() ?: -1,
        source.endTime?.toLong() ?: -1,
        source.viewsCount,
        source.company.category ?: Category("", ""),
        source.company
    )

    /**
     * Live videos carry only a category id, so the Category is built from it with an empty second
     * value.
     */
    constructor(source: LiveVideo) : this(
        source.id, source.title, source.description,
        VideoType.LIVE, source.url ?: "", source.thumbUrl, source.duration,
        (source.startTime ?: source.createTime)?.toLong() ?: -1,
        source.endTime?.toLong() ?: -1, source.viewsCount,
        Category(source.videoCategoryId, ""),
        null
    )

    companion object {
        // @JvmField exposes CREATOR as a static field, which is the name Android looks up when
        // unparceling.
        @JvmField
        val CREATOR: Parcelable.Creator<Video> = object : Parcelable.Creator<Video> {
            override fun createFromParcel(source: Parcel): Video = Video(source)
            override fun newArray(size: Int): Array<Video?> = arrayOfNulls(size)
        }
    }

    /**
     * The type is restored by name through the enum's built-in valueOf(String), matching
     * writeString(videoType.name), not through the companion's Int overload.
     */
    constructor(source: Parcel) : this(
        source.readString()!!,
        source.readString()!!,
        source.readString()!!,
        VideoType.valueOf(source.readString()!!),
        source.readString()!!,
        source.readString()!!,
        source.readInt(),
        source.readLong(),
        source.readLong(),
        source.readLong(),
        source.readParcelable<Category>(Category::class.java.classLoader)!!,
        source.readSerializable() as CompanyVideo.Companion.InnerCompany?
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(id)
        writeString(title)
        writeString(description)
        writeString(videoType.name)
        writeString(videoUrl)
        writeString(thumbUrl)
        writeInt(duration)
        writeLong(startTime)
        writeLong(endTime)
        writeLong(viewsCount)
        writeParcelable(category, flags)
        writeSerializable(company)
        Unit
    }
}
