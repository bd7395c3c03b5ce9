/*
 * Serializable record of one stock line: product, model, colour, images, price, size and the
 * quality counts. All of these are held as strings that default to empty, plus a list of SizeBeen
 * entries. Several fields have setters only, so code in this document can write them but never
 * read them back.
 */
package com.galrinix.distribution.been;

import java.io.Serializable;
import java.util.ArrayList;

public class StockBeen implements Serializable {

	private static final long serialVersionUID = 1L;

	private String productId = "";
	private String productNo = "";
	private String productName = "";
	private String model = "";
	private String colorId = "";
	private String colorNo = "";
	private String colorName = "";
	private String imageUrl = "";
	private String bigImageUrl = "";
	/**
	 * Price and the quality counts are stored as text, not numbers, so any arithmetic must parse
	 * them first.
	 */
	private String singlePrice = "";
	private String sizeNo = "";
	private String sizeName = "";
	private String quality = "";
	private String totalQuality = "";
	/**
	 * Starts as an empty list, so getSizeList stays non-null unless setSizeList is given null.
	 */
	private ArrayList<SizeBeen> sizeList = new ArrayList<SizeBeen>();

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public String getProductNo() {
		return productNo;
	}

	public void setProductNo(String productNo) {
		this.productNo = productNo;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public String getModel() {
		return model;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public void setColorId(String colorId) {
		this.colorId = colorId;
	}

	public void setColorNo(String colorNo) {
		this.colorNo = colorNo;
	}

	public String getColorName() {
		return colorName;
	}

	public void setColorName(String colorName) {
		this.colorName = colorName;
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

	public void setSinglePrice(String singlePrice) {
		this.singlePrice = singlePrice;
	}

	public void setSizeNo(String sizeNo) {
		this.sizeNo = sizeNo;
	}

	public void setSizeName(String sizeName) {
		this.sizeName = sizeName;
	}

	public void setQuality(String quality) {
		this.quality = quality;
	}

	public void setTotalQuality(String totalQuality) {
		this.totalQuality = totalQuality;
	}

	/**
	 * Returns the live list, so a caller's additions or removals change this object.
	 */
	public ArrayList<SizeBeen> getSizeList() {
		return sizeList;
	}

	public void setSizeList(ArrayList<SizeBeen> sizeList) {
		this.sizeList = sizeList;
	}
}
