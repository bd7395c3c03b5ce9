/*
 * Tests the change-password screen: local checks that stop a request, the server's refusal of a
 * wrong old password, the return to login when the stored verify code has expired, and a full
 * change followed by logins with the old and the new password. fill and change drive the three
 * fields and the sure button. change depends on a loading dialog that shows when sure is pressed
 * and closes once the reply is handled.
 */
package com.galrinix.distribution.setting;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.galrinix.distribution.Host;
import com.galrinix.distribution.R;
import com.galrinix.distribution.db.UserDb;
import com.galrinix.distribution.ui.LoginActivity;
import com.galrinix.distribution.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** lisi (654321) belongs to these tests; the change of password puts it back at the end. */
@RunWith(RobolectricTestRunner.class)
public class ModifyPwdActivityTest {

	private final Context app = RuntimeEnvironment.getApplication();

	/**
	 * Sets ids[i] to texts[i]; texts must have at least as many entries as ids.
	 */
	private static void fill(android.app.Activity screen, int[] ids, String... texts) {
		for (int i = 0; i < ids.length; i++)
			((EditText) screen.findViewById(ids[i])).setText(texts[i]);
	}

	/**
	 * Field order for change: old password, new password, new password again.
	 */
	private static final int[] MODIFY = { R.id.oldpasswork, R.id.newpasswork, R.id.newpasswork1 };
	private static final int[] LOGIN = { R.id.etUserName, R.id.etUserWord };

	/** Fills the three fields, presses sure and waits for the toast the reply brings. */
	private static String change(ModifyPwdActivity modify, String... texts) throws Exception {
		fill(modify, MODIFY, texts);
		modify.findViewById(R.id.sure).performClick();
		Dialog loading = ShadowDialog.getLatestDialog();
		// The loading dialog must appear on the press itself, before any reply, or the wait below
		// would end at once.
		assertTrue(loading.isShowing());
		Host.idleUntil(() -> !loading.isShowing());
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void emptyFieldsAndDifferentNewPasswordsSendNothing() throws Exception {
		ModifyPwdActivity modify = Robolectric.setupActivity(ModifyPwdActivity.class);
		modify.findViewById(R.id.sure).performClick();
		// One press with all fields empty shows all three prompts; showedToast checks every toast
		// shown, not only the latest.
		assertTrue(ShadowToast.showedToast("请输入原密码"));
		assertTrue(ShadowToast.showedToast("请输入新密码"));
		assertTrue(ShadowToast.showedToast("请再输入新密码"));
		fill(modify, MODIFY, "654321", "a1", "a2");
		modify.findViewById(R.id.sure).performClick();
		assertEquals("两次输入密码不一致", ShadowToast.getTextOfLatestToast());
		// No dialog was ever shown, so neither press sent a request.
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void wrongOldPasswordShowsServerMessage() throws Exception {
		Host.login("lisi", "654321");
		ModifyPwdActivity modify = Robolectric.setupActivity(ModifyPwdActivity.class);
		assertEquals("原密码错误", change(modify, "000000", "a1", "a1"));
		// A refused change keeps the screen open.
		assertFalse(modify.isFinishing());
	}

	@Test
	public void expiredVerifyCodeOpensLoginAgain() throws Exception {
		Host.newProcess();
		// The stored verify code is replaced with "expired", which the stub server answers as an
		// expired login.
		UserDb.saveVerifyCode(app, "expired");
		ModifyPwdActivity modify = Robolectric.setupActivity(ModifyPwdActivity.class);
		assertEquals("您的登录时长已经超期，请重新登陆", change(modify, "654321", "a1", "a1"));
		Host.idleUntil(() -> shadowOf(modify).peekNextStartedActivity() != null);
		Intent next = shadowOf(modify).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		// The login screen is asked to log in again through the reLogin extra.
		assertTrue(next.getBooleanExtra("reLogin", false));
	}

	@Test
	public void rightPasswordClosesAllAndNextLoginNeedsIt() throws Exception {
		Host.login("lisi", "654321");
		UserDb.saveLoginName(app, "lisi");
		UserDb.saveLoginPasswork(app, "654321");
		SettingActivity setting = Robolectric.setupActivity(SettingActivity.class);
		ModifyPwdActivity modify = Robolectric.setupActivity(ModifyPwdActivity.class);
		assertEquals("密码修改成功", change(modify, "654321", "b2c3d4", "b2c3d4"));
		// A successful change finishes both the settings screen and the change screen.
		assertTrue(setting.isFinishing() && modify.isFinishing());
		// The stored password is updated, so the old one no longer sits in UserDb.
		assertNotEquals("654321", UserDb.getLoginPasswork(app));
		Intent next = shadowOf(modify).getNextStartedActivity();
		assertEquals("lisi", next.getStringExtra("loginName"));

		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
		fill(login, LOGIN, "lisi", "654321");
		login.findViewById(R.id.btnLogin).performClick();
		// The old password is refused after the change.
		Host.idleUntil(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		fill(login, LOGIN, "lisi", "b2c3d4");
		login.findViewById(R.id.btnLogin).performClick();
		Host.idleUntil(() -> login.isFinishing());
		assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());

		Host.newProcess();
		// The password goes from b2c3d4 back to 654321 on a new process, so lisi has the starting
		// password again.
		assertEquals("密码修改成功", change(Robolectric.setupActivity(ModifyPwdActivity.class), "b2c3d4", "654321", "654321"));
	}
}
