/*
 * A reusable title bar that inflates title_layout into itself and configures it from the myTitle
 * XML attributes: title text, whether the left and right image buttons show, and a background
 * resource. The constructors chain down to the three-argument one, which reads those attributes
 * into fields and then calls init() to apply them to the inflated views. After that, setters
 * change text, colors, backgrounds, images, visibility and click listeners at runtime. Most of
 * them ignore a zero id, a zero color, a null value or empty text, and keep the current value.
 */
package com.galrinix.distribution.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galrinix.distribution.R;

/**
 * 此自定义组件为应用组件化的一种简单尝试，该组件可配置，提高复用性。
 */
public class TitleBar extends RelativeLayout {

	private RelativeLayout rlParent;

	private ImageButton btnLeft;
	private ImageButton btnRight;
	private TextView tvTitle;

	/**
	 * Defaults to false when the attribute is absent, so the button starts hidden unless the XML
	 * turns it on. The same holds for the right button below.
	 */
	private boolean isShowLeftBtn;

	private boolean isShowRightBtn;

	private String title;

	/**
	 * Stays 0 when the attribute is missing, and init() treats 0 as "keep the layout's own
	 * background".
	 */
	private int bgResId;

	public TitleBar(Context context) {
		this(context, null);
	}

	public TitleBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TitleBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// The fields must be filled before init(), because init() reads them. The TypedArray is
		// recycled once its values are copied out.
		TypedArray typedArray = context.obtainStyledAttributes(attrs,
				R.styleable.myTitle);
		title = typedArray.getString(R.styleable.myTitle_title);
		isShowLeftBtn = typedArray.getBoolean(R.styleable.myTitle_isShowLeftBtn,
				false);
		isShowRightBtn = typedArray.getBoolean(
				R.styleable.myTitle_isShowRightBtn, false);
		bgResId = typedArray.getResourceId(R.styleable.myTitle_titileBg, 0);

