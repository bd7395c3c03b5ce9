package com.galrinix.distribution;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Host part, not a test: starts the app as a launcher would (README: mvn -q test -Dtest=AppHost), with the
 * stub server of stubs/ and the settings pointing at it, and prints which screen is in front.
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {

	@Test
	public void start() throws Exception {
		// The server and both properties are set before the first activity is built, so the app
		// reads the stub's address.
		Host.startServer();
		System.out.println("Stub server: " + System.getProperty("distribution.api.host"));
		Application app = RuntimeEnvironment.getApplication();
		final Activity start = launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		System.out.println("Launched: " + start.getClass().getName());
		// The start page opens the next screen later on the main looper. This idles until it has
		// asked for one, for at most 15 s.
		Host.idleUntil(() -> shadowOf(start).peekNextStartedActivity() != null);
		// Robolectric only records the started intent, so the next activity is built and set up
		// here.
		Activity front = launch(shadowOf(start).getNextStartedActivity());
		System.out.println("In front: " + front.getClass().getName()
				+ (start.isFinishing() ? " (the start page has finished)" : ""));
	}

	private static Activity launch(Intent intent) throws ClassNotFoundException {
		// setup() drives the activity through create, start, resume and makes it visible, as a
		// real launch would.
		return Robolectric.buildActivity(
				Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
				.setup().get();
	}
}
