/*
 * Backs a picture gallery: each row inflates picture_item_layout and passes its ImageView to
 * showImage, which shows a placeholder and then asks this adapter's SyncImageLoader for the
 * bitmap. MerchantAdapter calls the same package-static showImage with its own loader.
 */
package com.galrinix.distribution.adaper;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.galrinix.distribution.R;
import com.galrinix.distribution.been.ProductBeen;
import com.galrinix.distribution.utils.SyncImageLoader;

import java.util.List;

/**
 * 商家货品图片画廊适配器
 */
public class ImageAdapter extends BaseAdapter {

	private Context mContext;
	private List<ProductBeen> beens;
	private SyncImageLoader imageLoader = new SyncImageLoader();

	public ImageAdapter(Context context, List<ProductBeen> beens) {
		mContext = context;
		this.beens = beens;
	}

	@Override
	public int getCount() {
		// A null list counts as empty; getItem and getView still index the list directly.
		return beens == null ? 0 : beens.size();
	}

	@Override
	public Object getItem(int position) {
		return beens.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.picture_item_layout, parent, false);
		}
		showImage(imageLoader, (ImageView) convertView.findViewById(R.id.picture), position,
				beens.get(position).getImageUrl());
		return convertView;
	}

	/**
	 * 先显示占位图，再异步加载图片；视图已被复用给别的图片时不再设置
	 */
	static void showImage(SyncImageLoader imageLoader, final ImageView picture, int position, final String url) {
		// The tag records the url this view now wants, so a late reply for an earlier url on a
		// recycled view fails the check in onImageLoad and is dropped.
		picture.setTag(url);
		picture.setImageResource(R.drawable.ic_noupload);
		// An empty url keeps only the placeholder and starts no load; url must be non-null because
		// equals is called on it.
		if (!url.equals("")) {
			imageLoader.loadImage(position, url, new SyncImageLoader.OnImageLoadListener() {

				@Override
				public void onImageLoad(Integer position, Drawable drawable) {
					if (url.equals(picture.getTag())) {
						picture.setImageDrawable(drawable);
					}
				}

				@Override
				public void onError(Integer position) {
				}
			});
		}
	}
}
