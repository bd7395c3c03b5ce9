package com.galrinix.distribution;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.galrinix.stub.DistributionStubServer;

import java.io.File;
import java.io.IOException;
import java.util.function.BooleanSupplier;

/**
 * What the tests share: the stub server with the settings pointing at it, and the wait for replies
 * that land on the main looper.
 */
public final class Host {

	private Host() {
	}

	/** Starts the stub server of stubs/ once per JVM and points both address settings at it. */
	public static synchronized void startServer() throws IOException {
		if (System.getProperty("distribution.api.host") == null) {
			String url = DistributionStubServer.start(0, new File("stubs/data/sample.json")).getBaseUrl();
			System.setProperty("distribution.api.host", url);
			System.setProperty("distribution.web.host", url);
		}
	}

	/** Idles the main looper until the condition holds, at most 15 s. */
	public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			Thread.sleep(20);
		}
		fail("timed out waiting in the host");
	}
}
