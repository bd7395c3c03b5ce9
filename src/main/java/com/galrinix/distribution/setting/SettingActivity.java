/*
 * Settings screen that routes each row to its action: change the password, check for updates
 * through UmengUpdateAgent, open Umeng feedback, show About, or exit to the login screen. The
 * isUpdown flag marks a check started by the update row, so the "already latest" dialog appears
 * only for that check. onDestroy detaches the update listener.
 */
package com.galrinix.distribution.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.galrinix.distribution.R;
import com.galrinix.distribution.application.AnftPassDistributionApplication;
import com.galrinix.distribution.ui.BaseActivity;
import com.galrinix.distribution.ui.LoginActivity;
import com.umeng.fb.FeedbackAgent;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

/**
 * 系统设置
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {
	private FeedbackAgent agent;
	private boolean isUpdown = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		agent = new FeedbackAgent(this);
		agent.sync();
		initView();
	}

	private void initView() {
		titleBar.setTitle("设置");
		titleBar.setLeftShow(true);
		// The title bar's left button sends its clicks to onClick, where they match R.id.btnLeft.
		titleBar.setLeftBtnListener(this);
		RelativeLayout ModifyPwd = (RelativeLayout) findViewById(R.id.ModifyPwd);
		ModifyPwd.setOnClickListener(this);
		Button exit = (Button) findViewById(R.id.exit);
		exit.setOnClickListener(this);
		RelativeLayout updown = (RelativeLayout) findViewById(R.id.updown);
		RelativeLayout about = (RelativeLayout) findViewById(R.id.about);
		RelativeLayout feedbook = (RelativeLayout) findViewById(R.id.feedbook);
		updown.setOnClickListener(this);
		about.setOnClickListener(this);
		feedbook.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int key = v.getId();
		switch (key) {
		// 退出系统
		case R.id.exit:
			// The application exits its activities first, and then the login screen is started.
			AnftPassDistributionApplication.getInstance().exitApp();
			jumpActivityWithoutFinish(LoginActivity.class,null);
			break;
		// 修改密码
		case R.id.ModifyPwd: 
			jumpActivityWithoutFinish(ModifyPwdActivity.class,null);
			break;
		// 版本升级
		case R.id.updown:
			// The listener is registered right after the check starts, and isUpdown records that
			// this check came from the button.
			UmengUpdateAgent.forceUpdate(this);
			UmengUpdateAgent.setUpdateListener(upListent);
			isUpdown = true;
			break;
		// 用户反馈
		case R.id.feedbook:
			agent.startFeedbackActivity();
			break;
		// 关于系统
		case R.id.about:
			jumpActivityWithoutFinish(AboutActivity.class,null);
			break;
		case R.id.btnLeft:
			this.closeActivity();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// The update listener is set statically on UmengUpdateAgent, so it is cleared here to keep
		// later results from reaching this screen after it is destroyed.
		UmengUpdateAgent.setUpdateListener(null);
		super.onDestroy();
	}

	private UmengUpdateListener upListent = new UmengUpdateListener() {

		@Override
		public void onUpdateReturned(int i, UpdateResponse arg1) {
			// A null response is reported as a network problem.
			if (arg1 == null) {
				showToast("请检查当前网路  ");
			} else {
				if (arg1.hasUpdate) {

				} else {
					// The flag is reset after the dialog, so a later result that was not started
					// from this row shows no dialog.
					if (isUpdown) {
						ShowDialog("当前已是最新版本", SettingActivity.this);
						isUpdown = false;
					} else {
						System.out.println("12345");
					}
				}
			}
		}
	};
}
