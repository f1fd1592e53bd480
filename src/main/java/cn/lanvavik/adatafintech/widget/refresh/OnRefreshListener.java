/*
 * Declares a single no-argument callback, onRefresh, for a listener to implement.
 */
package cn.lanvavik.adatafintech.widget.refresh;

public interface OnRefreshListener {

	public abstract void onRefresh();

}
