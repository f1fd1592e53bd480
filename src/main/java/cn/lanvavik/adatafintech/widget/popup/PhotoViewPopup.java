/*
 * A full-screen popup with a transparent background that shows one PhotoView image, loaded from a
 * URL with Picasso, with gestures turned on by enable(). Callers build it with an anchor view,
 * call loadImage, then call show. show starts a 200 ms grow-and-fade-in before adding the window.
 * Any dismiss, including a tap on the image, first plays a 250 ms shrink-and-fade-out and removes
 * the window only when it ends.
 */
package cn.lanvavik.adatafintech.widget.popup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.PopupWindow;

import cn.lanvavik.adatafintech.R;

import com.bm.library.PhotoView;
import com.squareup.picasso.Picasso;

public class PhotoViewPopup extends PopupWindow{
	private LayoutInflater mInflater;
	private View mContentView;
	private PhotoView mPhotoView;
	private View mTarget;

	/**
	 * The target supplies the Context for inflation and the anchor passed to showAtLocation.
	 */
	public PhotoViewPopup(View target) {
		super();
		mTarget = target;

		mInflater = (LayoutInflater) target.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mContentView = mInflater.inflate(R.layout.popup_photoview, null);
		mPhotoView = (PhotoView) mContentView.findViewById(R.id.popup_photoview_iv_preview);

		setContentView(mContentView);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		setFocusable(true);
		ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
		setBackgroundDrawable(dw);

		initView();
	}

	private void initView() {
		mPhotoView.enable();
		mPhotoView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	public PhotoViewPopup loadImage(String url){
		// Picasso loads the image asynchronously, so the popup can appear before the image
		// arrives.
		Picasso.with(mPhotoView.getContext()).load(url).into(mPhotoView);
		return this;
	}

	public void show(){
		animIn();
		super.showAtLocation(mTarget, Gravity.CENTER, 0, 0);
	}

	@Override
	public void dismiss() {
		// The real dismiss waits for the fade-out; it is called from the alpha animation's end
		// listener.
		animOut(new Runnable() {
			@Override
			public void run() {
				PhotoViewPopup.super.dismiss();
			}
		});

	}

	private void animIn() {
		// The image grows from half size to full size around its own centre, with 0.5 pivots
		// relative to itself.
		ScaleAnimation scaleAnim = new ScaleAnimation(0.5f, 1.0f, 0.5f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		final int duration = 200;
		scaleAnim.setDuration(duration);

		AlphaAnimation alphaAnim = new AlphaAnimation(0.3f, 1.0f);
		alphaAnim.setDuration(duration);

		// Only the alpha animation has a listener because both animations share one duration.
		alphaAnim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {

				mPhotoView.clearAnimation();
				mContentView.clearAnimation();
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});
		// Any animation still attached to either view is cleared before the new pair starts.
		mPhotoView.clearAnimation();
		mContentView.clearAnimation();
		mPhotoView.startAnimation(scaleAnim);
		mContentView.startAnimation(alphaAnim);
	}

	private void animOut(final Runnable callback){
		// The image shrinks to 20% around its centre while the whole content fades to 30% opacity.
		ScaleAnimation scaleAnim = new ScaleAnimation(1.0f, 0.2f, 1.0f, 0.2f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		final int duration = 250;
		scaleAnim.setDuration(duration);

		AlphaAnimation alphaAnim = new AlphaAnimation(1.0f, 0.3f);
		alphaAnim.setDuration(duration);

		alphaAnim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {

				mPhotoView.clearAnimation();
				mContentView.clearAnimation();
				// Both views are cleared first, so they are back to their normal state when the
				// window is removed.
				callback.run();
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});

		mPhotoView.clearAnimation();
		mContentView.clearAnimation();
		mPhotoView.startAnimation(scaleAnim);
		mContentView.startAnimation(alphaAnim);


	}
}
