/*
 * Menu adapter whose rows show the name of each CategoryBeen item, instead of casting the item to
 * a String.
 */
package com.galrinix.distribution.adaper;

import android.content.Context;

import com.galrinix.distribution.been.CategoryBeen;

/**
 * 类别下拉菜单适配器
 */
public class CategoryAdapter extends MenuAdapter {

	public CategoryAdapter(Context context) {
		super(context);
	}

	@Override
	protected String getName(Object item) {
		return ((CategoryBeen) item).getName();
	}
}