		typedArray.recycle();
		init();
	}

	private void init() {
		// Passing this as the root attaches the layout's views as children, so the findViewById
		// calls below search inside this bar.
		View.inflate(getContext(), R.layout.title_layout, this);
		rlParent = (RelativeLayout) findViewById(R.id.rlParent);
		btnLeft = (ImageButton) findViewById(R.id.btnLeft);
		btnRight = (ImageButton) findViewById(R.id.btnRight);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		// Uses GONE rather than INVISIBLE, so a hidden button takes no room in the layout. The
		// runtime setLeftShow and setRightShow do the same.
		if (isShowLeftBtn)
			btnLeft.setVisibility(VISIBLE);
		else
			btnLeft.setVisibility(GONE);

		if (isShowRightBtn)
			btnRight.setVisibility(VISIBLE);
		else
			btnRight.setVisibility(GONE);
		if (!TextUtils.isEmpty(title))
			tvTitle.setText(title);
		if (bgResId > 0) {
			rlParent.setBackgroundResource(bgResId);
		}
	}

	/**
	 * @param resId
	 *            标题背景ID
	 */
	public void setTitleBg(int resId) {
		if (resId > 0) {
			Log.e("test", "bgResId 2 == " + resId);
			rlParent.setBackgroundResource(resId);
		}
	}

	/**
	 * @param d
	 *            标题背景
	 */
	public void setTitleBg(Drawable d) {
		if (d != null) {
			rlParent.setBackgroundDrawable(d);
		}
	}

	/**
	 * @param title
	 *            标题文字
	 */
	public void setTitle(String title) {
		if (!TextUtils.isEmpty(title))
			tvTitle.setText(title);
	}

	/**
	 * @param color
	 *            标题颜色值
	 */
	public void setTitleColor(int color) {
		// A value of 0 is skipped, so fully transparent black (0x00000000) cannot be set through
		// this overload.
		if (color != 0) {
			tvTitle.setTextColor(color);
		}
	}

	/**
	 * @param colors
	 *            标题颜色setTitleColor(getResources().getColorStateList(R.color.
	 *            title_color_one));
	 */
	public void setTitleColor(ColorStateList colors) {
		if (colors != null) {
			tvTitle.setTextColor(colors);
		}
	}

	/**
	 * @param resid
	 *            左边按钮背景设置 背景ID
	 */
	public void setLeftbg(int resid) {
		if (resid > 0)
			btnLeft.setBackgroundResource(resid);
	}

	/**
	 * @param d
	 *            左边按钮背景设置 背景 setLeftbg(getResources().getDrawable(R.drawable.
	 *            title_back_selector));
	 */
	public void setLeftbg(Drawable d) {
		if (d != null)
			btnLeft.setBackgroundDrawable(d);
	}

	/**
	 * @param resid
	 *            左边按钮图片设置id setLeftBtnpicture(R.drawable.back)
	 */
	public void setLeftBtnpicture(int resid) {
		if (resid > 0)
			btnLeft.setImageResource(resid);
	}

	/**
	 * @param d
	 *            左边按钮图片 drawable setLeftBtnpicture(drawable)
	 */
	public void setLeftBtnpicture(Drawable d) {
		if (d != null)
			btnLeft.setImageDrawable(d);
	}

	/**
	 * @param resid
	 *            右边按钮图片设置id setRightBtnpicture(R.drawable.back)
	 */
	public void setRightBtnpicture(int resid) {
		if (resid > 0)
			btnRight.setImageResource(resid);
	}

	/**
	 * @param d
	 *            右边按钮图片 drawable setRightBtnpicture(drawable)
	 */
	public void setRightBtnpicture(Drawable d) {
		if (d != null)
			btnRight.setImageDrawable(d);
	}

	/**
	 * @param resid
	 *            右边按钮背景id
	 */
	public void setRightbg(int resid) {
		if (resid > 0)
			btnRight.setBackgroundResource(resid);
	}

	/**
	 * @param d
	 *            右边按钮背景 setRightbg(getResources().getDrawable(R.drawable.
	 *            title_back_selector));
	 */
	public void setRightbg(Drawable d) {
		if (d != null)
			btnRight.setBackgroundDrawable(d);
	}

	/**
	 * @param listener
	 *            左边按钮监听事件
	 */
	public void setLeftBtnListener(OnClickListener listener) {
		if (listener != null) {
			btnLeft.setOnClickListener(listener);
		}
	}

	/**
	 * @param listener
	 *            右边按钮监听事件
	 */
	public void setRightBtnListener(OnClickListener listener) {
		if (listener != null) {
			btnRight.setOnClickListener(listener);
		}
	}

	/**
	 * @param activity
	 *            设置左边按钮关闭该activity
	 */
	public void setCloseActivity(final Activity activity) {
		// A view holds only one click listener. So this replaces any listener given to
		// setLeftBtnListener, and a later setLeftBtnListener call replaces this one. On click, the
		// activity finishes and then sets its exit animation.
		btnLeft.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				activity.finish();
				activity.overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			}
		});
	}

	/**
	 * @param isShow
	 *            左边按钮是否显示 ，显示true 不显示false
	 */
	public void setLeftShow(boolean isShow) {
		if (isShow)
			btnLeft.setVisibility(VISIBLE);
		else
			btnLeft.setVisibility(GONE);
	}

	/**
	 * @param isShow
	 *            右边按钮是否显示 ，显示true 不显示false
	 */
	public void setRightShow(boolean isShow) {
		if (isShow)
			btnRight.setVisibility(VISIBLE);
		else
			btnRight.setVisibility(GONE);
	}

	/**
	 * Unlike the other setters, a null listener is passed through here, which clears the title's
	 * long-click handler.
	 */
	public void setTitleLonglistent(OnLongClickListener listent) {
		if (tvTitle != null) {
			tvTitle.setOnLongClickListener(listent);
		}
	}

}
