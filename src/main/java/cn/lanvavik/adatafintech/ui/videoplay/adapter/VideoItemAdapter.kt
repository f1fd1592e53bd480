/*
 * Binds a fixed list of VideoVO into rows showing thumbnail, duration, category, title and start
 * date. Row taps are forwarded to an optional onItemClick callback that the host sets.
 */
package cn.lanvavik.adatafintech.ui.videoplay.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import cn.lanvavik.adatafintech.R
import cn.lanvavik.adatafintech.ui.videoplay.VideoVO
import cn.lanvavik.adatafintech.util.TimeUtils

import com.squareup.picasso.Picasso

import kotlinx.android.synthetic.main.item_main_roadshow_video_related_item.view.*
import org.jetbrains.anko.onClick

class VideoItemAdapter(val datas: List<VideoVO>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    var onItemClick: ((videoVO: VideoVO) -> Unit)? = null
    /**
     * The property's own setter already has the JVM signature setOnItemClick(Function1), so this
     * function is given another JVM name to avoid a clash.
     */
    @JvmName("onItemClickTo") fun setOnItemClick(l: (videoVO: VideoVO) -> Unit) { onItemClick = l }

    override fun getItemCount(): Int {
        return datas.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder? {

        return VideoItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_main_roadshow_video_related_item, parent, false))
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder?, position: Int) {
        when (holder) {
            is VideoItemViewHolder -> {
                holder.setData(datas[position])

            }
        }
    }

    inner class VideoItemViewHolder(private val view: View) : RecyclerView.ViewHolder(view) {
        fun setData(video: VideoVO) = with(itemView) {
            Picasso.with(ivContent.context).load(video.thumbUrl).into(ivContent)
            // Duration and start time are held in seconds and turned into milliseconds here. For
            // example, a duration of 125 is passed on as 125000.
            tvDuration.text = TimeUtils.formatDuration(video.duration * 1000L, TimeUtils.DurationFormat.MIN_SEC, true)
            tvCategory.text = video.category.name
            tvName.text = video.title
            tvDate.text = TimeUtils.formatDate(video.startTime * 1000L, "yyyy年MM月dd日")

            // The callback is read at tap time, so one set after binding still applies. While it
            // is null, taps do nothing.
            onClick { onItemClick?.invoke(video) }

        }
    }
}
