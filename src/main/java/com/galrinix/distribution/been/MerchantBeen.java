/*
 * Serializable holder for one merchant's profile, contact and confirmation fields, filled by
 * setters and read back by getters. Every String defaults to an empty string, so getters return
 * null only if a setter stored null. DetailSalerActivity relies on this when it tests
 * getIconUrl().equals("") without a null check. Both int fields start at -1 until a setter assigns
 * them.
 */
package com.galrinix.distribution.been;

import java.io.Serializable;

public class MerchantBeen implements Serializable{
	
	/**
	 * A fixed serialVersionUID keeps objects serialized into Bundles or Intents readable as long
	 * as the field types stay compatible.
	 */
	private static final long serialVersionUID = 1L;

	private String salerId = "";
	private String name = "";
	/**
	 * Starts at -1 and keeps that value until setUserConfirm is called.
	 */
	private int userConfirm = -1;
	/**
	 * An empty value makes DetailSalerActivity fall back to the icon URL passed in its Intent.
	 */
	private String iconUrl = "";
	private String qq="";
	/**
	 * DetailSalerActivity shows this as underlined text and opens it in a web view when tapped.
	 */
	private String photoUrl="";
	private String linkName="";
	private String buyerKnow="";
	private String salerNotice="";
	/**
	 * Starts at -1 in the same way as userConfirm.
	 */
	private int confirmStatus=-1;
	private String confirmInfo="";
	private String linkPhone="";
	
	
	public String getLinkName() {
		return linkName;
	}

	public void setLinkName(String linkName) {
		this.linkName = linkName;
	}

	public String getBuyerKnow() {
		return buyerKnow;
	}

	public void setBuyerKnow(String buyerKnow) {
		this.buyerKnow = buyerKnow;
	}

	public String getSalerNotice() {
		return salerNotice;
	}

	public void setSalerNotice(String salerNotice) {
		this.salerNotice = salerNotice;
	}

	public String getSalerId() {
		return salerId;
	}

	public void setSalerId(String salerId) {
		this.salerId = salerId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getUserConfirm() {
		return userConfirm;
	}

	public void setUserConfirm(int userConfirm) {
		this.userConfirm = userConfirm;
	}
	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public String getQq() {
		return qq;
	}

	public void setQq(String qq) {
		this.qq = qq;
	}

	public String getPhotoUrl() {
		return photoUrl;
	}

	public void setPhotoUrl(String photoUrl) {
		this.photoUrl = photoUrl;
	}

	public int getConfirmStatus() {
		return confirmStatus;
	}

	public void setConfirmStatus(int confirmStatus) {
		this.confirmStatus = confirmStatus;
	}

	public String getConfirmInfo() {
		return confirmInfo;
	}

	public void setConfirmInfo(String confirmInfo) {
		this.confirmInfo = confirmInfo;
	}

	public String getLinkPhone() {
		return linkPhone;
	}

	public void setLinkPhone(String linkPhone) {
		this.linkPhone = linkPhone;
	}
	
	
	 
}
