/*
 * Runs the login screen. It pre-fills the form from stored credentials, or from a "loginName"
 * extra, and checks that both fields are filled and that a network is available. It then sends the
 * login request through UserApi and shows a loading dialog. LoginHandler receives the result on
 * the main thread. On success it stores the session fields, saves or clears the remembered
 * credentials, and moves to MainActivity. On any result it closes the dialog. The three
 * showLoading overloads share the single loading field: a dialog is built only while the field is
 * null and is reused until dissmissLoading clears it.
 */
package com.galrinix.distribution.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.galrinix.distribution.R;
import com.galrinix.distribution.api.UserApi;
import com.galrinix.distribution.been.UserBeen;
import com.galrinix.distribution.db.UserDb;
import com.umeng.update.UmengUpdateAgent;
import com.yt.http.Header;
import com.yt.network.ChkNetWork;

public class LoginActivity extends Activity implements OnClickListener {
	private EditText etUserName, etUserWord;
	private CheckBox cbRemember;

	private Dialog loading;
	/**
	 * Alias of this, used by the anonymous handler to pass the activity to UserDb.
	 */
	private Activity context = this;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The platform requires this call before setContentView adds content; calling it
		// afterwards throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		initView();
	}

	private void initView() {
		// Update check allowed on any network type and run each time this screen is created.
		UmengUpdateAgent.setUpdateOnlyWifi(false);
		UmengUpdateAgent.update(this);
		etUserName = (EditText) findViewById(R.id.etUserName);
		etUserWord = (EditText) findViewById(R.id.etUserWord);
		Button btnLogin = (Button) findViewById(R.id.btnLogin);
		TextView forget = (TextView) findViewById(R.id.forget);
		forget.setVisibility(View.GONE);
		cbRemember = (CheckBox) findViewById(R.id.cbRemember);
		btnLogin.setOnClickListener(this);
		forget.setOnClickListener(this);

		Bundle bundle = getIntent().getExtras();
		// Stored login name is set first, so a "loginName" extra, when present, overrides it.
		etUserName.setText(UserDb.getLoginName(context));
		if (bundle != null && bundle.containsKey("loginName")) {
			etUserName.setText(bundle.getString("loginName"));
		}
		etUserWord.setText(UserDb.getLoginPasswork(context));

		// Any stored password means it was remembered last time, so the box starts checked; only a
		// successful login reads the box.
		if (!TextUtils.isEmpty(UserDb.getLoginPasswork(context))) {
			cbRemember.setChecked(true);
		}
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.btnLogin:
			String userCode = etUserName.getText().toString();
			String password = etUserWord.getText().toString();

			// Only one error shows at a time: with both fields empty, only the account error
			// appears, and the password is checked once the account is filled.
			if (TextUtils.isEmpty(userCode)) {
				etUserName.requestFocus();
				etUserName.setError(Html
						.fromHtml("<font color=\"black\">请输入账号</font>"));
			} else {
				etUserName.setError(null);
				if (TextUtils.isEmpty(password)) {
					etUserWord.requestFocus();
					etUserWord.setError(Html
							.fromHtml("<font color=\"black\">请输入密码</font>"));
				}
			}
			// Re-tested here because the branch above only flags errors and never stops the
			// request on its own.
			if (!TextUtils.isEmpty(userCode) && !TextUtils.isEmpty(password)) {
				if (ChkNetWork.isConnected(this)) {
					UserApi.getInstance(this).Login(userCode, password,
							LoginHandler);
					// Dialog is shown after the request is dispatched; LoginHandler dismisses it
					// on every outcome.
					showLoading(this, "正在登陆");
				} else {
					showToast("当前无网络可用");
				}
			}

			break;

		}
	}

	/**
	 * Bound to the main looper, so handleMessage runs on the UI thread whichever thread UserApi
	 * posts from.
	 */
	private Handler LoginHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Result code 1 carries a UserBeen in obj; its verify code goes to both the shared
			// Header instance and storage.
			case 1:
				UserBeen been = (UserBeen) msg.obj;
				Header.getIntance().setVerifyCode(been.getVerifyCode());
				UserDb.saveVerifyCode(context, been.getVerifyCode());
				UserDb.saveCustomerId(context, been.getCustomerId());
				UserDb.saveUserId(context, been.getUserid());
				UserDb.saveUserName(context, been.getUserName());

				// Fields are read when the response arrives, so edits made while the dialog was up
				// are what get remembered.
				String userCode = etUserName.getText().toString();
				String password = etUserWord.getText().toString();
				if (cbRemember.isChecked()) {
					UserDb.saveLoginName(context, userCode);
					UserDb.saveLoginPasswork(context, password);
				} else {
					// Empty strings make the next launch show blank fields with the box unchecked,
					// since isEmpty("") is true.
					UserDb.saveLoginName(context, "");
					UserDb.saveLoginPasswork(context, "");
				}

				// jumpActivity finishes this activity; the dismiss below still runs afterwards.
				jumpActivity(MainActivity.class, null);
				break;
			case -20003:
				// For this code, obj's text is shown to the user as-is.
				showToast(msg.obj.toString());
				break;
			default:
				showToast("登陆失败，请重新登陆");
				break;
			}
			dissmissLoading();
		}
	};

	private void showToast(String text) {
		Toast.makeText(this, text, 500).show();
	}

	@SuppressLint("NewApi")
	private void jumpActivity(Class<?> cls, Bundle args) {
		if (null != cls) {
			Intent intent = new Intent(getApplicationContext(), cls);
			if (args != null) {
				intent.putExtras(args);
			}
			startActivity(intent);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			finish();
		}
	}

	/**
	 * Cancelable and message apply only when the dialog is first built. For example,
	 * showLoading(a, "A") then showLoading(a, "B") before a dismiss still shows "A".
	 */
	protected void showLoading(Activity activity, boolean isCancelable) {
		if (loading == null) {
			loading = new Dialog(activity, R.style.CustomDialog);
			loading.setContentView(R.layout.loading);
			loading.setCancelable(isCancelable);
		}
		// Skips showing when either activity is finishing, because a dialog cannot be attached to
		// a closing window.
		if (!isFinishing() && !activity.isFinishing()) {
			loading.show();
		}
	}

	public void showLoading(Activity activity, String message) {
		if (loading == null) {
			loading = new Dialog(activity, R.style.CustomDialog);
			View v = View.inflate(getApplicationContext(), R.layout.loading,
					null);
			// With an empty message, the layout's own prompt text stays.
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

	protected void showLoading(Activity activity, String message,
			boolean cancelable) {
		if (loading == null) {
			loading = new Dialog(activity, R.style.CustomDialog);
			View v = View.inflate(getApplicationContext(), R.layout.loading,
					null);
			if (!TextUtils.isEmpty(message)) {
				TextView contentView = (TextView) v.findViewById(R.id.prompt);
				contentView.setText(message);
			}
			loading.setContentView(v);
			loading.setCancelable(cancelable);
		}
		if (!isFinishing() && !activity.isFinishing()) {
			loading.show();
		}
	}

	/**
	 * The field is cleared only after a successful dismiss of a showing dialog. A built but hidden
	 * dialog is kept and reused by the next showLoading.
	 */
	public void dissmissLoading() {
		if (loading != null && loading.isShowing()) {
			try {
				loading.dismiss();
				loading = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
