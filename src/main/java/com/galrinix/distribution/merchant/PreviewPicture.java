/*
 * Shows a full-screen picture whose URL comes in the "url" extra, downloading it on a background
 * task; tapping the picture closes the screen.
 */
package com.galrinix.distribution.merchant;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.galrinix.distribution.R;
import com.galrinix.distribution.ui.BaseActivity;
import com.galrinix.distribution.utils.ImageUtil;

public class PreviewPicture extends BaseActivity {
	private ImageView picture;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_preview);
		initView();
	}

	private void initView() {
		// getExtras() is used without a null check, so the starting Intent must carry extras.
		String url = getIntent().getExtras().getString("url");
		titleBar.setVisibility(View.GONE);
		picture = (ImageView) findViewById(R.id.picture);
		// A null or empty URL skips the download and shows the placeholder image directly.
		if (url == null || url.equals("")) {
			picture.setImageResource(R.drawable.ic_noupload);
		} else {
			// 下载图片
			new DownloadImageTask().execute(url);
		}

		picture.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				closeActivity();
			}
		});

	}

	private class DownloadImageTask extends AsyncTask<String, Integer, Bitmap> {
		@Override
		protected void onPostExecute(Bitmap result) {
			// A null bitmap from ImageUtil falls back to the same placeholder used for a missing
			// URL.
			if (result == null) {
				picture.setImageResource(R.drawable.ic_noupload);
			} else {
				picture.setImageBitmap(result);
			}
		}

		@Override
		protected Bitmap doInBackground(String... urls) {

			// Only the first URL passed to execute is loaded.
			return ImageUtil.getBitmap(urls[0]);
		}
	}
}
