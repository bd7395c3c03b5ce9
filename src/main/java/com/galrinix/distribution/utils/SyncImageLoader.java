/*
 * Loads bitmaps by url on a shared background pool and delivers them on the main thread. Each task
 * first waits while the loader is locked, then is dropped if a load range is set and its position
 * lies outside it. Scroll code calls lock while moving, then setLoadLimit and unlock when stopped.
 * Bitmaps are cached per instance as soft references, so memory pressure may force a reload.
 */
package com.galrinix.distribution.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * 异步加载图片：后台线程下载，主线程回调；滚动时 lock()，停下后 setLoadLimit + unlock() 只加载可见的
 */
public class SyncImageLoader {

	/**
	 * One pool of three daemon threads is shared by every loader instance, so at most three
	 * downloads run at once and the threads do not keep the process alive.
	 */
	private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3,
			new ThreadFactory() {
				public Thread newThread(Runnable r) {
					Thread thread = new Thread(r, "SyncImageLoader");
					thread.setDaemon(true);
					return thread;
				}
			});

	private final Object lock = new Object();
	private boolean mAllowLoad = true;
	private boolean mLimitSet = false;
	private int mStartLoadLimit = 0;
	private int mStopLoadLimit = 0;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final HashMap<String, SoftReference<Bitmap>> imageCache = new HashMap<String, SoftReference<Bitmap>>();

	public interface OnImageLoadListener {
		public void onImageLoad(Integer position, Drawable drawable);

		public void onError(Integer position);
	}

	public SyncImageLoader() {
	}

	/**
	 * 解锁后只加载 [start, end] 之间的位置
	 */
	public void setLoadLimit(int start, int end) {
		// An inverted range is ignored and any earlier range stays in force.
		if (start > end) {
			return;
		}
		synchronized (lock) {
			mStartLoadLimit = start;
			mStopLoadLimit = end;
			mLimitSet = true;
		}
	}

	public void lock() {
		synchronized (lock) {
			mAllowLoad = false;
		}
	}

	public void unlock() {
		synchronized (lock) {
			mAllowLoad = true;
			// Wakes every task waiting in loadImage so each can recheck mAllowLoad and the range.
			lock.notifyAll();
		}
	}

	public void loadImage(final Integer position, final String imageUrl,
			final OnImageLoadListener listener) {
		EXECUTOR.execute(new Runnable() {
			public void run() {
				synchronized (lock) {
					// A loop rather than a single wait, because a wakeup does not prove the loader
					// is unlocked; an interrupted task returns without any callback.
					while (!mAllowLoad) {
						try {
							lock.wait();
						} catch (InterruptedException e) {
							return;
						}
					}
					// Example: with range 5 to 10, position 12 is skipped silently, with neither
					// onImageLoad nor onError.
					if (mLimitSet && (position < mStartLoadLimit || position > mStopLoadLimit)) {
						return;
					}
				}
				load(position, imageUrl, listener);
			}
		});
	}

	private void load(final Integer position, String imageUrl,
			final OnImageLoadListener listener) {
		Bitmap bitmap = null;
		// The cache map is guarded separately from the lock, so downloads run without holding
		// either.
		synchronized (imageCache) {
			SoftReference<Bitmap> ref = imageCache.get(imageUrl);
			if (ref != null) {
				bitmap = ref.get();
			}
		}
		if (bitmap == null) {
			bitmap = ImageUtil.getBitmap(imageUrl);
			if (bitmap != null) {
				synchronized (imageCache) {
					imageCache.put(imageUrl, new SoftReference<Bitmap>(bitmap));
				}
			}
		}
		final Bitmap result = bitmap;
		// Both callbacks run on the main looper, so listeners may touch views directly.
		handler.post(new Runnable() {
			public void run() {
				if (result == null) {
					listener.onError(position);
				} else {
					listener.onImageLoad(position, new BitmapDrawable(Resources.getSystem(), result));
				}
			}
		});
	}
}
