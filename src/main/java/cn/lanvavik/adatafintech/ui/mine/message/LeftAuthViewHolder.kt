/*
 * Renders an incoming authorization request row: after the shared header, it shows the request
 * title and photo, then either a status note or a pair of accept and reject buttons, depending on
 * the body's status. The buttons pass the user, message and auth ids to the adapter's
 * ItemListener, which decides what happens next.
 */
package cn.lanvavik.adatafintech.ui.mine.message

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import cn.lanvavik.adatafintech.R
import cn.lanvavik.adatafintech.data.dto.message.AuthBody
import cn.lanvavik.adatafintech.data.dto.message.Message
import cn.lanvavik.adatafintech.ui.mine.message.vo.IMUser
import com.squareup.picasso.Picasso
import org.jetbrains.anko.onClick

/**
 *left auth view holder
 *
 */
class LeftAuthViewHolder(view: View, user: IMUser, val listener: MessageSingleAdapter.ItemListener)
    : BaseItemViewHolder(view, user, false) {

    fun setData(message: Message<AuthBody>) {
        super.setData(message.createTime)
        itemView.findViewById<TextView>(R.id.tvInfoLeft).text = message.body.title
        Picasso.with(itemView.context).load(message.body.photo).into(itemView.findViewById<ImageView>(R.id.ivPhotoLeft))
        // Status 1 hides the buttons and shows the approved note, and status 2 shows the rejected
        // note. Any other value, such as 0, shows the buttons and hides the note.
        if (message.body.status == 1) {
            itemView.findViewById<LinearLayout>(R.id.layoutBtns).visibility = View.GONE
            itemView.findViewById<TextView>(R.id.tvTipsLeft).visibility = View.VISIBLE
            itemView.findViewById<TextView>(R.id.tvTipsLeft).text = "已通过"
        } else if (message.body.status == 2) {
            itemView.findViewById<LinearLayout>(R.id.layoutBtns).visibility = View.GONE
            itemView.findViewById<TextView>(R.id.tvTipsLeft).visibility = View.VISIBLE
            itemView.findViewById<TextView>(R.id.tvTipsLeft).text = "已拒绝"
        } else {
            itemView.findViewById<LinearLayout>(R.id.layoutBtns).visibility = View.VISIBLE
            itemView.findViewById<TextView>(R.id.tvTipsLeft).visibility = View.GONE
            // The message is stored on the button tag and read back at click time, so the handler
            // sends the ids of whichever message was bound last to this recycled row.
            itemView.findViewById<TextView>(R.id.btnIn).tag=message
            itemView.findViewById<TextView>(R.id.btnIn).onClick {
                val tag = itemView.findViewById<TextView>(R.id.btnIn).tag
                val message = tag as Message<AuthBody>
                listener.onClickAuthPassed(message.body.usersId,message.id,message.body.authId)
            }
            itemView.findViewById<TextView>(R.id.btnOut).tag=message
            itemView.findViewById<TextView>(R.id.btnOut).onClick {
                // Both buttons were given the same message as their tag, so reading btnIn's tag
                // here yields it too.
                val tag = itemView.findViewById<TextView>(R.id.btnIn).tag
                val message = tag as Message<AuthBody>
                listener.onClickAuthUnpassed(message.body.usersId,message.id,message.body.authId)
            }
        }
    }

}
