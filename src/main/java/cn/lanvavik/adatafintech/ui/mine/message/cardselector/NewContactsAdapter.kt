/*
 * Shows users as rows and passes a tapped row's user to one registered callback. Callers change
 * list directly and must call notifyDataSetChanged themselves. Each bind reads the avatar, name,
 * description and verification flag from the row's User.
 */
package cn.lanvavik.adatafintech.ui.mine.message.cardselector

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import cn.lanvavik.adatafintech.R
import cn.lanvavik.adatafintech.data.dto.User
import cn.lanvavik.adatafintech.util.ImageUtils
import cn.lanvavik.adatafintech.widget.AvatarImageView

import org.jetbrains.anko.layoutInflater
import org.jetbrains.anko.onClick

class NewContactsAdapter(
		val list: MutableList<User> = arrayListOf()
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

	var context: Context? = null
	private var itemClick: ((User) -> Unit)? = null

	/**
	 * Returns null for a null parent. context is taken from the first non-null parent and is never
	 * replaced.
	 */
	override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder? {
		if (parent != null) {
			if (context == null) {
				context = parent.context
			}
			val view = parent.context.layoutInflater.inflate(R.layout.item_relation_follow, parent, false)
			return ItemViewHolder(view)
		}
		return null
	}

	override fun getItemCount(): Int {
		return list.size
	}

	override fun onBindViewHolder(holder: RecyclerView.ViewHolder?, position: Int) {
		if (holder is ItemViewHolder) {
			holder.setData(list[position])
		}
	}

	/**
	 * Replaces any earlier callback. Taps made while no callback is set do nothing.
	 */
	fun onItemClick(itemClick: (User) -> Unit) {
		this.itemClick = itemClick
	}

	inner class ItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {

		fun setData(user: User) {
			ImageUtils.getImage(itemView.findViewById<AvatarImageView>(R.id.avatarIV), user.avatar)

			// A null or empty real name falls back to the nickname, even when the nickname is
			// empty too.
			if (user.realname.isNullOrEmpty()) {
				itemView.findViewById<TextView>(R.id.nameTV).text = user.nickname
			} else {
				itemView.findViewById<TextView>(R.id.nameTV).text = user.realname
			}

			if (user.abstract.isNullOrEmpty()) {
				itemView.findViewById<TextView>(R.id.describeTV).text = "暂无描述"
			} else {
				itemView.findViewById<TextView>(R.id.describeTV).text = user.abstract
			}
			itemView.findViewById<TextView>(R.id.followBtn).visibility = View.GONE
			itemView.findViewById<AvatarImageView>(R.id.avatarIV).setIsAuth(user.isIdentified)

			// The listener is set again on each bind, so a recycled row reports its current user.
			// itemClick is read at tap time.
			itemView.onClick {
				itemClick?.invoke(user)
			}
		}
	}
}
