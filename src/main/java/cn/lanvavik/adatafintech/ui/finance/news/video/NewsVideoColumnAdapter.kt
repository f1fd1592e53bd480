/*
 * Feeds a RecyclerView with video cards built from `list`, plus one extra footer row at the end
 * while `hasMore` is true. Both getItemCount and getItemViewType derive the footer from `hasMore`,
 * so the footer always sits at position list.size. All item holders share one ItemHeight, so an
 * image height measured in one holder is reused by holders created later. Tapping a card's image
 * hands its video to the ItemListener.
 */
package cn.lanvavik.adatafintech.ui.finance.news.video

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver

import cn.lanvavik.adatafintech.AppConfig
import cn.lanvavik.adatafintech.R
import cn.lanvavik.adatafintech.data.dto.video.Video
import cn.lanvavik.adatafintech.util.LoadingMore

import com.squareup.picasso.Picasso

import java.util.ArrayList

import kotlinx.android.synthetic.main.item_finance_headlines_news_video_column.view.*
import org.jetbrains.anko.layoutInflater
import org.jetbrains.anko.onClick

class NewsVideoColumnAdapter(private val listener: ItemListener, val list: ArrayList<Video> = ArrayList<Video>()) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), LoadingMore.LoadingMoreAdapter {

    /**
     * Setting this changes itemCount by one; nothing in this adapter calls a notify method when it
     * changes.
     */
    override var hasMore :Boolean = false
    private var inflate: LayoutInflater? = null

    // Image height shared by all items, measured once from the first laid-out image
    private class ItemHeight {
        /**
         * -1 means not yet measured; any positive value is applied directly when a holder is
         * created.
         */
        var value = -1
    }

    private val itemHeight: ItemHeight = ItemHeight()

    interface ItemListener{
        fun onClickPlayVideo(video:Video)
    }

    companion object {
        private const val TYPE_ITEM = 0
        private const val TYPE_LOADING_MORE = 1
    }

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder? {
        parent?.let{
            // The inflater comes from the first parent's context and is reused for every later
            // holder.
            if (inflate == null) {
                inflate = parent.context.layoutInflater
                if (inflate == null) return null
            }
            // Any view type other than TYPE_ITEM gets the footer layout.
            return if (viewType == TYPE_ITEM) {
                val view = inflate!!.inflate(R.layout.item_finance_headlines_news_video_column, parent, false)
                ItemViewHolder(view, itemHeight)
            } else {
                val view = inflate!!.inflate(R.layout.view_footer_loadingmore_transparent, parent, false)
                LoadingMoreViewHolder(view)
            }
        }
        return null
    }

    private inner class LoadingMoreViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        fun setData(data: Video) {

        }
    }

    private class ItemViewHolder(
            private val view: View,
            private val itemHeight: ItemHeight
    ) : RecyclerView.ViewHolder(view) {

        /**
         * Holders created before the first measurement each register their own listener, and each
         * overwrites the shared value with the same computed height. For example, a 720px-wide
         * image with a ratio of 1.6 gets a height of 450.
         */
        init {
            if (itemHeight.value > 0)
                itemView.ivImage.layoutParams.height = itemHeight.value
            else
            itemView.ivImage.viewTreeObserver.addOnGlobalLayoutListener(object: ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    itemHeight.value = (itemView.ivImage.width / AppConfig.IMAGE_ASPECT_RATIO).toInt()
                    itemView.ivImage.layoutParams.height = itemHeight.value
                    // Changing the height causes another layout pass, so the listener removes
                    // itself to run only once.
                    itemView.ivImage.viewTreeObserver.removeOnGlobalLayoutListener(this)
                    // Changing layoutParams alone does not re-measure the view, so a new layout is
                    // requested.
                    itemView.ivImage.requestLayout()
                }

            })
        }

        fun setData(video: Video, listener: ItemListener) {
            with(itemView){
                Picasso.with(context).load(video.thumbUrl).centerCrop().fit().into(ivImage)
                tvDuration.text = "${video.duration}min"
                tagName.text = video.category.name
                tvName.text = video.title
                // The click handler is replaced on every bind, so a recycled holder reports the
                // video it currently shows.
                ivImage.onClick{
                    listener.onClickPlayVideo(video)
                }
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder?, position: Int) {
        // The footer holder receives no data, so list[position] is only read for item rows, whose
        // positions are below list.size.
        if (holder is ItemViewHolder) {
            val video = list[position]
            holder.setData(video,listener)
        }
    }

    override fun getItemViewType(position: Int): Int {
        // With 10 videos and hasMore set, itemCount is 11 and position 10 is the footer.
        return if(hasMore && position == itemCount - 1) TYPE_LOADING_MORE else TYPE_ITEM
    }

    override fun getItemCount(): Int {
        return list.size + when(hasMore){
            true -> 1
            false -> 0
        }
    }

}
