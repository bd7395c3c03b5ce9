/*
 * Lets the user change the password by entering the old one and the new one twice, and checks the
 * fields locally before calling UserApi. A successful reply on ModifyPwdHandler closes every
 * activity, opens the login screen with the stored login name passed in, and clears the saved
 * password. Every reply is shown as a toast.
 */
package com.galrinix.distribution.setting;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.galrinix.distribution.R;
import com.galrinix.distribution.api.UserApi;
import com.galrinix.distribution.application.AnftPassDistributionApplication;
import com.galrinix.distribution.db.UserDb;
import com.galrinix.distribution.ui.BaseActivity;
import com.galrinix.distribution.ui.LoginActivity;

public class ModifyPwdActivity extends BaseActivity implements View.OnClickListener {

	private EditText oldpasswork;
	private EditText newpasswork;
	private EditText newpasswork1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modifypwd);
		initView();
	}

	private void initView() {
		titleBar.setTitle("修改密码");
		titleBar.setLeftShow(true);
		titleBar.setCloseActivity(this);
		oldpasswork = (EditText) findViewById(R.id.oldpasswork);
		newpasswork = (EditText) findViewById(R.id.newpasswork);
		newpasswork1 = (EditText) findViewById(R.id.newpasswork1);
		Button sure = (Button) findViewById(R.id.sure);
		Button cancle = (Button) findViewById(R.id.cancel);
		sure.setOnClickListener(this);
		cancle.setOnClickListener(this);

	}

	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		int key = v.getId();
		switch (key) {
		case R.id.sure:
			String oldpass = oldpasswork.getText().toString();
			String newpass = newpasswork.getText().toString();
			String newpass1 = newpasswork1.getText().toString();
			// Each empty field gets its own toast, so several can appear in a row. These checks
			// only warn; the decision is made further down.
			if (TextUtils.isEmpty(oldpass)) {
				showToast("请输入原密码");
			}
			if (TextUtils.isEmpty(newpass)) {
				showToast("请输入新密码");
			}
			if (TextUtils.isEmpty(newpass1)) {
				showToast("请再输入新密码");
			}
			// If any field is empty, handling ends here and nothing is sent.
			if (TextUtils.isEmpty(newpass) || TextUtils.isEmpty(newpass1)
					|| TextUtils.isEmpty(oldpass)) {

			} else if (newpass.equals(newpass1)) {
				// The new password is passed before the old one, and the reply comes back on
				// ModifyPwdHandler.
				UserApi.getInstance(this).modifyPwd(newpass, oldpass, this,
						ModifyPwdHandler);
				showLoading(this, true);
			} else {
				showToast("两次输入密码不一致");
			}
			break;
		case R.id.cancel:
			this.closeActivity();
			break;
		default:
			break;
		}

	}

	private Handler ModifyPwdHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// what 1 means success. In both cases obj carries the message text and must be
			// non-null.
			if (msg.what == 1) {
				AnftPassDistributionApplication.getInstance()
						.finishAllActivity();
				Bundle data = new Bundle();
				// The login name is read before the saved password is cleared, so the login screen
				// receives it in the "loginName" extra.
				data.putString("loginName", UserDb.getLoginName(ModifyPwdActivity.this));
				jumpActivityWithoutFinish(LoginActivity.class, data);
				UserDb.clearLoginPasswork(ModifyPwdActivity.this);
			}
			showToast(msg.obj.toString());
			dissmissLoading();
		}
	};

}
