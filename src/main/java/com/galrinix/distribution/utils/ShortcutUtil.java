/*
 * Asks the home-screen launcher to add or remove a desktop shortcut. It does this by broadcasting
 * an install or uninstall intent that wraps a launch intent for StartPageActivity. Creating the
 * shortcut also records a flag through UserDb. Both methods build the same label, icon and launch
 * intent, and the launch intent carries isFromShortcut set to true.
 */
package com.galrinix.distribution.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.galrinix.distribution.R;
import com.galrinix.distribution.db.UserDb;
import com.galrinix.distribution.ui.StartPageActivity;

public class ShortcutUtil {

	private static final String shortcutLabel = "示例应用";
	private static final String ADD_SHORTCUT_ACTION = "com.android.launcher.action.INSTALL_SHORTCUT";
	private static final String DEL_SHORTCUT_ACTION = "com.android.launcher.action.UNINSTALL_SHORTCUT";
	private static final boolean IS_DUPLICATE = false;
	public static final String IS_FROM_SHORTCUT = "isFromShortcut";
	private static final String DUPLICATE = "duplicate";

	/**
	 * UserDb.saveShortcut runs right after the broadcast is sent, whatever the launcher then does
	 * with it. If anything throws earlier, such as decoding the icon, the stack trace is printed
	 * and the flag is not saved.
	 */
	public static void createShortCut(Activity act) {
		try {
			Bitmap icon = BitmapFactory.decodeResource(act.getResources(), R.drawable.ic_logo);
			Intent starter = new Intent();
			starter.setAction(Intent.ACTION_MAIN);
			starter.setClass(act, StartPageActivity.class);
			starter.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			starter.putExtra(IS_FROM_SHORTCUT, true);

			Intent shortcut = new Intent(ADD_SHORTCUT_ACTION);
			shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, shortcutLabel);
			// With duplicate set to false, the launcher is asked not to add a second shortcut with
			// the same label.
			shortcut.putExtra(DUPLICATE, IS_DUPLICATE);
			shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON, icon);
			shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, starter);

			act.sendBroadcast(shortcut);
			System.out.println("-------------------------------------------------------------------------------");
			UserDb.saveShortcut(act, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Mirrors createShortCut but uses the uninstall action and adds no duplicate extra. Unlike
	 * creation, it leaves the saved shortcut flag untouched.
	 */
	public static final void delShortcut(Context context) {
		try {
			Bitmap icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_logo);

			Intent starter = new Intent();
			starter.setAction(Intent.ACTION_MAIN);
			starter.setClass(context, StartPageActivity.class);
			starter.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			starter.putExtra(IS_FROM_SHORTCUT, true);

			Intent shortcut = new Intent(DEL_SHORTCUT_ACTION);
			shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, shortcutLabel);
			shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON, icon);
			shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, starter);

			context.sendBroadcast(shortcut);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
