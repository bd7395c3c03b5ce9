/*
 * Exercises the login screen against the local server that Host starts before each test, along
 * with Host.newProcess. A successful login shows a loading dialog, finishes the activity, starts
 * MainActivity and stores the user's ids, names and verify code in UserDb. The remember checkbox
 * decides whether the login name and password stay stored. Empty fields, a missing network and a
 * wrong password each stop before any new screen is started.
 */
package com.galrinix.distribution.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.galrinix.distribution.Host;
import com.galrinix.distribution.R;
import com.galrinix.distribution.db.UserDb;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	private LoginActivity login;

	@Before
	public void setUp() throws Exception {
		Host.startServer();
		Host.newProcess();
	}

	/**
	 * Kept apart from setUp so a test can seed UserDb before the activity reads it.
	 */
	private void start() {
		login = Robolectric.setupActivity(LoginActivity.class);
	}

	private void type(int id, String text) {
		((EditText) login.findViewById(id)).setText(text);
	}

	private void clickLogin() {
		login.findViewById(R.id.btnLogin).performClick();
	}

	@Test
	public void rightPasswordStoresUserRemembersAndOpensMain() throws Exception {
		start();
		((CheckBox) login.findViewById(R.id.cbRemember)).setChecked(true);
		type(R.id.etUserName, "zhangsan");
		type(R.id.etUserWord, "123456");
		clickLogin();
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading.isShowing());
		assertEquals("正在登陆", ((TextView) loading.findViewById(R.id.prompt)).getText().toString());
		// Login finishes asynchronously; the loading dialog is already closed by the time the
		// activity is finishing.
		Host.idleUntil(() -> login.isFinishing());
		assertFalse(loading.isShowing());
		assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		assertEquals("1001", UserDb.getCustomerId(login));
		// Only the verify code's length of 32 characters is fixed; its value comes from the
		// server.
		assertEquals(32, UserDb.getVerifyCode(login).length());
		assertEquals("u1001", UserDb.getUserId(login));
		assertEquals("张三", UserDb.getUserName(login));
		assertEquals("zhangsan", UserDb.getLoginName(login));
		// With remember checked, the password is stored exactly as typed.
		assertEquals("123456", UserDb.getLoginPasswork(login));
	}

	@Test
	public void rememberedNameFillsInAndUncheckedClears() throws Exception {
		// Seeded before start so the screen fills both fields on creation; a stored name also
		// comes up with the remember box ticked.
		UserDb.saveLoginName(RuntimeEnvironment.getApplication(), "zhangsan");
		UserDb.saveLoginPasswork(RuntimeEnvironment.getApplication(), "123456");
		start();
		assertEquals("zhangsan", ((EditText) login.findViewById(R.id.etUserName)).getText().toString());
		assertEquals("123456", ((EditText) login.findViewById(R.id.etUserWord)).getText().toString());
		CheckBox remember = (CheckBox) login.findViewById(R.id.cbRemember);
		assertTrue(remember.isChecked());
		remember.setChecked(false);
		clickLogin();
		Host.idleUntil(() -> login.isFinishing());
		// Unchecking remember before login leaves both stored values as empty strings rather than
		// null.
		assertEquals("", UserDb.getLoginName(login));
		assertEquals("", UserDb.getLoginPasswork(login));
	}

	@Test
	public void emptyFieldsNoNetworkAndWrongPassword() throws Exception {
		start();
		type(R.id.etUserName, "");
		clickLogin();
		// An empty user name is reported as the field's error, without a request.
		assertEquals("请输入账号", ((EditText) login.findViewById(R.id.etUserName)).getError().toString());
		type(R.id.etUserName, "zhangsan");
		type(R.id.etUserWord, "");
		clickLogin();
		assertEquals("请输入密码", ((EditText) login.findViewById(R.id.etUserWord)).getError().toString());
		// Neither validation failure opened a dialog.
		assertNull(ShadowDialog.getLatestDialog());

		type(R.id.etUserWord, "wrong");
		ConnectivityManager cm = (ConnectivityManager) login.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		// The original network info is kept so it can be restored. With a null active network, the
		// click stops with a toast before any dialog appears.
		shadowOf(cm).setActiveNetworkInfo(null);
		clickLogin();
		assertEquals("当前无网络可用", ShadowToast.getTextOfLatestToast());
		assertNull(ShadowDialog.getLatestDialog());

		shadowOf(cm).setActiveNetworkInfo(network);
		// With the network back, the wrong password reaches the server. The attempt ends with the
		// dialog dismissed, an error toast, no started activity and the screen still open.
		clickLogin();
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading.isShowing());
		Host.idleUntil(() -> !loading.isShowing());
		assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(login).getNextStartedActivity());
		assertFalse(login.isFinishing());
	}
}
