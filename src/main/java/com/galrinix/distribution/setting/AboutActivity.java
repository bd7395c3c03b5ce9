package com.galrinix.distribution.setting;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrinix.distribution.R;
import com.galrinix.distribution.ui.BaseActivity;

/**
 * 关于
 */
public class AboutActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		final TextView versionView = (TextView) this.findViewById(R.id.about_version_text_view);
		titleBar.setLeftShow(true);
		titleBar.setCloseActivity(this);
		// onCreate runs on the UI thread, so runOnUiThread runs this Runnable at once, before
		// initView.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// 获取packagemanager的实例
				PackageManager packageManager = getPackageManager();
				PackageInfo packInfo;
				try {
					// Flag 0 asks for basic package info only. On failure only the stack trace is
					// printed, and the version text keeps its layout default.
					packInfo = packageManager
							.getPackageInfo(getPackageName(), 0);
					String version = packInfo.versionName;
					versionView.setText("当前版本:" + version);
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
			}
		});

		initView();
	}

	private void initView() {
		titleBar.setTitle("关于");
		titleBar.setLeftBtnListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				closeActivity();

			}
		});
		TextView view = (TextView) findViewById(R.id.port);
		final String str = "http://203.0.113.10:8190/aft_api/com/api/v1/";
		// Splitting on ":" gives three parts: the scheme, "//" plus the host, and the port plus
		// the path. Splitting the third part on "/" leaves the port alone in nStr[0].
		final String[] spStr = str.split(":");
		final String[] nStr = spStr[2].split("/");
		System.out.println(" spStr[1] == " + nStr[0]);
		ImageView about_logo_view = (ImageView) findViewById(R.id.about_logo_view);
		about_logo_view.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View arg0) {
				showToast("服务：" + spStr[0] + spStr[1] + ":" + nStr[0]);
				// Returning false leaves the long press unconsumed.
				return false;
			}
		});
	}
}
