/*
 * Backs a dropdown list with any list of items, and each row is one TextView filled with whatever
 * getName returns. Items come either from a string-array resource or from getData. Subclasses
 * override getName when the items are not Strings.
 */
package com.galrinix.distribution.adaper;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galrinix.distribution.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 下拉菜单适配器，菜单项为字符串
 */
public class MenuAdapter extends BaseAdapter {

	private Context mContext;
	private List<?> items = new ArrayList<Object>();

	public MenuAdapter(Context context) {
		mContext = context;
	}

	/**
	 * 从字符串数组资源读取菜单项
	 */
	public void getFlagName(int arrayRes) {
		getData(Arrays.asList(mContext.getResources().getStringArray(arrayRes)));
	}

	/**
	 * 设置菜单项，null为空菜单
	 */
	public void getData(List<?> list) {
		// A null list becomes an empty one, so getCount and getView never touch null;
		// notifyDataSetChanged makes the attached list redraw with the new items.
		items = list == null ? new ArrayList<Object>() : list;
		notifyDataSetChanged();
	}

	/**
	 * 菜单项显示的名称
	 */
	protected String getName(Object item) {
		// The default assumes String items; any other item type throws ClassCastException here
		// unless a subclass overrides this method.
		return (String) item;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.menu_item_layout, null);
		}
		((TextView) convertView.findViewById(R.id.flagName)).setText(getName(items.get(position)));
		return convertView;
	}
}
