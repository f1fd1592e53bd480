/*
 * Shows a list of Video items in a RecyclerView as two card styles, live broadcasts and company
 * entries, with an optional loading footer as the last row while hasMore is true. getItemViewType
 * picks a layout from the position and the video's videoType, onCreateViewHolder inflates that
 * layout, and onBindViewHolder hands the Video and the listener to the matching holder. Both card
 * holders share one ItemHeight: the first card image to be laid out sets its height from its width
 * and AppConfig.IMAGE_ASPECT_RATIO, and holders created later reuse that height. Image taps go to
 * ItemListener with the bound video.
 */
package cn.lanvavik.adatafintech.ui.finance.news.video

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.TextView

import cn.lanvavik.adatafintech.AppConfig
import cn.lanvavik.adatafintech.R
import cn.lanvavik.adatafintech.data.dto.video.Video
import cn.lanvavik.adatafintech.data.dto.video.VideoType
import cn.lanvavik.adatafintech.util.LoadingMore
import cn.lanvavik.adatafintech.util.TimeUtils
import cn.lanvavik.adatafintech.widget.textview.BoundTextView

import com.squareup.picasso.Picasso

import java.util.ArrayList

import org.jetbrains.anko.layoutInflater
import org.jetbrains.anko.sdk15.listeners.onClick

