/*
 * Feeds a merchant ListView: each row shows name, confirm info, an optional details block and an
 * icon. Clicks on four row buttons are posted as messages to the Handler given through
 * OnClickHandler. Expansion state lives in a set of positions that getData clears and expand
 * toggles; both refresh the list through notifyDataSetChanged.
 */
package com.galrinix.distribution.adaper;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galrinix.distribution.R;
import com.galrinix.distribution.been.MerchantBeen;
import com.galrinix.distribution.utils.SyncImageLoader;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 商家列表适配器，列表项的点击交给handler：0 申请，1 详情，2 下单，3 展开(arg1为位置)
 */
public class MerchantAdapter extends BaseAdapter {

	private Context mContext;
	private List<MerchantBeen> beens = new ArrayList<MerchantBeen>();
	private Handler clickHandler;
	/**
	 * Positions whose details block is shown; keyed by index, so it is only meaningful for the
	 * current list.
	 */
	private Set<Integer> expanded = new HashSet<Integer>();
	private SyncImageLoader imageLoader = new SyncImageLoader();

	public MerchantAdapter(Context context, ListView listView) {
		mContext = context;
	}

	/**
	 * A null list becomes an empty one; expansions are cleared because the stored positions
	 * referred to the old rows.
	 */
	public void getData(List<MerchantBeen> list) {
		beens = list == null ? new ArrayList<MerchantBeen>() : list;
		expanded.clear();
		notifyDataSetChanged();
	}

	public void OnClickHandler(Handler handler) {
		clickHandler = handler;
	}

	/**
	 * 展开或收起某一项的详细信息
	 */
	public void expand(int position) {
		// Toggle: Set.remove returns false when the position was absent, so it is added instead;
		// calling expand(2) twice leaves the set unchanged.
		if (!expanded.remove(position)) {
			expanded.add(position);
		}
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.item_merchant_layout, null);
		}
		final MerchantBeen been = beens.get(position);
		((TextView) convertView.findViewById(R.id.introduce)).setText(been.getName());
		((TextView) convertView.findViewById(R.id.apply)).setText(been.getConfirmInfo());
		// Visibility is set on every bind, not only on new rows, so a recycled view never keeps
		// another row's expanded state.
		convertView.findViewById(R.id.more).setVisibility(
				expanded.contains(position) ? View.VISIBLE : View.GONE);
		((TextView) convertView.findViewById(R.id.more)).setText("QQ：" + been.getQq()
				+ "\n电话：" + been.getLinkPhone() + "\n" + been.getBuyerKnow());
		ImageAdapter.showImage(imageLoader, (ImageView) convertView.findViewById(R.id.salerpicture), position,
				been.getIconUrl());
		// Listeners are rebound on each bind so a recycled view reports its current position and
		// merchant.
		bindClick(convertView.findViewById(R.id.apply), 0, position, been);
		bindClick(convertView.findViewById(R.id.detail), 1, position, been);
		bindClick(convertView.findViewById(R.id.jump), 2, position, been);
		bindClick(convertView.findViewById(R.id.expamd), 3, position, been);
		return convertView;
	}

	private void bindClick(View view, final int what, final int position, final MerchantBeen been) {
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (clickHandler != null) {
					// Message.what is the action code, arg1 the position and obj the MerchantBeen;
					// with no handler set the click is ignored.
					clickHandler.obtainMessage(what, position, 0, been).sendToTarget();
				}
			}
		});
	}
}
