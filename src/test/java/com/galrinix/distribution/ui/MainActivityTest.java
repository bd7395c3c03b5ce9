/*
 * Checks the main screen after Host.login has stored a user. It covers the title, the two tab
 * activities, tab switching through the header labels, the settings button, the back-twice exit
 * rule and the home-screen shortcut broadcasts. Each test builds its own MainActivity.
 */
package com.galrinix.distribution.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.galrinix.distribution.Host;
import com.galrinix.distribution.R;
import com.galrinix.distribution.db.UserDb;
import com.galrinix.distribution.merchant.MerchantActivity;
import com.galrinix.distribution.setting.SettingActivity;
import com.galrinix.distribution.stock.NewStockActivity;
import com.galrinix.distribution.utils.ShortcutUtil;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void showsTitleTabsAndSettings() throws Exception {
		Host.login("zhangsan", "123456");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(main.getString(R.string.app_name),
				((TextView) main.findViewById(R.id.tvTitle)).getText().toString());
		assertNotNull(Host.tab(main, MerchantActivity.class));
		assertNotNull(Host.tab(main, NewStockActivity.class));
		// Tapping the second label moves the pager to page 1 and shows only the second cursor;
		// tapping the first label moves it back.
		switchTab(main, R.id.text2, 1, R.id.boldcursor2, R.id.boldcursor1);
		switchTab(main, R.id.text1, 0, R.id.boldcursor1, R.id.boldcursor2);
		main.findViewById(R.id.btnRight).performClick();
		assertEquals(SettingActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	private static void switchTab(MainActivity main, int text, int item, int shown, int hidden) {
		main.findViewById(text).performClick();
		// Idles the main looper so any posted page change is applied before the pager is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(item, ((ViewPager) main.findViewById(R.id.pager)).getCurrentItem());
		assertEquals(View.VISIBLE, main.findViewById(shown).getVisibility());
		assertEquals(View.INVISIBLE, main.findViewById(hidden).getVisibility());
	}

	@Test
	public void backTwiceWithinTwoSecondsFinishes() throws Exception {
		Host.login("zhangsan", "123456");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		main.dispatchKeyEvent(back);
		assertEquals("再按一次，退出程序", ShadowToast.getTextOfLatestToast());
		// Sleeping 2100 ms passes the two-second window, so the next press counts as a first press
		// again: it shows the toast instead of finishing.
		Thread.sleep(2100);
		ShadowToast.reset();
		main.dispatchKeyEvent(back);
		assertFalse(main.isFinishing());
		assertEquals("再按一次，退出程序", ShadowToast.getTextOfLatestToast());
		// This press comes right after the previous one, inside the window, so the activity
		// finishes.
		main.dispatchKeyEvent(back);
		assertTrue(main.isFinishing());
	}

	@Test
	public void shortcuts() throws Exception {
		Host.login("zhangsan", "123456");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The shortcut flag is already true once the screen has started.
		assertTrue(UserDb.isShortcut(main));
		UserDb.saveShortcut(main, false);
		// With the flag cleared, createShortCut sets it again and sends broadcasts, which are read
		// back from the application's shadow.
		ShortcutUtil.createShortCut(main);
		assertTrue(UserDb.isShortcut(main));
		List<Intent> sent = shadowOf(main.getApplication()).getBroadcastIntents();
		// The last broadcast is the install request, while the first one sent is an uninstall, so
		// removal is sent before the new shortcut is added.
		Intent install = sent.get(sent.size() - 1);
		assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", install.getAction());
		assertEquals(main.getString(R.string.app_name), install.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		assertTrue(install.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON) instanceof Bitmap);
		Intent start = install.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		assertEquals(StartPageActivity.class.getName(), start.getComponent().getClassName());
		// The shortcut's intent opens the start page with an extra marking the launch as coming
		// from the shortcut.
		assertTrue(start.getBooleanExtra(ShortcutUtil.IS_FROM_SHORTCUT, false));
		assertEquals("com.android.launcher.action.UNINSTALL_SHORTCUT", sent.get(0).getAction());
	}
}
