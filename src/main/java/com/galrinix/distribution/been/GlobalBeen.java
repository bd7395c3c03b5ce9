/*
 * Holds one app-wide static list of merchant beans, null until assigned.
 */
package com.galrinix.distribution.been;

import java.util.ArrayList;

public class GlobalBeen {
	
   public static ArrayList<MerchantBeen> LIST_STOCK_BEENS=null;
   
}
