/*
 * Shows one merchant's details and a sliding gallery of that merchant's product images. initView
 * requests merchant and products through MerchantApi, and the reply arrives on SalerInfoHandler.
 * That handler fills the text views, picks an icon source, and forwards the product list to a
 * second Handler, which builds the gallery. Sliding runs as a repeating delayed Runnable on
 * slideHandler. It is stopped when an image is tapped and on destroy, and restarted in onRestart.
 * Tapping the link text opens it in WebAccessActivity, and tapping an image opens its large
 * version in PreviewPicture.
 */
package com.galrinix.distribution.merchant;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrinix.distribution.R;
import com.galrinix.distribution.adaper.ImageAdapter;
import com.galrinix.distribution.api.MerchantApi;
import com.galrinix.distribution.been.MerchantBeen;
import com.galrinix.distribution.been.ProductBeen;
import com.galrinix.distribution.been.ProductInfo;
import com.galrinix.distribution.ui.BaseActivity;
import com.galrinix.distribution.utils.ImageUtil;
import com.galrinix.distribution.weight.MyGallery;

import java.util.ArrayList;

public class DetailSalerActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Fallback icon URL taken from the launching Intent, used only when the merchant record has no
	 * icon of its own.
	 */
	private String iconUrl = "";
	private Handler mHandler;
	private MyGallery gallery;
	private ImageAdapter adapter;
	
	private ArrayList<ProductBeen> productList;
	private Thread thread;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detailsarel);
		initView();
	}

	private void initView() {
		titleBar.setTitle("商家详情");
		titleBar.setLeftShow(true);
		titleBar.setCloseActivity(this);
		// Expects extras with "iconUrl" and "salerid"; without extras, getExtras returns null and
		// the next line throws.
		Bundle bundle = getIntent().getExtras();
		iconUrl = bundle.getString("iconUrl");
		MerchantApi.getInstance(this).getSalerInfoAndListProduct(
				bundle.getString("salerid"), 10, this, SalerInfoHandler);
		// The loading indicator is dismissed in SalerInfoHandler for every reply, success or not.
		showLoading(this,true);
	}

	/**
	 * 商家信息展示
	 */
	private Handler SalerInfoHandler = new Handler(Looper.getMainLooper()) {

		@Override
		public void handleMessage(Message msg) {

			// what 1 carries a ProductInfo; any other code carries text in obj for the toast.
			switch (msg.what) {
			case 1:
				ProductInfo info = (ProductInfo) msg.obj;
				productList=info.getProductList();
				MerchantBeen been = info.getBeen();
				salerInfomation(been);
				/**
				 * 商家对应的图片展示
				 */
				handler.obtainMessage(1, productList).sendToTarget();
				break;
			default:
				showToast(msg.obj.toString());
				break;
			}
			dissmissLoading();
		}
	};
	
	/**
	 * 图片展示
	 */
	private Handler handler = new Handler(Looper.getMainLooper()) {

		@Override
		public void handleMessage(Message msg) {
			ShowPictures((ArrayList<ProductBeen>) msg.obj);
		}
	};

	/**
	 * 商家信息显示
	 * 
	 * @param been
	 */
	private void salerInfomation(MerchantBeen been) {
		((TextView) findViewById(R.id.salerName)).setText(been.getName());
		((TextView) findViewById(R.id.linkName)).setText("联系："
				+ been.getLinkName());
		((TextView) findViewById(R.id.linkPhone)).setText("电话："
				+ been.getLinkPhone());
		((TextView) findViewById(R.id.photoUrl)).setText(been.getPhotoUrl());
		((TextView) findViewById(R.id.buyerKnow)).setText(been.getBuyerKnow());
		((TextView) findViewById(R.id.salerNotice)).setText(been
				.getSalerNotice());
		((TextView) findViewById(R.id.photoUrl)).setOnClickListener(this);
		((TextView) findViewById(R.id.photoUrl)).getPaint().setFlags(
				Paint.UNDERLINE_TEXT_FLAG);
		// Icon source is chosen in order: the merchant's own URL, then the Intent URL, then the
		// drawable placeholder; for example an empty merchant URL plus a non-empty Intent URL
		// downloads the Intent one.
		if (!been.getIconUrl().equals("")) {
			new DownloadImageTask().execute(been.getIconUrl());
		} else {
			if (!iconUrl.equals("")) {
				new DownloadImageTask().execute(iconUrl);
			} else {
				((ImageView) findViewById(R.id.iconUrl))
						.setImageResource(R.drawable.ic_noupload);
			}
		}
	}

	/**
	 * 显示商家上传的图片
	 * 
	 * @param productList
	 */
	private void ShowPictures(ArrayList<ProductBeen> productList){
		gallery=((MyGallery) findViewById(R.id.gallery));
		adapter = new ImageAdapter(this, productList);
		gallery.setAdapter(adapter);
		// The check runs once on a plain background thread; it does not repeat, so it only sees
		// items already present at that moment.
		thread = new Thread(checkLoadRunnable);
		thread.start();
		gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView,
					View view, int position,
					long id) {
				ProductBeen been = (ProductBeen) adapter
						.getItem(position);
				Bundle bundle = new Bundle();
				bundle.putString("url", been.getBigImageUrl());
				jumpActivityWithoutFinish(PreviewPicture.class,
						bundle);
				// Stopping here keeps the gallery from advancing while PreviewPicture is on top;
				// onRestart starts it again.
				stopSlide();
			}
		});
		startSlide();
	}

	/**
	 * 检查图片是否已首次加载
	 */
	private boolean isFirst = true;
	Runnable checkLoadRunnable = new Runnable() {
		@Override
		public void run() {
			// The check only acts when the adapter has items and has not acted before, so it flips
			// isFirst at most once.
			if (adapter.getCount() > 0 && isFirst) {
				isFirst = false;
				thread = null;
				System.out.println("+++++++++++++++++++++++++++++++++++");

			}
		}
	};

	/** 轮播 */
	private final Handler slideHandler = new Handler();
	int currentItem = 0;
	private final Runnable slideRun = new Runnable() {

		@Override
		public void run() {
			// The counter wraps to 0 only when it equals the item count, before checkPosition
			// folds it further.
			if (currentItem == adapter.getCount()) {
				currentItem = 0;
			}
			currentItem++;
			// Folds the counter into 0 or 1; with 5 items, starting at 1, the ticks give 2 then 0,
			// then 1, then 0 again, so the gallery slides right each time whatever the counter
			// holds.
			currentItem = checkPosition(currentItem);
			gallery.slide(MyGallery.RIGHT);
			System.out.println("currentItem == " + currentItem);
			// Reposts itself, so after the first 6000 ms delay from startSlide it runs every 4000
			// ms until stopSlide removes it.
			slideHandler.postDelayed(this, 4000);
		}
	};

	private void startSlide() {
		if (slideHandler != null && adapter != null) {
			// Removing first keeps repeated calls, such as from onRestart, from stacking several
			// slide loops.
			slideHandler.removeCallbacks(slideRun);
			slideHandler.postDelayed(slideRun, 6000);
		}
	}

	/**
	 * Values of 2 or more map to position % 2, so 3 gives 1 and 4 gives 0; values 0 and 1 pass
	 * through unchanged.
	 */
	public int checkPosition(int position) {
		if (position >= 2) {
			return position % 2;
		}
		return position;
	}

	public void stopSlide() {
		if (slideHandler != null) {
			slideHandler.removeCallbacks(slideRun);
		}
	}

	@Override
	protected void onRestart() {
		startSlide();
		super.onRestart();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Without this, the reposting slideRun would keep firing after the Activity is gone.
		stopSlide();
	}

	@Override
	public void onClick(View paramView) {
		int key = paramView.getId();
		switch (key) {
		case R.id.photoUrl:
			String url = ((TextView) findViewById(R.id.photoUrl)).getText()
					.toString();
			Bundle bundle = new Bundle();
			bundle.putString("url", url);
			jumpActivityWithoutFinish(WebAccessActivity.class, bundle);
			break;

		default:
			break;
		}
	}

	private class DownloadImageTask extends AsyncTask<String, Integer, Bitmap> {

		@Override
		protected Bitmap doInBackground(String... params) {
			// The download runs off the main thread; onPostExecute then sets the image on the main
			// thread.
			return ImageUtil.getBitmap(params[0]);
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			// A failed download (null bitmap) shows the same placeholder as a merchant with no
			// icon URL.
			if (bitmap != null) {
				((ImageView) findViewById(R.id.iconUrl)).setImageBitmap(bitmap);
			} else {
				((ImageView) findViewById(R.id.iconUrl))
						.setImageResource(R.drawable.ic_noupload);
			}
		}
	}
}
