package com.galrinix.distribution;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.ViewGroup;

import com.galrinix.distribution.api.MerchantApi;
import com.galrinix.distribution.api.StockApi;
import com.galrinix.distribution.api.UserApi;
import com.galrinix.distribution.been.GlobalBeen;
import com.galrinix.distribution.been.UserBeen;
import com.galrinix.distribution.db.UserDb;
import com.galrinix.stub.DistributionStubServer;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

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

	/**
	 * A test is a new start of the app: the API singletons, which keep the first screen's context for the
	 * life of the process, and the merchant list shared by the screens begin empty again.
	 */
	public static void newProcess() throws ReflectiveOperationException {
		for (Class<?> api : new Class<?>[] { UserApi.class, MerchantApi.class, StockApi.class }) {
			// Each API class must have a static field named instance. Setting it to null makes the
			// next getInstance build a fresh one.
			Field instance = api.getDeclaredField("instance");
			instance.setAccessible(true);
			instance.set(null, null);
		}
		GlobalBeen.LIST_STOCK_BEENS = null;
	}

	/**
	 * A new start of the app, then a login through UserApi against the stub server, stored as
	 * LoginActivity stores it.
	 */
	public static void login(String loginId, String password) throws Exception {
		startServer();
		newProcess();
		Context app = RuntimeEnvironment.getApplication();
		final AtomicReference<Message> reply = new AtomicReference<Message>();
		// The handler is on the main looper, so the reply arrives only while idleUntil idles that
		// looper.
		UserApi.getInstance(app).Login(loginId, password, new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// The looper recycles msg after handleMessage returns, so a copy is kept.
				reply.set(Message.obtain(msg));
			}
		});
		idleUntil(() -> reply.get() != null);
		UserBeen user = (UserBeen) reply.get().obj;
		UserDb.saveVerifyCode(app, user.getVerifyCode());
		UserDb.saveCustomerId(app, user.getCustomerId());
		UserDb.saveUserId(app, user.getUserid());
		UserDb.saveUserName(app, user.getUserName());
	}

	/** One of MainActivity's embedded tabs: their windows stand apart from MainActivity's, as on a device. */
	public static <T extends Activity> T tab(Activity main, Class<T> cls) {
		ViewGroup pager = (ViewGroup) main.findViewById(R.id.pager);
		for (int i = 0; i < pager.getChildCount(); i++) {
			// Each tab page hosts an embedded activity's window. The first content child's context
			// is that activity.
			ViewGroup content = (ViewGroup) pager.getChildAt(i).findViewById(android.R.id.content);
			Context screen = content.getChildAt(0).getContext();
			if (cls.isInstance(screen)) {
				return cls.cast(screen);
			}
		}
		// null when no tab of that class is present.
		return null;
	}

	/** Idles the main looper until the condition holds, at most 15 s. */
	public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			// idle() runs only tasks already due. Replies posted later by background threads are
			// caught on a later pass after the 20 ms sleep.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			Thread.sleep(20);
		}
		// Fails the calling test with an AssertionError once 15 s pass without the condition
		// holding.
		fail("timed out waiting in the host");
	}
}
