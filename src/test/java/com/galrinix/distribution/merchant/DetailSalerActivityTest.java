/*
 * Drives the merchant detail screen end to end. The test reaches it from a row of the merchant
 * list, then checks its text fields, icon, sliding gallery, picture preview and web link against
 * the stub server's data. A second test serves the icon from a local HttpServer held back by a
 * latch, to show that the details appear before the icon request ends and that a 404 leaves the
 * placeholder. Time moves only when step advances it, so the gallery's timed slides can be
 * counted.
 */
package com.galrinix.distribution.merchant;

import static com.galrinix.distribution.merchant.MerchantActivityTest.drawableRes;
import static com.galrinix.distribution.merchant.MerchantActivityTest.row;
import static com.galrinix.distribution.merchant.MerchantActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.Gallery;
import android.widget.ImageView;

import com.galrinix.distribution.Host;
import com.galrinix.distribution.R;
import com.galrinix.distribution.been.ProductBeen;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class DetailSalerActivityTest {

	/**
	 * Logs in as zhangsan, presses the detail button on the named merchant's row and builds
	 * DetailSalerActivity from the intent that press started. It returns the controller, not the
	 * activity, so a test can drive the lifecycle afterwards.
	 */
	private static ActivityController<DetailSalerActivity> open(String name) throws Exception {
		Host.login("zhangsan", "123456");
		MerchantActivity merchants = Robolectric.buildActivity(MerchantActivity.class).setup().get();
		Host.idleUntil(() -> row(merchants, name) != null);
		row(merchants, name).findViewById(R.id.detail).performClick();
		// The click may start the activity through a posted task, so the main looper is idled
		// before the started intent is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent intent = shadowOf(merchants).getNextStartedActivity();
		ActivityController<DetailSalerActivity> detail = Robolectric.buildActivity(DetailSalerActivity.class, intent).setup();
		// Returns only after the reply has filled salerName, so callers can assert on the loaded
		// fields at once.
		Host.idleUntil(() -> text(detail.get().getWindow().getDecorView(), R.id.salerName).equals(name));
		return detail;
	}

	/** Advances the clock in frames: the gallery's fling reposts itself at once until time moves on. */
	private static void step(long ms) {
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		// Each frame is 10 ms, so step(7500) runs 750 frames.
		for (long t = 0; t < ms; t += 10) {
			ShadowSystemClock.advanceBy(Duration.ofMillis(10));
			// At most 20 tasks run per frame, so a task that posts itself again at once cannot
			// keep one frame from ending.
			for (int i = 0; i < 20 && !looper.isIdle(); i++) {
				looper.runOneTask();
			}
		}
	}

	@Test
	public void showsMerchantGallerySlidesAndOpensPictureAndSite() throws Exception {
		ActivityController<DetailSalerActivity> screen = open("杭州春风服饰");
		DetailSalerActivity detail = screen.get();
		View v = detail.getWindow().getDecorView();
		assertEquals("联系：王芳", text(v, R.id.linkName));
		assertEquals("电话：0571-88880001", text(v, R.id.linkPhone));
		// The expected link is built from the distribution.web.host system property, so the test
		// follows whatever host the build sets.
		String site = System.getProperty("distribution.web.host") + "/shop/s1";
		assertEquals(site, text(v, R.id.photoUrl));
		assertEquals("满20件包邮，七天内可退换。", text(v, R.id.buyerKnow));
		assertEquals("春季新款已上架。", text(v, R.id.salerNotice));
		Host.idleUntil(() -> ((ImageView) detail.findViewById(R.id.iconUrl)).getDrawable() != null);
		// Once a drawable is present, it must not be the placeholder resource, which shows that
		// the icon really loaded.
		assertNotEquals(R.drawable.ic_noupload, drawableRes(v, R.id.iconUrl));

		Gallery gallery = (Gallery) detail.findViewById(R.id.gallery);
		assertEquals(10, gallery.getAdapter().getCount());
		// Waits until the second gallery cell shows a loaded picture, not the placeholder, before
		// any time is stepped.
		Host.idleUntil(() -> gallery.getChildCount() > 1
				&& drawableRes(gallery.getChildAt(1), R.id.picture) != R.drawable.ic_noupload);
		assertEquals(0, gallery.getSelectedItemPosition());
		step(7500);
		// first is how many slides 7.5 s produced from position 0; the later checks use it as the
		// measured rate.
		int first = gallery.getSelectedItemPosition();
		step(4000);
		assertTrue(first > 0 && gallery.getSelectedItemPosition() > first);
		// away with home and back: one slide (as far as the first) in 8 s, not one for each return
		screen.pause().stop().restart().start().resume();
		// Taken after the screen resumes, so only the slides made from here on are counted.
		int back = gallery.getSelectedItemPosition();
		step(8000);
		// For example, if first was 2 and back is 5, the gallery must be at 7: the same distance
		// as the first 7.5 s, which would not hold if each resume added its own timer.
		assertEquals(back + first, gallery.getSelectedItemPosition());

		int position = gallery.getSelectedItemPosition();
		// Clicks the selected cell with its position as both position and id, as a real tap on the
		// gallery would.
		gallery.performItemClick(gallery.getSelectedView(), position, position);
		Intent preview = shadowOf(detail).getNextStartedActivity();
		String big = ((ProductBeen) gallery.getAdapter().getItem(position)).getBigImageUrl();
		// The preview intent carries the big image URL of the clicked product under "url".
		assertEquals(big, preview.getStringExtra("url"));
		PreviewPicture picture = Robolectric.buildActivity(PreviewPicture.class, preview).setup().get();
		Host.idleUntil(() -> ((ImageView) picture.findViewById(R.id.picture)).getDrawable() != null);
		assertNotEquals(R.drawable.ic_noupload, drawableRes(picture.getWindow().getDecorView(), R.id.picture));
		picture.findViewById(R.id.picture).performClick();
		// A tap on the preview picture closes the preview.
		assertTrue(picture.isFinishing());

		detail.findViewById(R.id.photoUrl).performClick();
		Intent web = shadowOf(detail).getNextStartedActivity();
		WebAccessActivity page = Robolectric.buildActivity(WebAccessActivity.class, web).setup().get();
		assertEquals(site, shadowOf((WebView) page.findViewById(R.id.web)).getLastLoadedUrl());
	}

	/** The icon comes from a server that answers 404 once the test lets it: the details show before it. */
	@Test
	public void iconFallsBackWhenNoneOrItFailsWithoutHoldingTheScreen() throws Exception {
		DetailSalerActivity detail = open("上海东方童装").get();
		// This merchant has no icon, so the placeholder shows without any request.
		assertEquals(R.drawable.ic_noupload, drawableRes(detail.getWindow().getDecorView(), R.id.iconUrl));
		CountDownLatch answer = new CountDownLatch(1);
		// A second HttpServer on a free loopback port serves the icon for this test only.
		HttpServer icons = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		icons.createContext("/", ex -> {
			try {
				// The handler waits for the latch, but for no more than 3 seconds, so the request
				// stays open while the test checks the screen.
				answer.await(3, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
			}
			// A length of -1 sends the 404 with no body.
			ex.sendResponseHeaders(404, -1);
			ex.close();
		});
		icons.start();
		try {
			Intent intent = new Intent(detail, DetailSalerActivity.class).putExtra("salerid", "s3")
					.putExtra("iconUrl", "http://127.0.0.1:" + icons.getAddress().getPort() + "/none.png");
			DetailSalerActivity failed = Robolectric.buildActivity(DetailSalerActivity.class, intent).setup().get();
			Host.idleUntil(() -> text(failed.getWindow().getDecorView(), R.id.salerName).equals("上海东方童装"));
			// The name has arrived while the icon request is still waiting, and no drawable is set
			// yet: the details did not wait for the icon.
			assertNull(((ImageView) failed.findViewById(R.id.iconUrl)).getDrawable());
			answer.countDown();
			// After the latch is released the 404 arrives, and the screen then sets the
			// placeholder.
			Host.idleUntil(() -> ((ImageView) failed.findViewById(R.id.iconUrl)).getDrawable() != null);
			assertEquals(R.drawable.ic_noupload, drawableRes(failed.getWindow().getDecorView(), R.id.iconUrl));
		} finally {
			// Stopped in finally so the port is freed even when an assertion fails.
			icons.stop(0);
		}
	}
}
