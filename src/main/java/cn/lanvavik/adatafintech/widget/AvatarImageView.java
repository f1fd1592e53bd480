/*
 * Shows a rounded avatar image, oval with a 1-pixel gray border by default, and can paint a small
 * badge bitmap over its bottom-right corner. The badge drawable, its size, its right and bottom
 * margins and whether it shows at start come from XML attributes. The measure pass works out the
 * badge's bottom-right anchor point. The draw pass paints the normal image and then, when enabled,
 * scales the badge bitmap into a square ending at that point.
 */
package cn.lanvavik.adatafintech.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import cn.lanvavik.adatafintech.R;

import com.makeramen.roundedimageview.RoundedImageView;

public class AvatarImageView extends RoundedImageView {
	/**
	 * Badge image read from the attributes; when it is null the badge never draws, whatever
	 * setIsAuth is given.
	 */
	private Drawable mDrawable;
	private boolean isShowAuthIcon;
	private boolean isOval = true;
	private float borderWidth = 1f;
	private int borderColor = 0xFFAAAAAA;
	private float mIconSize;
	private float mMarginRight;
	private float mMarginBottom;
	private Paint paint;
	private RectF rectf;
	/**
	 * X and Y of the badge's bottom-right corner, set in onMeasure and used by onDraw.
	 */
	private int mDrawWidth;
	private int mDrawHeight;

	public AvatarImageView(Context context) {
		this(context, null);
	}

	public AvatarImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs);
	}


	private void init(AttributeSet attrs) {
		paint = new Paint();

		// Any exception is printed and swallowed, so any fields not yet read keep their defaults
		// and the view still works without a badge.
		try {
			setOval(isOval);
			setBorderWidth(borderWidth);
			setBorderColor(borderColor);
			TypedArray a;
			a = getContext().obtainStyledAttributes(attrs, R.styleable.AvatarImageView);
			mIconSize = a.getDimension(R.styleable.AvatarImageView_authIconSize, 0);
			mMarginRight = a.getDimension(R.styleable.AvatarImageView_authIconMarginRight, 0);
			mMarginBottom = a.getDimension(R.styleable.AvatarImageView_authIconMarginBottom, 0);
			isShowAuthIcon = a.getBoolean(R.styleable.AvatarImageView_showAuthIcon, false);
			mDrawable = a.getDrawable(R.styleable.AvatarImageView_authIcon);
			// With no badge drawable the show flag is forced off, even if the XML turned it on.
			if (mDrawable == null) {
				isShowAuthIcon = false;
			}
			a.recycle();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Toggles the badge and redraws; onDraw still requires a badge drawable.
	 */
	public void setIsAuth(boolean auth) {

		isShowAuthIcon = auth;
		if(!auth){
			isShowAuthIcon = false;
		}
		invalidate();
	}


	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// getDefaultSize with a minimum of 0 takes the full size offered for AT_MOST and EXACTLY
		// specs, so wrap_content fills the space, while UNSPECIFIED gives 0.
		setMeasuredDimension(getDefaultSize(0, widthMeasureSpec),
				getDefaultSize(0, heightMeasureSpec));

		// Example: width 100, paddingRight 4, marginRight 6.5 gives 100 - 4 - 6 = 90, because the
		// margin is truncated to an int.
		mDrawWidth = getMeasuredWidth() - this.getPaddingRight() - (int) mMarginRight;
		mDrawHeight = getMeasuredHeight() - this.getPaddingBottom() - (int) mMarginBottom;
	}

	@Override
	protected void onDraw(Canvas canvas) {

		super.onDraw(canvas);

		if(isShowAuthIcon && mDrawable != null){
			try {
				// The rectangle is built once and set on every badge draw from the latest measure
				// pass. Example: anchor 90,90 and size 20 gives 70,70 to 90,90.
				if (rectf == null) {
					rectf = new RectF();
				}
				rectf.set(mDrawWidth-mIconSize, mDrawHeight-mIconSize, mDrawWidth, mDrawHeight);

				// A drawable that is not a BitmapDrawable throws ClassCastException here; the
				// catch below skips the badge for that frame.
				Bitmap src = ((BitmapDrawable) mDrawable).getBitmap();
				canvas.drawBitmap(src, null, rectf, paint);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

}
