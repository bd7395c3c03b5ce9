/*
 * Checks that each settings row opens its screen or dialog, that the about screen shows the
 * version and the server, and that exit finishes every open screen and starts login. click and
 * open pair each press with the intent it starts.
 */
package com.galrinix.distribution.setting;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.widget.TextView;

import com.galrinix.distribution.Host;
import com.galrinix.distribution.R;
import com.galrinix.distribution.been.GlobalBeen;
import com.galrinix.distribution.ui.LoginActivity;
import com.galrinix.distribution.ui.MainActivity;
import com.galrinix.distribution.view.TitleBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

	/**
	 * Returns the next started intent, or null when the press started none.
	 */
	private static Intent click(Activity screen, int id) {
		screen.findViewById(id).performClick();
		return shadowOf(screen).getNextStartedActivity();
	}

	private static <T extends Activity> T open(Class<T> cls, Intent intent) {
		// Checks the intent's target class before building it, so a row that opens the wrong
		// screen fails here.
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	@Test
	public void rowsOpenTheirScreens() throws Exception {
		SettingActivity setting = Robolectric.setupActivity(SettingActivity.class);
		open(ModifyPwdActivity.class, click(setting, R.id.ModifyPwd));
		// Feedback starts no activity.
		assertNull(click(setting, R.id.feedbook));

		click(setting, R.id.updown);
		// The update check answers through an alert dialog, which may appear only after the reply
		// arrives.
		Host.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("当前已是最新版本", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		TitleBar bar = (TitleBar) setting.findViewById(R.id.titleBar);
		bar.setTitleColor(Color.RED);
		assertEquals(Color.RED, ((TextView) bar.findViewById(R.id.tvTitle)).getCurrentTextColor());

		open(AboutActivity.class, click(setting, R.id.about));
		click(setting, R.id.btnLeft);
		assertTrue(setting.isFinishing());
	}

	@Test
	public void aboutShowsVersionAndServer() {
		AboutActivity about = Robolectric.setupActivity(AboutActivity.class);
		assertEquals("当前版本:1.0", ((TextView) about.findViewById(R.id.about_version_text_view)).getText().toString());
		about.findViewById(R.id.about_logo_view).performLongClick();
		assertEquals("服务：http//203.0.113.10:8190", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void exitClosesEveryScreenAndOpensLogin() throws Exception {
		Host.login("zhangsan", "123456");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Waits for the main screen's merchant load before going on to the settings screen.
		Host.idleUntil(() -> GlobalBeen.LIST_STOCK_BEENS != null);
		SettingActivity setting = open(SettingActivity.class, click(main, R.id.btnRight));
		open(LoginActivity.class, click(setting, R.id.exit));
		// Exit finishes the main screen as well as the settings screen that was opened from it.
		assertTrue(main.isFinishing());
		assertTrue(setting.isFinishing());
	}
}
