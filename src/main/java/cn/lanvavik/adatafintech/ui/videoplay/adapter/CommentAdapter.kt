/*
 * Shows a video's comments in a RecyclerView, each row with an avatar, a display name, a relative
 * time, the message and like, reply and more buttons. The adapter owns the comment list and binds
 * each entry through ItemViewHolder, which passes like, unlike and user taps to the ItemListener
 * given by the caller. Like state moves one way: a tap calls the listener, and the caller then
 * calls onLikeCommentCallback or onUnlikeCommentCallback so the flag is set and the list rebinds.
 * Reply taps post the comment on RxBus.
 */
package cn.lanvavik.adatafintech.ui.videoplay.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import cn.nekocode.kotgo.component.rx.RxLifecycle
import cn.lanvavik.adatafintech.R
import cn.lanvavik.adatafintech.ui.mine.message.vo.IMUser
import cn.lanvavik.adatafintech.ui.videoplay.VCommentVO
import cn.lanvavik.adatafintech.util.ImageUtils
import cn.lanvavik.adatafintech.util.TimeUtils
import cn.lanvavik.adatafintech.widget.popup.OperationPopup
import cn.nekocode.kotgo.component.rx.RxBus

import com.squareup.picasso.Picasso

import kotlinx.android.synthetic.main.item_roadshow_comment.view.*

import org.jetbrains.anko.imageResource
import org.jetbrains.anko.layoutInflater
import org.jetbrains.anko.onClick
import org.jetbrains.anko.toast

class CommentAdapter(private val listener: ItemListener, val comments: ArrayList<VCommentVO> = ArrayList()) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), RxLifecycle.Impl {
    override val lifecycle = RxLifecycle()
    private var inflate: LayoutInflater? = null
    private var context: Context? = null

    /**
     * The inflater and context are cached from the first parent seen; a null parent or a missing
     * inflater returns no holder.
     */
    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder? {
        if (parent == null) return null
        if (inflate == null) {
            context = parent.context
            inflate = context?.layoutInflater
            if (inflate == null) return null
        }
        return ItemViewHolder(inflate!!.inflate(R.layout.item_roadshow_comment, parent, false))
    }

    /**
     * Every holder created above is an ItemViewHolder, so the error branch runs only for a holder
     * of another type; position indexes comments directly.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder?, position: Int) {
        if (holder is ItemViewHolder) {
            val vo = comments[position]
            holder.setData(vo, listener)
        } else {
            throw UnknownError("holder unknown")
        }
    }

    /**
     * Each comment whose id matches is marked liked, so duplicate ids all change; the whole list
     * is then rebound rather than one row.
     */
    fun onLikeCommentCallback(commentId: String) {
        comments.forEach {
            if (it.id == commentId) it.isliked = true
        }
        notifyDataSetChanged()
    }

    /**
     * An id that matches nothing changes no flag but still triggers a full rebind.
     */
    fun onUnlikeCommentCallback(commentId: String) {
        comments.forEach {
            if (it.id == commentId) it.isliked = false
        }
        notifyDataSetChanged()
    }

    override fun getItemCount() = comments.size

    class ItemViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        fun setData(comment: VCommentVO, listener: ItemListener) {
            ImageUtils.getAvatar(itemView.ivPortrait, comment.user.avatar)
            Picasso.with(view.context).load(comment.user.avatar).into(itemView.ivPortrait)
            itemView.ivPortrait.setIsAuth(comment.user.isIdentified)
            if (!comment.user.realname.isNullOrEmpty()) {
                itemView.tvName.text = comment.user.realname
            } else {
                itemView.tvName.text = comment.user.nickname
            }
            // createTime is held in seconds and scaled to milliseconds, e.g. 1700000000 becomes
            // 1700000000000 before it is compared with the current time.
            itemView.tvTime.text = TimeUtils.formatIntervalSimple(System.currentTimeMillis(), comment.createTime * 1000L)
            // A reply gets a coloured label naming the parent user's realname; the message is
            // joined to that HTML string, so both are parsed as HTML together.
            if (comment.parentUser != null) {
                itemView.tvMessage.text = Html.fromHtml("<font color='#65acd2'>回复 ${comment.parentUser.realname}: </font>" + comment.message)
            } else {
                itemView.tvMessage.text = comment.message
            }
            if (comment.isliked) {
                itemView.btnLike.imageResource = R.drawable.ic_comment_praise_selected
            } else {
                itemView.btnLike.imageResource = R.drawable.ic_comment_praise
            }
            itemView.btnLike.onClick {
                // The click only asks the listener; the icon changes when the caller reports back
                // through onLikeCommentCallback or onUnlikeCommentCallback, which set isliked and
                // rebind.
                if (comment.isliked) {
                    listener.unlikeComment(comment.videoId, comment.id)
                } else {
                    listener.likeComment(comment.videoId, comment.id)
                }
            }

            // The whole VCommentVO is sent on RxBus, so any subscriber to that type receives the
            // comment being replied to.
            itemView.btnComment.onClick {
                RxBus.send(comment)
            }

            // The popup has one item, and choosing it shows a toast through the row view's
            // context.
            itemView.btnMore.onClick {
                OperationPopup(view.context)
                        .setItems("举报")
                        .setOnItemClickListener {
                            view.context.toast("已成功举报")
                        }
                        .show(view)
            }
            // The name uses the same rule as tvName, realname when non-empty and nickname
            // otherwise; one IMUser is built per bind and shared by both click targets.
            val user = comment.user
            val imuser = IMUser(user.id, if (!user.realname.isNullOrEmpty()) user.realname else user.nickname, user.avatar, user.userFrom)
            itemView.ivPortrait.onClick {
                listener.onClickUser(imuser)
            }
            itemView.tvName.onClick {
                listener.onClickUser(imuser)
            }
        }
    }

    /**
     * Like and unlike receive both the video id and the comment id.
     */
    interface ItemListener {
        fun likeComment(videoId: String, commentId: String)
        fun unlikeComment(videoId: String, commentId: String)
        fun onClickUser(user: IMUser)
    }
}