class NewsVideoWitnessAdapter(
        private val listener: ItemListener,
        val list: ArrayList<Video> = ArrayList()): RecyclerView.Adapter<RecyclerView.ViewHolder>(),
        LoadingMore.LoadingMoreAdapter {

    companion object {
        private const val TYPE_COMPANY = 0
        private const val TYPE_LIVE = 1
        private const val TYPE_LOADING_MORE = 2
    }

    /**
     * When true, getItemCount adds one footer row after the videos, and getItemViewType maps the
     * last position to the footer.
     */
    override var hasMore = false

    /**
     * Cached from the first non-null parent's context and reused for every later inflation;
     * onCreateViewHolder returns null if it cannot be obtained.
     */
    private var inflate: LayoutInflater? = null

    /**
     * One instance is passed to every card holder this adapter creates, so the measured image
     * height is shared across both card types.
     */
    private val itemHeight = ItemHeight()

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder? {
        if (parent == null) {
            return null
        }
        if (inflate == null) {
            inflate = parent.context.layoutInflater
            if (inflate == null) {
                return null
            }
        }

        // Any view type other than the two card types, in practice TYPE_LOADING_MORE, gets the
        // footer layout.
        return when (viewType) {
            TYPE_COMPANY -> {
                val itemView = inflate!!.inflate(R.layout.item_finance_headlines_news_video_witness_company, parent, false)
                CompanyItemViewHolder(itemView, itemHeight)
            }
            TYPE_LIVE -> {
                val itemView = inflate!!.inflate(R.layout.item_finance_headlines_news_video_witness_live, parent, false)
                LiveItemViewHolder(itemView, itemHeight)
            }
            else -> {
                LoadingMoreViewHolder(inflate!!.inflate(R.layout.view_footer_loadingmore_transparent, parent, false))
            }
        }

    }

    /**
     * The footer holder matches no branch, so the footer position is never used as an index into
     * list; list[list.size] would throw.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder?, position: Int) {
        when(holder) {
            is CompanyItemViewHolder -> {
                val video = list[position]
                holder.setData(video, listener)
            }
            is LiveItemViewHolder -> {
                val video = list[position]
                holder.setData(video, listener)
            }
        }
    }

    /**
     * For example, 10 videos with hasMore true give 11 rows, and row 10 is the footer.
     */
    override fun getItemCount(): Int = list.size + when {
        hasMore -> 1
        else -> 0
    }

    override fun getItemViewType(position: Int): Int {
        return when {
            // The footer test must come before the list lookup: with 10 videos and hasMore true,
            // position 10 is outside list.
            hasMore && position == itemCount - 1 -> TYPE_LOADING_MORE
            else -> when(list[position].videoType) {
                VideoType.LIVE -> TYPE_LIVE
                else -> TYPE_COMPANY
            }
        }
    }



    /**
     * The footer binds nothing; its inflated layout is all that is shown.
     */
    private inner class LoadingMoreViewHolder(view: View): RecyclerView.ViewHolder(view) {
        fun setData(data: Video) {
        }
    }

    /**
     * Binds a company entry: thumbnail, title, duration, date with optional category, and a quote
     * whose color follows the sign of the change.
     */
    private class CompanyItemViewHolder(private val view: View, private val itemHeight: ItemHeight): RecyclerView.ViewHolder(view) {

        fun setData(video: Video, listener: ItemListener) {
            Picasso.with(itemView.context)
                    .load(video.thumbUrl)
                    .centerCrop()
                    .fit()
                    .into(itemView.findViewById<ImageView>(R.id.ivImage1))
            itemView.findViewById<TextView>(R.id.tvTitle1).text = video.title
            itemView.findViewById<BoundTextView>(R.id.tvDuration1).text = "${video.duration}min"
            itemView.findViewById<TextView>(R.id.tvTag1).text = "在线路演"
            itemView.findViewById<TextView>(R.id.tvTag1).setBackgroundResource(R.drawable.bg_radius_left_blue)
            itemView.findViewById<TextView>(R.id.tvCompanyName1).text = video.company?.fullName ?: "--"
            itemView.findViewById<TextView>(R.id.tvCodeName1).text = video.company?.code ?: "--"

            // The category is appended after the date only when it is present and non-empty;
            // otherwise only the month-day date is shown.
            if (video.company?.category?.name != null && video?.company?.category?.name!!.isNotEmpty()){
                // startTime is in seconds, as the comparison with System.currentTimeMillis in
                // LiveItemViewHolder shows, so it is multiplied by 1000 to get milliseconds.
                itemView.findViewById<TextView>(R.id.tvDateSection1).text = TimeUtils.formatDate(video.startTime * 1000, "MM月dd日") + "  |  " + (video?.company?.category?.name)
            } else {
                itemView.findViewById<TextView>(R.id.tvDateSection1).text = TimeUtils.formatDate(video.startTime * 1000, "MM月dd日")
            }
            // A missing company or a missing field falls back to "--".
            var zxzs = video.company?.newest ?: "--"
            var pchg = video.company?.pchg ?: "--"
            var chg = video.company?.chg ?: "--"

            // A single "-" from the data is widened to "--" so every placeholder looks the same.
            if (zxzs == "-"){
                zxzs = "--"
            }
            if (pchg == "-"){
                pchg = "--"
            }
            if (chg == "-"){
                chg = "--"
            }
            itemView.findViewById<TextView>(R.id.tvSBZS1_1).text = zxzs
            itemView.findViewById<TextView>(R.id.tvSBZS1_2).text = chg + "  " + pchg
            var textColor = itemView.resources.getColor(R.color.gray20)
            // The color comes from the raw chg value, not the padded text. For example, "1.5"
            // gives red, "-0.3" gives green, and "0", "-" or any other text that fails to parse
            // keeps gray20.
            if (video.company?.chg != null && video.company?.chg!!.isNotEmpty()) {
                var chgNum = 0.0
                try {
                    chgNum = (video.company?.chg!!.toDouble())
                } catch (e: Exception) {
                    // unparsable change keeps the neutral color
                }
                if (chgNum > 0) {
                    textColor = itemView.resources.getColor(R.color.red)
                } else if (chgNum < 0) {
                    textColor = itemView.resources.getColor(R.color.green)
                }
            }

            itemView.findViewById<TextView>(R.id.tvSBZS1_1).setTextColor(textColor)
            itemView.findViewById<TextView>(R.id.tvSBZS1_2).setTextColor(textColor)

            // The quote is hidden when the code text set above is "--", meaning the company or its
            // code is missing.
            if (itemView.findViewById<TextView>(R.id.tvCodeName1).text.equals("--")) {
                itemView.findViewById<TextView>(R.id.tvSBZS1_1).visibility = View.GONE
                itemView.findViewById<TextView>(R.id.tvSBZS1_2).visibility = View.GONE
            } else {
                // Visibility is reset explicitly because holders are recycled, and a view hidden
                // for one video would otherwise stay hidden for the next.
                itemView.findViewById<TextView>(R.id.tvSBZS1_1).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.tvSBZS1_2).visibility = View.VISIBLE
            }

            // The listener is replaced on every bind so a tap reports the video currently bound,
            // not one from before recycling.
            itemView.findViewById<ImageView>(R.id.ivImage1).onClick {
                listener.onClickPlayVideo(video)
            }
        }

        /**
         * If the shared height is known, it is applied at once. Otherwise, after the first layout
         * the height becomes width / IMAGE_ASPECT_RATIO, for example 1080 / 2.0 = 540. The
         * listener removes itself so it runs once per holder, and requestLayout applies the new
         * height. Holders created before any measurement each register a listener, and each writes
         * the shared value.
         */
        init {
            if (itemHeight.value > 0) {
                itemView.findViewById<ImageView>(R.id.ivImage1).layoutParams.height = itemHeight.value
            } else {
                itemView.findViewById<ImageView>(R.id.ivImage1).viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                    override fun onGlobalLayout() {
                        itemHeight.value = (itemView.findViewById<ImageView>(R.id.ivImage1).width / AppConfig.IMAGE_ASPECT_RATIO).toInt()
                        itemView.findViewById<ImageView>(R.id.ivImage1).layoutParams.height = itemHeight.value
                        itemView.findViewById<ImageView>(R.id.ivImage1).viewTreeObserver.removeOnGlobalLayoutListener(this)
                        itemView.findViewById<ImageView>(R.id.ivImage1).requestLayout()
                    }
                })
            }
        }
    }

    /**
     * Binds a live entry. Whether startTime is still in the future picks between the upcoming
     * state, with a countdown, and the in-progress state.
     */
    private class LiveItemViewHolder(private val view: View, private val itemHeight: ItemHeight): RecyclerView.ViewHolder(view) {

        fun setData(video: Video, listener: ItemListener) {
            Picasso.with(itemView.context)
                    .load(video.thumbUrl)
                    .centerCrop()
                    .fit()
                    .into(itemView.findViewById<ImageView>(R.id.ivImage2))
            itemView.findViewById<TextView>(R.id.tvDescription2).text = video.description
            itemView.findViewById<TextView>(R.id.tvTag2).setBackgroundResource(R.drawable.bg_radius_left_red)
            itemView.findViewById<TextView>(R.id.tvTitle2).text = video.title
            // Both sides are in milliseconds. A start time after now shows the upcoming tag and a
            // red interval from now to the start; a start time at or before now goes to the else
            // branch.
            if (System.currentTimeMillis() < video.startTime * 1000) {
                itemView.findViewById<TextView>(R.id.tvDate2).text = TimeUtils.formatDate(video.startTime * 1000, "MM月dd日 HH:mm") + "-" + TimeUtils.formatDate(video.endTime * 1000, "HH:mm")
                itemView.findViewById<TextView>(R.id.tvFuture2).text = TimeUtils.formatIntervalSimple(System.currentTimeMillis(), video.startTime * 1000)
                itemView.findViewById<TextView>(R.id.tvFuture2).setTextColor(itemView.context.resources.getColor(R.color.red))
                itemView.findViewById<TextView>(R.id.tvTag2).text = "直播预告"
            } else {
                itemView.findViewById<TextView>(R.id.tvDate2).text = TimeUtils.formatDate(video.startTime * 1000, "MM月dd日 HH:mm") + "-" + TimeUtils.formatDate(video.endTime * 1000, "HH:mm")
                itemView.findViewById<TextView>(R.id.tvTag2).text = "正在直播"
                // The countdown is cleared because a recycled view may still show one from an
                // upcoming video.
                itemView.findViewById<TextView>(R.id.tvFuture2).text = ""
            }

            itemView.findViewById<ImageView>(R.id.ivImage2).onClick {
                listener.onClickPlayVideo(video)
            }
        }

        /**
         * Same sizing as the company holder, applied to ivImage2 with the same ItemHeight, so both
         * card types get one image height.
         */
        init {
            if (itemHeight.value > 0) {
                itemView.findViewById<ImageView>(R.id.ivImage2).layoutParams.height = itemHeight.value
            } else {
                itemView.findViewById<ImageView>(R.id.ivImage2).viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                    override fun onGlobalLayout() {
                        itemHeight.value = (itemView.findViewById<ImageView>(R.id.ivImage2).width / AppConfig.IMAGE_ASPECT_RATIO).toInt()
                        itemView.findViewById<ImageView>(R.id.ivImage2).layoutParams.height = itemHeight.value
                        itemView.findViewById<ImageView>(R.id.ivImage2).viewTreeObserver.removeOnGlobalLayoutListener(this)
                        itemView.findViewById<ImageView>(R.id.ivImage2).requestLayout()
                    }
                })
            }
        }

    }

    // Image height shared by all holders; measured once from the first laid-out image.
    private class ItemHeight {
        /**
         * -1 means not yet measured; the holders apply the value directly only when it is greater
         * than 0.
         */
        var value = -1
    }

    /**
     * Receives taps on the image of either card type, with the video bound at the time of the tap.
     */
    interface ItemListener {
        fun onClickPlayVideo(video: Video)
    }

}
