/*
 * Fragment that shows one image from the URL passed as its "url" argument, with a progress bar
 * while the image downloads. The download runs on a plain thread through ImageUtil.getBitmap, and
 * the result is posted back to the main thread, kept in mBitmap and shown. An empty URL or a
 * failed download shows a placeholder drawable instead.
 */
package com.galrinix.distribution.utils;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.galrinix.distribution.R;

/**
 * 产品大图：加载时显示进度条，加载完显示图片
 */
public class ImageDetailFragment extends Fragment {
	private String mImageUrl;
	private ImageView mImageView;
	private ProgressBar progressBar;
	private Bitmap mBitmap;
	private final Handler handler = new Handler(Looper.getMainLooper());

	public static ImageDetailFragment newInstance(String imageUrl) {
		final ImageDetailFragment f = new ImageDetailFragment();
		final Bundle args = new Bundle();
		args.putString("url", imageUrl);
		f.setArguments(args);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mImageUrl = getArguments() != null ? getArguments().getString("url") : null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		final View v = inflater.inflate(R.layout.image_detail_fragment,
				container, false);
		mImageView = (ImageView) v.findViewById(R.id.image);
		progressBar = (ProgressBar) v.findViewById(R.id.loading);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// When the view is rebuilt, a bitmap kept from an earlier load is reused, so this instance
		// does not download the same image a second time.
		if (mBitmap != null) {
			showPicture(mBitmap);
			return;
		}
		if (TextUtils.isEmpty(mImageUrl)) {
			showPicture(null);
			return;
		}
		progressBar.setVisibility(View.VISIBLE);
		// The URL is copied into a final local so the background thread reads a fixed value.
		final String url = mImageUrl;
		new Thread(new Runnable() {
			public void run() {
				final Bitmap bitmap = ImageUtil.getBitmap(url);
				// Views may only be changed on the main thread, so the result is handed to the
				// main-looper handler before mBitmap and the ImageView are set.
				handler.post(new Runnable() {
					public void run() {
						mBitmap = bitmap;
						showPicture(bitmap);
					}
				});
			}
		}).start();
	}

	private void showPicture(Bitmap bitmap) {
		if (bitmap == null) {
			mImageView.setImageResource(R.drawable.ic_noupload);
		} else {
			mImageView.setImageBitmap(bitmap);
		}
		progressBar.setVisibility(View.GONE);
	}
}
