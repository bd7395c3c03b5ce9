/*
 * Starts the splash screen and idles until it finishes on its own. It then checks that at least
 * 2.5 seconds passed and that the login screen was the next activity started.
 */
package com.galrinix.distribution.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.galrinix.distribution.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartPageActivityTest {

	@Test
	public void opensLoginAfterThreeSecondsAndFinishes() throws Exception {
		long begin = System.currentTimeMillis();
		StartPageActivity start = Robolectric.setupActivity(StartPageActivity.class);
		Host.idleUntil(() -> start.isFinishing());
		assertTrue(System.currentTimeMillis() - begin >= 2500);
		Intent next = shadowOf(start).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
	}
}
