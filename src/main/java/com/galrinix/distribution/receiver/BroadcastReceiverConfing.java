/*
 * Builds each broadcast action string by appending a suffix to the application's package name
 * constant, so senders and receivers share one value per action.
 */
package com.galrinix.distribution.receiver;

import com.galrinix.distribution.application.AnftPassDistributionApplication;

/**
 * 广播接受的action设置类
 */
public class BroadcastReceiverConfing {
	private static final String PACKAGE = AnftPassDistributionApplication.PACKAGENAME;
	public static final String ACTION_MERCHANT = PACKAGE + "merchant";
	public static final String ACTION_STOCK = PACKAGE + "stock";
	public static final String ACTION_SALER = PACKAGE + "saler";
	public static final String ACTION_LOADINGDATA = PACKAGE + "action_Loadingdata";
}
