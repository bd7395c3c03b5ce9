/*
 * A Gallery that sets every ImageView registered through setViews back to full opacity when a
 * finger lifts, and that can be scrolled from code by slide().
 */
package com.galrinix.distribution.weight;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Gallery;
import android.widget.ImageView;

import java.util.List;

/**
 * 自定义控件
 */
public class MyGallery extends Gallery {
	/**
	 * @Description: 左滑操作
	 */
	public static final int LEFT = 0;
	/**
	 * @Description: 右滑操作
	 */
	public static final int RIGHT = 1;

	public MyGallery(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public MyGallery(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	private List<ImageView> views;

	public MyGallery(Context ctx) {
		super(ctx);
	}

	public void setViews(List<ImageView> views) {
		this.views = views;
	}

	/*
	 * 手指抬起时，将所有图片恢复为不透明
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The alpha is reset before the event goes to Gallery, and Gallery's own return value is
		// passed back.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			if (views != null && !views.isEmpty()) {
				for (ImageView iv : views) {
					iv.setAlpha(255);
				}
			}
		}
		return super.onTouchEvent(event);
	}

	// 滑动图片
	public void slide(int direction) {
		// Scrolls by calling onFling with null events and a velocity of 1200. RIGHT uses -1200,
		// while LEFT or any other value uses +1200.
		if (direction == RIGHT) {
			onFling(null, null, -1200, 0);
		} else {
			onFling(null, null, 1200, 0);
		}
	}
}
