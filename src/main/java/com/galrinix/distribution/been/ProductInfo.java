/*
 * Bundles one merchant with its product list so that both can travel together in a single Message.
 * Both fields stay null until set, and DetailSalerActivity reads both.
 */
package com.galrinix.distribution.been;

import java.io.Serializable;
import java.util.ArrayList;

public class ProductInfo implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	private ArrayList<ProductBeen> productList=null;
	
	private MerchantBeen been=null;

	public ArrayList<ProductBeen> getProductList() {
		return productList;
	}

	public void setProductList(ArrayList<ProductBeen> productList) {
		this.productList = productList;
	}

	public MerchantBeen getBeen() {
		return been;
	}

	public void setBeen(MerchantBeen been) {
		this.been = been;
	}
	
	
	
	
	
	

}
