/*
 * Splash screen: a background thread waits three seconds, then messages a handler on the main
 * thread, which opens LoginActivity and finishes the splash.
 */
package com.galrinix.distribution.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;

import com.galrinix.distribution.R;
import com.galrinix.distribution.db.UserDb;

public class StartPageActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_startpage);
		initView();
	}

	private void initView() {
		new Thread(new MyThread()).start();// 启动新线程
	}

	// 新建一个handler，延时结束后跳转
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			// Skips navigation if the splash was closed during the delay, so login does not open
			// unexpectedly.
			if (!isFinishing()) {
				checkisfirst();
			}
			super.handleMessage(msg);
		}
	};

	private void checkisfirst() {
		UserDb.getIsFirst(this);

		// 跳转到登录页面
		Intent itn = new Intent();
		itn.setClass(getApplicationContext(), LoginActivity.class);
		startActivity(itn);
		StartPageActivity.this.finish();
		overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}

	class MyThread implements Runnable {

		@Override
		public void run() {
			try {
				// Splash duration; the message is sent only if the sleep completes without
				// interruption.
				Thread.sleep(3000);
				Message message = new Message();
				message.what = 1;
				handler.sendMessage(message);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

	}
}
