/*
 * Vertical container that adds a pull-down header above its content and a pull-up footer after it,
 * around one ScrollView or AdapterView child. Both effects come from one value, the header's
 * topMargin: it rests at minus the header height, rises toward 0 to reveal the header, and drops
 * below its resting value to push content up and reveal the footer. Touch handling decides when a
 * drag belongs to this view, scales it into the margin, and on release starts refreshing or
 * springs back. Callers must end each refresh with onHeaderRefreshComplete or
 * onFooterRefreshComplete.
 */
package com.galrinix.distribution.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.galrinix.distribution.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 下拉刷新、上拉加载更多的容器：包住一个 ScrollView 或 AdapterView(ListView)
 */
public class PullToRefreshView extends LinearLayout {
	/**
	 * Header and footer states; REFRESHING blocks further pulls until the matching complete method
	 * resets it.
	 */
	private static final int PULL_TO_REFRESH = 2;
	private static final int RELEASE_TO_REFRESH = 3;
	private static final int REFRESHING = 4;
	/**
	 * Direction of the current drag, chosen in isRefreshViewScroll and read when moving and
	 * releasing.
	 */
	private static final int PULL_UP_STATE = 0;
	private static final int PULL_DOWN_STATE = 1;

	private int mLastMotionY;
	private boolean mPulling;
	private int mTouchSlop;
	private View mHeaderView, mFooterView;
	private AdapterView<?> mAdapterView;
	private ScrollView mScrollView;
	private int mHeaderViewHeight, mFooterViewHeight;
	private ImageView mHeaderImageView, mFooterImageView;
	private TextView mHeaderTextView, mFooterTextView, mHeaderUpdateTextView;
	private ProgressBar mHeaderProgressBar, mFooterProgressBar;
	private int mHeaderState = PULL_TO_REFRESH;
	private int mFooterState = PULL_TO_REFRESH;
	private int mPullState;
	private RotateAnimation mFlipAnimation, mReverseFlipAnimation;
	private OnHeaderRefreshListener mOnHeaderRefreshListener;
	private OnFooterRefreshListener mOnFooterRefreshListener;

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(LinearLayout.VERTICAL);
		// Minimum movement before a drag counts as a pull, so taps and small jitters go to the
		// children.
		mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
		mFlipAnimation = rotate(0, -180);
		mReverseFlipAnimation = rotate(-180, 0);
		// 头部放在最上面，用负的 topMargin 藏起来
		mHeaderView = LayoutInflater.from(getContext()).inflate(
				R.layout.refresh_header, this, false);
		mHeaderImageView = (ImageView) mHeaderView
				.findViewById(R.id.pull_to_refresh_image);
		mHeaderTextView = (TextView) mHeaderView
				.findViewById(R.id.pull_to_refresh_text);
		mHeaderUpdateTextView = (TextView) mHeaderView
				.findViewById(R.id.pull_to_refresh_updated_at);
		mHeaderProgressBar = (ProgressBar) mHeaderView
				.findViewById(R.id.pull_to_refresh_progress);
		mHeaderViewHeight = measureHeight(mHeaderView);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
				mHeaderViewHeight);
		// A negative margin equal to its height places the header just above the visible area.
		params.topMargin = -mHeaderViewHeight;
		addView(mHeaderView, params);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// 底部放在内容之后
		mFooterView = LayoutInflater.from(getContext()).inflate(
				R.layout.refresh_footer, this, false);
		mFooterImageView = (ImageView) mFooterView
				.findViewById(R.id.pull_to_load_image);
		mFooterTextView = (TextView) mFooterView
				.findViewById(R.id.pull_to_load_text);
		mFooterProgressBar = (ProgressBar) mFooterView
				.findViewById(R.id.pull_to_load_progress);
		// The footer is added here, after the inflated children, so it sits below the content.
		mFooterViewHeight = measureHeight(mFooterView);
		addView(mFooterView, new LayoutParams(LayoutParams.MATCH_PARENT,
				mFooterViewHeight));
		// Finds the content child; if several match, the last AdapterView or ScrollView wins.
		for (int i = 0; i < getChildCount(); i++) {
			View view = getChildAt(i);
			if (view instanceof AdapterView<?>) {
				mAdapterView = (AdapterView<?>) view;
			} else if (view instanceof ScrollView) {
				mScrollView = (ScrollView) view;
			}
		}
	}

	private static RotateAnimation rotate(float from, float to) {
		RotateAnimation animation = new RotateAnimation(from, to,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		animation.setInterpolator(new LinearInterpolator());
		animation.setDuration(250);
		// FillAfter keeps the arrow in its rotated position after the 250 ms turn.
		animation.setFillAfter(true);
		return animation;
	}

	private int measureHeight(View child) {
		// Unspecified specs give the natural height before any layout pass has run.
		child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		return child.getMeasuredHeight();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		// Raw screen coordinates, so moving the header, which shifts this view's content, does not
		// distort the measured delta.
		int y = (int) e.getRawY();
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionY = y;
			mPulling = false;
			break;
		case MotionEvent.ACTION_MOVE:
			int deltaY = y - mLastMotionY;
			// The gesture is taken from the child only once it passes the slop and the content
			// sits at the edge in the drag's direction.
			mPulling = Math.abs(deltaY) > mTouchSlop && isRefreshViewScroll(deltaY);
			break;
		}
		return mPulling;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int y = (int) event.getRawY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// 没有子控件接收按下事件时，后续事件直接到这里
			mLastMotionY = y;
			mPulling = false;
			break;
		case MotionEvent.ACTION_MOVE:
			int deltaY = y - mLastMotionY;
			// The first moves past the slop only decide whether to pull; the margin starts
			// changing on the following move.
			if (!mPulling) {
				mPulling = Math.abs(deltaY) > mTouchSlop && isRefreshViewScroll(deltaY);
				break;
			}
			if (mPullState == PULL_DOWN_STATE) {
				headerPrepareToRefresh(deltaY);
			} else if (mPullState == PULL_UP_STATE) {
				footerPrepareToRefresh(deltaY);
			}
			// The delta is per move, so the reference point advances after each applied step.
			mLastMotionY = y;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (!mPulling) {
				break;
			}
			mPulling = false;
			int topMargin = getHeaderTopMargin();
			if (mPullState == PULL_DOWN_STATE) {
				// A margin of 0 or more means the header was fully revealed; anything less springs
				// back to hidden.
				if (topMargin >= 0) {
					headerRefreshing();
				} else {
					setHeaderTopMargin(-mHeaderViewHeight);
				}
			} else if (mPullState == PULL_UP_STATE) {
				// For a pull-up, e.g. header 60 and footer 50, the margin must reach -110 to load
				// more; otherwise it returns to -60.
				if (Math.abs(topMargin) >= mHeaderViewHeight + mFooterViewHeight) {
					footerRefreshing();
				} else {
					setHeaderTopMargin(-mHeaderViewHeight);
				}
			}
			break;
		}
		return true;
	}

	// 内容在顶部且向下拉，或在底部且向上拉时，由本控件处理滑动
	private boolean isRefreshViewScroll(int deltaY) {
		// No new pull starts while either end is refreshing.
		if (mHeaderState == REFRESHING || mFooterState == REFRESHING) {
			return false;
		}
		if (mAdapterView != null) {
			View child = mAdapterView.getChildAt(0);
			if (deltaY > 0) {
				// An empty list, or a first row at the top padding, counts as scrolled to the top.
				if (child == null || (mAdapterView.getFirstVisiblePosition() == 0
						&& child.getTop() >= mAdapterView.getPaddingTop())) {
					mPullState = PULL_DOWN_STATE;
					return true;
				}
			} else if (deltaY < 0) {
				// Likewise an empty list, or a last row fully visible, counts as scrolled to the
				// bottom.
				View last = mAdapterView.getChildAt(mAdapterView.getChildCount() - 1);
				if (last == null || (mAdapterView.getLastVisiblePosition() == mAdapterView
						.getCount() - 1 && last.getBottom() <= mAdapterView.getHeight())) {
					mPullState = PULL_UP_STATE;
					return true;
				}
			}
		}
		if (mScrollView != null) {
			View child = mScrollView.getChildAt(0);
			// The ScrollView is at the bottom when its content height fits within its height plus
			// scroll offset.
			if (deltaY > 0 && mScrollView.getScrollY() == 0) {
				mPullState = PULL_DOWN_STATE;
				return true;
			} else if (deltaY < 0 && (child == null || child.getMeasuredHeight()
					<= mScrollView.getHeight() + mScrollView.getScrollY())) {
				mPullState = PULL_UP_STATE;
				return true;
			}
		}
		return false;
	}

	private void headerPrepareToRefresh(int deltaY) {
		int newTopMargin = changingHeaderViewTopMargin(deltaY);
		// The label and arrow flip only when crossing 0, not on every move past it.
		if (newTopMargin >= 0 && mHeaderState != RELEASE_TO_REFRESH) {
			mHeaderTextView.setText(R.string.pull_to_refresh_release_label);
			mHeaderImageView.clearAnimation();
			mHeaderImageView.startAnimation(mFlipAnimation);
			mHeaderState = RELEASE_TO_REFRESH;
		} else if (newTopMargin < 0 && mHeaderState == RELEASE_TO_REFRESH) {
			mHeaderTextView.setText(R.string.pull_to_refresh_pull_label);
			mHeaderImageView.clearAnimation();
			mHeaderImageView.startAnimation(mReverseFlipAnimation);
			mHeaderState = PULL_TO_REFRESH;
		}
	}

	private void footerPrepareToRefresh(int deltaY) {
		int newTopMargin = changingHeaderViewTopMargin(deltaY);
		// Over means the footer is fully revealed, using the same threshold as the release check.
		boolean over = Math.abs(newTopMargin) >= mHeaderViewHeight + mFooterViewHeight;
		if (over && mFooterState != RELEASE_TO_REFRESH) {
			mFooterTextView.setText(R.string.pull_to_refresh_footer_release_label);
			mFooterImageView.clearAnimation();
			mFooterImageView.startAnimation(mFlipAnimation);
			mFooterState = RELEASE_TO_REFRESH;
		} else if (!over && mFooterState == RELEASE_TO_REFRESH) {
			mFooterTextView.setText(R.string.pull_to_refresh_footer_pull_label);
			mFooterImageView.clearAnimation();
			mFooterImageView.startAnimation(mReverseFlipAnimation);
			mFooterState = PULL_TO_REFRESH;
		}
	}

	// 按手指移动距离(阻尼 0.3)改变头部的 topMargin，返回新的值
	private int changingHeaderViewTopMargin(int deltaY) {
		LayoutParams params = (LayoutParams) mHeaderView.getLayoutParams();
		// Movement is damped to 30 percent: a 100 px drag moves the margin by 30 px.
		int topMargin = params.topMargin + (int) (deltaY * 0.3f);
		if (mPullState == PULL_DOWN_STATE) {
			// Clamping keeps a pull-down from hiding the header further, and a pull-up from
			// revealing it.
			topMargin = Math.max(topMargin, -mHeaderViewHeight);
		} else if (mPullState == PULL_UP_STATE) {
			topMargin = Math.min(topMargin, -mHeaderViewHeight);
		}
		setHeaderTopMargin(topMargin);
		return topMargin;
	}

	private void headerRefreshing() {
		mHeaderState = REFRESHING;
		// Margin 0 holds the header fully visible while the listener works.
		setHeaderTopMargin(0);
		mHeaderImageView.clearAnimation();
		mHeaderImageView.setVisibility(View.GONE);
		mHeaderProgressBar.setVisibility(View.VISIBLE);
		mHeaderTextView.setText(R.string.pull_to_refresh_refreshing_label);
		if (mOnHeaderRefreshListener != null) {
			mOnHeaderRefreshListener.onHeaderRefresh(this);
		}
	}

	private void footerRefreshing() {
		mFooterState = REFRESHING;
		// Holds the content pushed up by exactly the footer height so the footer stays visible
		// during loading.
		setHeaderTopMargin(-(mHeaderViewHeight + mFooterViewHeight));
		mFooterImageView.clearAnimation();
		mFooterImageView.setVisibility(View.GONE);
		mFooterProgressBar.setVisibility(View.VISIBLE);
		mFooterTextView.setText(R.string.pull_to_refresh_footer_refreshing_label);
		// 底部隐藏(已全部加载)时也通知，由调用方提示
		if (mOnFooterRefreshListener != null) {
			mOnFooterRefreshListener.onFooterRefresh(this);
		}
	}

	private void setHeaderTopMargin(int topMargin) {
		LayoutParams params = (LayoutParams) mHeaderView.getLayoutParams();
		params.topMargin = topMargin;
		mHeaderView.setLayoutParams(params);
	}

	private int getHeaderTopMargin() {
		return ((LayoutParams) mHeaderView.getLayoutParams()).topMargin;
	}

	// 下拉刷新完成
	public void onHeaderRefreshComplete() {
		// The update time is shown only after an actual refresh, not when this is called while
		// idle.
		if (mHeaderState == REFRESHING) {
			mHeaderUpdateTextView.setText("更新于："
					+ new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(new Date()));
			mHeaderUpdateTextView.setVisibility(View.VISIBLE);
		}
		setHeaderTopMargin(-mHeaderViewHeight);
		mHeaderImageView.clearAnimation();
		mHeaderImageView.setVisibility(View.VISIBLE);
		mHeaderProgressBar.setVisibility(View.GONE);
		mHeaderTextView.setText(R.string.pull_to_refresh_pull_label);
		mHeaderState = PULL_TO_REFRESH;
	}

	// 上拉加载完成
	public void onFooterRefreshComplete() {
		// Resetting the shared margin to minus the header height also hides the footer.
		setHeaderTopMargin(-mHeaderViewHeight);
		mFooterImageView.clearAnimation();
		mFooterImageView.setVisibility(View.VISIBLE);
		mFooterProgressBar.setVisibility(View.GONE);
		mFooterTextView.setText(R.string.pull_to_refresh_footer_pull_label);
		mFooterState = PULL_TO_REFRESH;
	}

	// 是否还有更多：false 隐藏底部(已全部加载)，true 显示
	public void setFooterVisible(boolean more) {
		// Only visibility changes; a pull-up past the threshold still starts footer refreshing.
		mFooterView.setVisibility(more ? View.VISIBLE : View.GONE);
	}

	// 底部的可见性，View.GONE(8) 表示已全部加载
	public int getFooterVisibility() {
		return mFooterView.getVisibility();
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
		mOnHeaderRefreshListener = listener;
	}

	public void setOnFooterRefreshListener(OnFooterRefreshListener listener) {
		mOnFooterRefreshListener = listener;
	}

	public interface OnHeaderRefreshListener {
		void onHeaderRefresh(PullToRefreshView view);
	}

	public interface OnFooterRefreshListener {
		void onFooterRefresh(PullToRefreshView view);
	}
}
