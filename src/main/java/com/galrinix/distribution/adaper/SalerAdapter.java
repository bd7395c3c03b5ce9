/*
 * Lets MenuAdapter label each item by casting it to MerchantBeen and taking its name, so every
 * item it receives must be a MerchantBeen.
 */
package com.galrinix.distribution.adaper;

import android.content.Context;

import com.galrinix.distribution.been.MerchantBeen;

/**
 * 商家下拉菜单适配器
 */
public class SalerAdapter extends MenuAdapter {

	public SalerAdapter(Context context) {
		super(context);
	}

	@Override
	protected String getName(Object item) {
		return ((MerchantBeen) item).getName();
	}
}
