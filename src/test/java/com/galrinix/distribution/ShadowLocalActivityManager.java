package com.galrinix.distribution;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.view.Window;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Host part: Robolectric on SDK 35 cannot run LocalActivityManager.startActivity (it fails inside
 * ActivityThread), so each embedded tab is built as Robolectric builds any screen; its window stays
 * unattached so that MainActivity's pager can hold its decor view.
 */
@Implements(LocalActivityManager.class)
public class ShadowLocalActivityManager {

	@Implementation
	protected Window startActivity(String id, Intent intent) throws ClassNotFoundException {
		// asSubclass throws ClassCastException when the intent's component is not an Activity; an
		// intent without a component fails here too.
		Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName())
				.asSubclass(Activity.class);
		// The tab is created, started and resumed before its window is handed back; the id is not
		// used.
		return Robolectric.buildActivity(cls, intent).create().start().resume().get().getWindow();
	}
}
