/*
 * Callback that receives the zero-based index of the tapped item.
 */
package cn.lanvavik.adatafintech.widget;

public interface OnItemClickListener {
	void onItemClick(int position);
}
