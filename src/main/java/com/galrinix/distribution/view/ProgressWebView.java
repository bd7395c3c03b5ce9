/*
 * Draws a thin horizontal progress bar at the top of a WebView, driven by page-load progress from
 * its WebChromeClient and kept at the visible top as the page scrolls.
 */
package com.galrinix.distribution.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

/**
 * 顶部带加载进度条的 WebView
 */
@SuppressWarnings("deprecation")
public class ProgressWebView extends WebView {

	private ProgressBar progressbar;

	public ProgressWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		progressbar = new ProgressBar(context, null,
				android.R.attr.progressBarStyleHorizontal);
		// Three density-independent pixels rounded to pixels, e.g. density 2.0 gives 6.5, which
		// truncates to 6.
		int height = (int) (3 * getResources().getDisplayMetrics().density + 0.5f);
		// WebView's LayoutParams place the bar at x 0, y 0 in content coordinates.
		progressbar.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				height, 0, 0));
		progressbar.setMax(100);
		addView(progressbar);
		setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// Progress of 100 or more hides the bar; any lower value shows it again, so the
				// next page load brings it back.
				if (newProgress >= 100) {
					progressbar.setVisibility(GONE);
				} else {
					if (progressbar.getVisibility() == GONE) {
						progressbar.setVisibility(VISIBLE);
					}
					progressbar.setProgress(newProgress);
				}
				super.onProgressChanged(view, newProgress);
			}
		});
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		// 进度条随页面滚动保持在顶部
		LayoutParams lp = (LayoutParams) progressbar.getLayoutParams();
		// Moving the bar to the scroll offset keeps it at the visible top instead of scrolling
		// away with the content.
		lp.x = l;
		lp.y = t;
		progressbar.setLayoutParams(lp);
		super.onScrollChanged(l, t, oldl, oldt);
	}
}
