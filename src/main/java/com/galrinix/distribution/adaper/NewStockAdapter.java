/*
 * Shows stock rows as product number, name and colour joined by two spaces, from a list replaced
 * wholesale through getData. Each row view is tagged with its position.
 */
package com.galrinix.distribution.adaper;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galrinix.distribution.R;
import com.galrinix.distribution.been.StockBeen;

import java.util.ArrayList;

/**
 * 库存列表适配器
 */
public class NewStockAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<StockBeen> beens = new ArrayList<StockBeen>();

	public NewStockAdapter(Context context, ListView listView) {
		mContext = context;
	}

	/**
	 * The list is kept as given; getCount calls size on it directly, so it must be non-null.
	 */
	public void getData(ArrayList<StockBeen> list) {
		beens = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return beens.size();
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
			convertView = View.inflate(mContext, R.layout.newstock_item_layout, null);
		}
		StockBeen been = beens.get(position);
		((TextView) convertView.findViewById(R.id.name)).setText(been.getProductNo() + "  "
				+ been.getProductName() + "  " + been.getColorName());
		// The position tag lets code holding only the row view find its index in the current list.
		convertView.setTag(position);
		return convertView;
	}
}
