/*
 * Feeds a RecyclerView with a conversation between loginUser and otherUser, picking one layout per
 * message by sender and body type. getItemViewType maps a position to a view-type constant,
 * onCreateViewHolder inflates the matching layout and holder, and onBindViewHolder casts the
 * message to the body type that holder expects. When hasMore is true, one extra row at index
 * list.size holds the load-more indicator. authPassed and authUnpassed change an AuthBody's status
 * in place and then redraw.
 */
package cn.lanvavik.adatafintech.ui.mine.message

import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import cn.lanvavik.adatafintech.R
import cn.lanvavik.adatafintech.data.dto.message.AuthBody
import cn.lanvavik.adatafintech.data.dto.message.CardBody
import cn.lanvavik.adatafintech.data.dto.message.IMBody
import cn.lanvavik.adatafintech.data.dto.message.ImageBody
import cn.lanvavik.adatafintech.data.dto.message.Message
import cn.lanvavik.adatafintech.data.dto.message.TextBody
import cn.lanvavik.adatafintech.ui.mine.message.vo.IMUser
import cn.lanvavik.adatafintech.util.HeaderLoadingMore
import org.jetbrains.anko.layoutInflater
import android.view.LayoutInflater

class MessageSingleAdapter(private val listener: ItemListener, private val loginUser: IMUser,
                           private val otherUser: IMUser,
                           val list: ArrayList<Message<IMBody>> = arrayListOf())
    : RecyclerView.Adapter<RecyclerView.ViewHolder>(), HeaderLoadingMore.HeaderLoadingMoreAdapter {

    /**
     * LEFT constants are for messages from otherUser and RIGHT ones for loginUser; every value
     * must stay distinct because getItemViewType and onCreateViewHolder both match on them.
     */
    companion object {
        val LEFT_MESSAGE_TEXT = 1
        val LEFT_MESSAGE_IMAGE = 2
        val LEFT_MESSAGE_CARD = 3
        val LEFT_MESSAGE_AUTH = 4
        val RIGHT_MESSAGE_TEXT = 11
        val RIGHT_MESSAGE_IMAGE = 12
        val RIGHT_MESSAGE_AUTH = 13
        val RIGHT_MESSAGE_CARD = 14
        val HEADER_LOAD_MORE = 15
        val NO_BODY = 16
    }

    /**
     * Taken from the first parent seen and reused for every later row.
     */
    private var inflater: LayoutInflater? = null

    /**
     * When true, getItemCount adds one row after the messages for the load-more view.
     */
    override var hasMore: Boolean = false

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder? {
        parent ?: return null
        if (inflater == null) {
            inflater = parent.context.layoutInflater
        }
        return when (viewType) {
            LEFT_MESSAGE_TEXT -> {
                val view = inflater!!.inflate(R.layout.item_message_single_left_text, parent, false)
                LeftTextViewHolder(view, otherUser)
            }
            RIGHT_MESSAGE_TEXT -> {
                val view = inflater!!.inflate(R.layout.item_message_single_right_text, parent, false)
                RightTextViewHolder(view, loginUser)
            }
            LEFT_MESSAGE_IMAGE -> {
                val view = inflater!!.inflate(R.layout.item_message_single_left_image, parent, false)
                LeftImageViewHolder(view, otherUser)
            }
            RIGHT_MESSAGE_IMAGE -> {
                val view = inflater!!.inflate(R.layout.item_message_single_right_image, parent, false)
                RightImageViewHolder(view, loginUser)
            }
            LEFT_MESSAGE_CARD -> {
                val view = inflater!!.inflate(R.layout.item_message_single_left_card, parent, false)
                LeftCardViewHolder(view, otherUser, listener)
            }
            RIGHT_MESSAGE_CARD -> {
                val view = inflater!!.inflate(R.layout.item_message_single_right_card, parent, false)
                RightCardViewHolder(view, loginUser, listener)
            }
            LEFT_MESSAGE_AUTH -> {
                val view = inflater!!.inflate(R.layout.item_message_single_left_auth, parent, false)
                LeftAuthViewHolder(view, otherUser, listener)
            }
            RIGHT_MESSAGE_AUTH -> {
                val view = inflater!!.inflate(R.layout.item_message_single_right_auth, parent, false)
                RightAuthViewHolder(view, loginUser, listener)
            }
            HEADER_LOAD_MORE -> {
                val view = inflater!!.inflate(R.layout.view_footer_loadingmore_transparent, parent, false)
                HeaderLoadingMoreViewHolder(view)
            }
            // A body that matches none of the known types gets an empty View with no content.
            NO_BODY -> NoBodyViewHolder(View(parent.context))
            else -> {
                // Reached only when a view type outside the companion constants is requested.
                throw UnknownError("不支持的类型")
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder?, position: Int) {
        // The load-more row at index list.size has no message behind it, so binding stops before
        // list[position] would go out of bounds.
        if (position == list.size) {
            return
        }
        val message = getItem(position)
        message ?: return
        // Each cast matches the body type that getItemViewType chose for this holder. For example,
        // an ImageBody sent by loginUser gives RIGHT_MESSAGE_IMAGE and so a RightImageViewHolder.
        // A NoBodyViewHolder matches no branch and is left unbound.
        when (holder) {
            is LeftTextViewHolder -> holder.setData(message as Message<TextBody>)
            is RightTextViewHolder -> holder.setData(message as Message<TextBody>)
            is LeftImageViewHolder -> holder.setData(message as Message<ImageBody>)
            is RightImageViewHolder -> holder.setData(message as Message<ImageBody>)
            is LeftCardViewHolder -> holder.setData(message as Message<CardBody>)
            is RightCardViewHolder -> holder.setData(message as Message<CardBody>)
            is LeftAuthViewHolder -> holder.setData(message as Message<AuthBody>)
            is RightAuthViewHolder -> holder.setData(message as Message<AuthBody>)
        }
    }

    override fun getItemViewType(position: Int): Int {
        if (position == this.list.size) {
            return HEADER_LOAD_MORE
        }
        val message = getItem(position)
        message ?: return LEFT_MESSAGE_TEXT

        val body = message.body

        // A null or non-matching fromId puts the message on the left, otherUser's side.
        return if (isLoginUsers(message.fromId)) {
            when (body) {
                is ImageBody -> RIGHT_MESSAGE_IMAGE
                is CardBody -> RIGHT_MESSAGE_CARD
                is AuthBody -> RIGHT_MESSAGE_AUTH
                is TextBody -> RIGHT_MESSAGE_TEXT
                else -> NO_BODY
            }
        } else {
            when (body) {
                is ImageBody -> LEFT_MESSAGE_IMAGE
                is CardBody -> LEFT_MESSAGE_CARD
                is AuthBody -> LEFT_MESSAGE_AUTH
                is TextBody -> LEFT_MESSAGE_TEXT
                else -> NO_BODY
            }
        }
    }

    /**
     * For example, 20 messages with hasMore true give 21 rows, and the row at index 20 is the
     * load-more view.
     */
    override fun getItemCount(): Int = list.size + when (hasMore) {
        true -> 1
        false -> 0
    }

    private fun getItem(position: Int): Message<IMBody> = list[position]

    private fun isLoginUsers(usersId: String?): Boolean = when (usersId == null) {
        true -> false
        false -> loginUser.id == usersId
    }

    /**
     * Sets status 1 on every message with this id and redraws the whole list once per match; each
     * matched message must carry an AuthBody, because the body is cast without a check.
     */
    fun authPassed(messageId: String) {
        list.forEach {
            if (it.id == messageId) {
                (it.body as AuthBody).status = 1
                notifyDataSetChanged()
            }
        }
    }

    /**
     * Works the same way as authPassed but sets status 2.
     */
    fun authUnpassed(messageId: String) {
        list.forEach {
            if (it.id == messageId) {
                (it.body as AuthBody).status = 2
                notifyDataSetChanged()
            }
        }
    }

    /**
     * Passed only to the card and auth view holders; the text and image holders are built without
     * it.
     */
    interface ItemListener {
        fun onClickCard(usersId: String, userType: String)

        fun onClickAuthPassed(usersId: String, messageId: String, authId: String)

        fun onClickAuthUnpassed(usersId: String, messageId: String, authId: String)
    }

    /**
     * Holder for the load-more row, which onBindViewHolder returns from before doing any binding.
     */
    private inner class HeaderLoadingMoreViewHolder(view: View) : RecyclerView.ViewHolder(view)

}
