/*
 * A full-width popup anchored at the bottom of the screen that lists one tappable text row per
 * string. Each row has a divider line above it, and a cancel button is part of the layout. The
 * root background fades in when the popup is built. Tapping a row passes its index to the listener
 * and then dismisses. Callers chain setItems and setOnItemClickListener and then call show with a
 * parent view. Every dismiss path clears the dimmed background first and removes the window 50 ms
 * later.
 */
package cn.lanvavik.adatafintech.widget.popup;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.lanvavik.adatafintech.R;
import cn.lanvavik.adatafintech.widget.OnItemClickListener;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class OperationPopup extends PopupWindow implements View.OnClickListener {
	private LayoutInflater mInflater;
	private View mContentView;
	private ViewGroup mLayoutRoot;
	private ViewGroup mLayoutItems;
	private OnItemClickListener mOnItemClickListener;


	public OperationPopup(Context context) {
		super(context);

		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mContentView = mInflater.inflate(R.layout.popup_operation, null);
		mLayoutRoot = (ViewGroup) mContentView.findViewById(R.id.popup_operation_layout_root);
		mLayoutItems = (ViewGroup) mContentView.findViewById(R.id.popup_operation_layout_items);

		setContentView(mContentView);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setAnimationStyle(R.style.AnimationUp);
		ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
		setBackgroundDrawable(dw);
		// touch outside the popup window to dismiss.
		mContentView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		// cancel button listener
		mContentView.findViewById(R.id.popup_operation_tv_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		// show background with alpha animation
		ValueAnimator alphaAnim = ValueAnimator.ofInt(0, 255);
		alphaAnim.setDuration(800);
		alphaAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {

				// The animated value is a boxed Integer in 0..255, which is the range
				// Drawable.setAlpha expects.
				int alpha = (int) animation.getAnimatedValue();
				mLayoutRoot.getBackground().setAlpha(alpha);
				mLayoutRoot.invalidate();
			}
		});
		alphaAnim.start();

	}

	@Override
	public void dismiss() {
		// hide background immediately, then dismiss after a short delay
		mLayoutRoot.setBackgroundColor(Color.TRANSPARENT);
		// The delay is scheduled with RxJava, and the result is delivered on the main thread
		// because the window must be removed on the UI thread. Each call schedules its own
		// removal.
		Observable.just(0)
				.delay(50, TimeUnit.MILLISECONDS)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Action1<Integer>() {
					@Override
					public void call(Integer integer) {
						OperationPopup.super.dismiss();
					}
				});
	}

	/**
	 * Old rows are removed first, so repeated calls replace the list; null or empty items leave it
	 * empty.
	 */
	public OperationPopup setItems(String... items){
		mLayoutItems.removeAllViews();
		if(items == null || items.length ==0){
			return this;
		}
		for (int i = 0; i < items.length; i++) {
			String item = items[i];
			addItemView(item, i);
		}

		return this;
	}

	private void addItemView(String item, int position) {
		// add divide line view
		View lineItem = new View(mContentView.getContext());
		// The divider is 2 raw pixels high and is added before every row, including the first.
		lineItem.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 2));
		lineItem.setBackgroundResource(R.color.gray3);
		mLayoutItems.addView(lineItem);

		// add item view
		int padding = mContentView.getContext().getResources().getDimensionPixelSize(R.dimen.popup_item_padding);
		TextView tvItem = new TextView(mContentView.getContext());
		tvItem.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		tvItem.setGravity(Gravity.CENTER);
		tvItem.setPadding(padding, padding, padding, padding);
		tvItem.setTextColor(mContentView.getContext().getResources().getColor(R.color.global_default_text_color));
		// The size is in dip rather than sp, so the user's font scale does not change it.
		tvItem.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
		// The index is stored as a boxed Integer; onClick unboxes it. Only item rows use this
		// listener, so the tag is always set.
		tvItem.setTag(position);
		tvItem.setText(item);
		tvItem.setOnClickListener(this);
		mLayoutItems.addView(tvItem);
	}

	public OperationPopup setOnItemClickListener(OnItemClickListener l){
		mOnItemClickListener = l;
		return this;
	}

	@Override
	public void onClick(View v) {
		int position = (int) v.getTag();
		if(mOnItemClickListener != null){
			mOnItemClickListener.onItemClick(position);
		}
		// Dismisses even when no listener is set.
		dismiss();
	}

	public void show(View parent){
		super.showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}
}
