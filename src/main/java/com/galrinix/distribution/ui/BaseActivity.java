/*
 * Common base for screens. It removes the window title, installs a layout holding a TitleBar and a
 * container, and reroutes setContentView so each subclass's layout is inflated into that
 * container. It reads the customer id from UserDb at creation. It also offers one shared loading
 * dialog, plus helpers for toasts, animated navigation and alerts.
 */
package com.galrinix.distribution.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.galrinix.distribution.R;
import com.galrinix.distribution.db.UserDb;
import com.galrinix.distribution.view.TitleBar;

/**
 * 界面基类：标题栏在上，各界面自己的布局放入container
 */
public class BaseActivity extends Activity {

	protected TitleBar titleBar;
	protected String customerId;

	private Dialog loading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is set, so this call comes before
		// super.setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		// Calling super bypasses the override below, which would look for a container that does
		// not exist yet.
		super.setContentView(R.layout.activity_baseactivity);
		titleBar = (TitleBar) findViewById(R.id.titleBar);
		customerId = UserDb.getCustomerId(this);
	}

	@Override
	public void setContentView(int layoutResID) {
		// Subclasses must call super.onCreate first; before that, the container is not in the view
		// tree and findViewById returns null.
		ViewGroup container = (ViewGroup) findViewById(R.id.container);
		View.inflate(this, layoutResID, container);
	}

	protected void showLoading(Activity activity, boolean isCancelable) {
		// The dialog is built only once and later calls reuse it, so the cancelable flag and
		// message of the first call stay in force until dissmissLoading clears it.
		if (loading == null) {
			loading = new Dialog(activity, R.style.CustomDialog);
			loading.setContentView(R.layout.loading);
			loading.setCancelable(isCancelable);
		}
		if (!isFinishing() && !activity.isFinishing()) {
			loading.show();
		}
	}

	public void showLoading(Activity activity, String message) {
		if (loading == null) {
			loading = new Dialog(activity, R.style.CustomDialog);
			View v = View.inflate(getApplicationContext(), R.layout.loading,
					null);
			if (!TextUtils.isEmpty(message)) {
				TextView contentView = (TextView) v.findViewById(R.id.prompt);
				contentView.setText(message);
			}
			loading.setContentView(v);
			loading.setCancelable(true);
		}
		if (!isFinishing() && !activity.isFinishing()) {
			loading.show();
		}
	}

	public void dissmissLoading() {
		if (loading != null && loading.isShowing()) {
			try {
				loading.dismiss();
				// Clearing the field lets the next showLoading build a fresh dialog with new
				// settings.
				loading = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	protected void showToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	protected void jumpActivityWithoutFinish(Class<?> cls, Bundle args) {
		if (null != cls) {
			Intent intent = new Intent(getApplicationContext(), cls);
			if (args != null) {
				intent.putExtras(args);
			}
			startActivity(intent);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
		}
	}

	protected void closeActivity() {
		finish();
		overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
	}

	protected void ShowDialog(String message, Context context) {
		new AlertDialog.Builder(context).setTitle("提示").setMessage(message)
				.setPositiveButton("确定", null).show();
	}
}
