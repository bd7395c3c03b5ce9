/*
 * Serializable holder for one product's code, name, small image URL and large image URL. Every
 * field starts as an empty string rather than null, but the setters store whatever they are given.
 */
package com.galrinix.distribution.been;

import java.io.Serializable;

public class ProductBeen implements Serializable {

	private static final long serialVersionUID = 1L;

	private String productCode = "";
	private String productName = "";
	private String imageUrl = "";
	private String bigImageUrl = "";

	public void setProductCode(String productCode) {
		this.productCode = productCode;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getBigImageUrl() {
		return bigImageUrl;
	}

	public void setBigImageUrl(String bigImageUrl) {
		this.bigImageUrl = bigImageUrl;
	}
}
