/*
 * Shows one product from a list of stock items passed in by the launching intent. The screen has a
 * swipeable pager of large images, a header line with the product number, name and color, and one
 * row per size with its quantity. initView draws the header and size rows for the starting item,
 * wires the pager adapter and page listener, and then jumps to the starting page. After that, each
 * page selection rebuilds the header, the page indicator and the size rows from the item at the
 * new index, so all three follow the visible image.
 */
package com.galrinix.distribution.stock;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrinix.distribution.R;
import com.galrinix.distribution.been.SizeBeen;
import com.galrinix.distribution.been.StockBeen;
import com.galrinix.distribution.utils.ImageDetailFragment;
import com.galrinix.distribution.utils.ImageUtil;
import com.galrinix.distribution.view.HackyViewPager;
import com.galrinix.distribution.view.TitleBar;

import java.util.ArrayList;

public class ProductdetailActivity extends FragmentActivity {

	private HackyViewPager picture;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_productdetail);
		initView();

	}

	private void initView() {
		TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
		titleBar.setTitle("产品详情");
		titleBar.setLeftShow(true);
		titleBar.setCloseActivity(this);
		// The intent must carry the list under "data" and an in-range index under "position". A
		// missing list or a bad index makes the lookup below throw.
		final ArrayList<StockBeen> StockList = (ArrayList<StockBeen>) getIntent().getSerializableExtra("data");
		int position = getIntent().getIntExtra("position", 0);
		StockBeen mydata = StockList.get(position);
		final TextView name = (TextView) findViewById(R.id.name);
		final LinearLayout layout = (LinearLayout) findViewById(R.id.layout);
		// Html.fromHtml turns this markup into colored spans: the number and name in black, the
		// color name in blue.
		String s1 = "<font color=\"#000000\">" + mydata.getProductNo() + "</font>" + "&nbsp&nbsp" + // 两个空格
				"<font color=\"#000000\">" + mydata.getProductName() + "</font>" + "&nbsp&nbsp" + // 两个空格
				"<font color=\"#5CACEE\">" + mydata.getColorName() + "</font>";
		name.setText(Html.fromHtml(s1));
		picture = (HackyViewPager) findViewById(R.id.picture);
		ImagePagerAdapter mAdapter = new ImagePagerAdapter(getSupportFragmentManager(), StockList);
		picture.setAdapter(mAdapter);
		final TextView indicator = (TextView) findViewById(R.id.indicator);
		picture.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			public void onPageSelected(int arg0) {
				System.out.println("ScrollStateChangedarg0 == " + (arg0));
				// The indicator shows a one-based page number against the total. For example,
				// index 2 in a list of 5 passes 3 and 5.
				CharSequence text = getString(R.string.viewpager_indicator, arg0 + 1, picture.getAdapter().getCount());
				indicator.setText(text);

				StockBeen mydata = StockList.get(arg0);
				String s1 = "<font color=\"#000000\">" + mydata.getProductNo() + "</font>" + "&nbsp&nbsp" + // 两个空格
						"<font color=\"#000000\">" + mydata.getProductName() + "</font>" + "&nbsp&nbsp" + // 两个空格
						"<font color=\"#5CACEE\">" + mydata.getColorName() + "</font>";
				name.setText(Html.fromHtml(s1));

				ArrayList<SizeBeen> sizeList = mydata.getSizeList();
				// Removes the rows of the previous item, including the ones added at startup, so
				// rows don't pile up across swipes.
				layout.removeAllViews();
				for (int j = 0; j < sizeList.size(); j++) {
					SizeBeen stockSize = sizeList.get(j);
					View vs = View.inflate(ProductdetailActivity.this, R.layout.size_item_layout, null);
					((TextView) vs.findViewById(R.id.size)).setText(stockSize.getName());

					// A zero quantity is shown as blank instead of "0".
					if (stockSize.getQuality() == 0) {
						((TextView) vs.findViewById(R.id.quilte)).setText("");

					} else
						((TextView) vs.findViewById(R.id.quilte)).setText(stockSize.getQuality() + "");
					if (j == 0) {
						((LinearLayout) vs.findViewById(R.id.l)).setVisibility(View.GONE);
					} else {
						((LinearLayout) vs.findViewById(R.id.l)).setVisibility(View.GONE);
					}
					layout.addView(vs);
				}
			}

			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			public void onPageScrollStateChanged(int arg0) {
			}
		});

		// Rows for the starting item are built here directly. setCurrentItem only raises
		// onPageSelected when the page actually changes, so a start index of 0 would otherwise
		// leave the rows empty.
		ArrayList<SizeBeen> sizeList = mydata.getSizeList();
		for (int j = 0; j < sizeList.size(); j++) {
			SizeBeen stockSize = sizeList.get(j);

			View vs = View.inflate(this, R.layout.size_item_layout, null);
			((TextView) vs.findViewById(R.id.size)).setText(stockSize.getName());
			if (stockSize.getQuality() == 0) {
				((TextView) vs.findViewById(R.id.quilte)).setText("");
			} else
				((TextView) vs.findViewById(R.id.quilte)).setText(stockSize.getQuality() + "");
			if (j == 0) {
				((LinearLayout) vs.findViewById(R.id.l)).setVisibility(View.GONE);
			} else {
				((LinearLayout) vs.findViewById(R.id.l)).setVisibility(View.GONE);
			}
			layout.addView(vs);
		}

		CharSequence text = getString(R.string.viewpager_indicator, position + 1, picture.getAdapter().getCount());
		indicator.setText(text);
		// A nonzero index fires onPageSelected, which clears and rebuilds the rows made above for
		// the same item.
		picture.setCurrentItem(position);
	}

	private class ImagePagerAdapter extends FragmentStatePagerAdapter {
		public ArrayList<StockBeen> beens;

		public ImagePagerAdapter(FragmentManager fm, ArrayList<StockBeen> beens) {
			super(fm);
			this.beens = beens;
		}

		@Override
		public int getCount() {
			// A null list gives zero pages.
			return beens == null ? 0 : beens.size();
		}

		@Override
		public Fragment getItem(int position) {
			// Each page gets its own fragment built from that item's large image URL, and the
			// state adapter may drop and recreate fragments as pages scroll away.
			StockBeen data = beens.get(position);
			String url = data.getBigImageUrl();
			return ImageDetailFragment.newInstance(url);
		}

	}
	/**
	 * get bitmap
	 */
	private class DownloadImageTask extends AsyncTask<String, Integer, Bitmap> {
		@Override
		protected Bitmap doInBackground(String... params) {
			// Runs on a background thread and loads the bitmap for the first URL argument.
			return ImageUtil.getBitmap(params[0]);
		}

		@Override
		protected void onPostExecute(Bitmap result) {
		}
	}
}
