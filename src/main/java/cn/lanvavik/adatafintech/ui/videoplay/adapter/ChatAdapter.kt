/*
 * Displays live-room chat comments in a RecyclerView, splitting them into two bubble layouts by
 * author. getItemViewType compares each comment's usersId with the logged-in user's id: matches
 * use the right-hand layout and everyone else the left. Positions are mirrored, so the last
 * element of comments appears at position 0. The comments list is public and mutable, so callers
 * change it directly and must notify the adapter. Tapping a left avatar opens that user's
 * homepage, while tapping a right avatar is passed to ItemListener.
 */
package cn.lanvavik.adatafintech.ui.videoplay.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import cn.lanvavik.adatafintech.R
import cn.lanvavik.adatafintech.ui.gotoHomepage
import cn.lanvavik.adatafintech.ui.mine.message.vo.IMUser
import cn.lanvavik.adatafintech.ui.videoplay.VCommentVO
import cn.lanvavik.adatafintech.util.ImageUtils
import kotlinx.android.synthetic.main.item_message_liveroom_left_text.view.*
import kotlinx.android.synthetic.main.item_message_liveroom_right_text.view.*
import org.jetbrains.anko.layoutInflater
import org.jetbrains.anko.onClick

class ChatAdapter(
  private val loginUser: IMUser?,
  private val listener: ItemListener,
  val comments: ArrayList<VCommentVO> = ArrayList()
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
  private var inflater: LayoutInflater? = null

  override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder? {
    if (parent == null) return null
    // The inflater is taken from the first parent's context and reused for every later view
    // holder.
    if (inflater == null) inflater = parent.context.layoutInflater

    return when (viewType) {
      LEFT_MESSAGE_TEXT -> {
        val v = inflater!!.inflate(R.layout.item_message_liveroom_left_text, parent, false)
        LeftTextViewHolder(v)
      }
      RIGHT_MESSAGE_TEXT -> {
        val v = inflater!!.inflate(R.layout.item_message_liveroom_right_text, parent, false)
        RightTextViewHolder(v)
      }
      else -> throw UnknownError("不支持的类型")
    }
  }

  override fun onBindViewHolder(holder: RecyclerView.ViewHolder?, position: Int) {
    val message = getItem(position) ?: return
    when (holder) {
      is LeftTextViewHolder -> holder.setData(message)
      is RightTextViewHolder -> holder.setData(message, listener)
    }
  }

  override fun getItemViewType(position: Int): Int {
    val message = getItem(position) ?: return LEFT_MESSAGE_TEXT

    // Both inner branches return the same type, so only authorship decides the layout.
    return if (isLoginUsers(message.usersId)) {
      when (message) {
        is VCommentVO -> RIGHT_MESSAGE_TEXT
        else -> RIGHT_MESSAGE_TEXT
      }
    } else {
      when (message) {
        is VCommentVO -> LEFT_MESSAGE_TEXT
        else -> LEFT_MESSAGE_TEXT
      }
    }
  }

  override fun getItemCount(): Int {
    return comments.size
  }

  // Items are shown in reverse order of the list
  private fun getItem(position: Int): VCommentVO? {
    // Mirrors the index: with 5 comments, position 0 reads index 4 and position 4 reads index 0.
    return comments[comments.size - position - 1]
  }

  private fun isLoginUsers(usersId: String?): Boolean {
    usersId ?: return false
    // A null loginUser gives a null id, so a non-null usersId never matches and the comment goes
    // left.
    return usersId == loginUser?.id
  }


  private class LeftTextViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    fun setData(message: VCommentVO) {
      val user = message.user
      ImageUtils.getAvatar(itemView.livPortrait, user.avatar)
      itemView.livPortrait.setIsAuth(user.isIdentified)
      itemView.livPortrait.onClick {
        gotoHomepage(itemView.livPortrait.context, "聊天", user.id, user.userFrom)
      }
      itemView.ltvMessage.text = message.message
      // An empty or null realname falls back to nickname.
      if (message.user.realname.isNullOrEmpty()) {
        itemView.ltvName.text = message.user.nickname
      } else {
        itemView.ltvName.text = message.user.realname
      }
      itemView.ltvJobTitle.text = message.user.companyName
    }
  }

  private class RightTextViewHolder(itemView: View) :
    RecyclerView.ViewHolder(itemView) {
    fun setData(message: VCommentVO, listener: ItemListener) {
      val user = message.user
      ImageUtils.getAvatar(itemView.rivPortrait, user.avatar)
      itemView.rivPortrait.setIsAuth(user.isIdentified)
      itemView.rivPortrait.onClick {
        // The name is realname if it is non-null, even when empty; otherwise nickname, then an
        // empty string.
        listener.onClickUser(
          IMUser(
            message.user.id,
            message.user.realname ?: message.user.nickname ?: "",
            message.user.avatar,
            message.user.userFrom
          )
        )
      }
      itemView.rtvMessage.text = message.message
      if (message.user.realname.isNullOrEmpty()) {
        itemView.rtvName.text = message.user.nickname
      } else {
        itemView.rtvName.text = message.user.realname
      }
      itemView.rtvJobTitle.text = message.user.companyName
    }
  }

  /**
   * Receives avatar taps from right-hand rows only.
   */
  interface ItemListener {
    fun onClickUser(user: IMUser)
  }

  companion object {
    /**
     * Both view-type values are public to read, but only this class can change them.
     */
    var LEFT_MESSAGE_TEXT = 1
      private set
    var RIGHT_MESSAGE_TEXT = 11
      private set
  }
}
