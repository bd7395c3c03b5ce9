/*
 * Screen that shows a page in a ProgressWebView inside the base title-bar layout, with JavaScript
 * on and a left title button that closes it. The address comes from the launching Intent's "url"
 * extra.
 */
package com.galrinix.distribution.merchant;

import android.os.Bundle;
import android.webkit.WebViewClient;

import com.galrinix.distribution.R;
import com.galrinix.distribution.ui.BaseActivity;
import com.galrinix.distribution.view.ProgressWebView;

/**
 * 商家网址浏览
 */
public class WebAccessActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webaccess);
		titleBar.setLeftShow(true);
		titleBar.setCloseActivity(this);
		ProgressWebView web = (ProgressWebView) findViewById(R.id.web);
		web.getSettings().setJavaScriptEnabled(true);
		// With a plain WebViewClient set, links open inside this WebView rather than being handed
		// to another app.
		web.setWebViewClient(new WebViewClient());
		// Precondition: the Intent must carry extras, or getExtras returns null and this line
		// throws.
		web.loadUrl(getIntent().getExtras().getString("url"));
	}
}
