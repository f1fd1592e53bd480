/*
 * Wraps a row view that binds no message data.
 */
package cn.lanvavik.adatafintech.ui.mine.message

import android.support.v7.widget.RecyclerView
import android.view.View

class NoBodyViewHolder(view: View) : RecyclerView.ViewHolder(view)
