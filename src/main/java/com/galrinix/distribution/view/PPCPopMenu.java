/*
 * Popup window that holds a ListView. Callers supply its adapter and item-click listener, then
 * show it below an anchor view, where it takes the anchor's width.
 */
package com.galrinix.distribution.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.galrinix.distribution.R;

/**
 * 下拉菜单：在锚点控件下方弹出一个列表
 */
public class PPCPopMenu extends PopupWindow {

	private ListView listView;

	public PPCPopMenu(Context context) {
		super(context);
		View view = LayoutInflater.from(context).inflate(R.layout.ppc_popmenu,
				null);
		listView = (ListView) view.findViewById(R.id.listView);
		setContentView(view);
		setWidth(LayoutParams.WRAP_CONTENT);
		setHeight(LayoutParams.WRAP_CONTENT);
		// Being focusable and outside-touchable lets a tap outside the popup or the back key close
		// it.
		setFocusable(true);
		setOutsideTouchable(true);
		// 设置背景后点击外部才能关闭
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}

	/**
	 * 设置菜单数据
	 */
	public void setMuneAdapter(ListAdapter adapter) {
		listView.setAdapter(adapter);
	}

	/**
	 * 菜单项点击
	 */
	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		listView.setOnItemClickListener(listener);
	}

	/**
	 * 在控件下方弹出，宽度与控件一致
	 */
	@Override
	public void showAsDropDown(View parent) {
		// A zero width means the anchor has not been laid out yet; the popup then keeps its
		// previous width, which is wrap_content on first show.
		if (parent.getWidth() > 0) {
			setWidth(parent.getWidth());
		}
		super.showAsDropDown(parent);
		// update applies the width change to the popup that is already showing.
		update();
	}
}
