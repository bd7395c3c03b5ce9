/*
 * Serializable holder for a user's verify code, customer id, user id and name, each with a getter
 * and a setter. All four start as empty strings.
 */
package com.galrinix.distribution.been;

import java.io.Serializable;

public class UserBeen implements Serializable {

	private static final long serialVersionUID = 1L;

	private String verifyCode = "";
	private String customerId = "";
	private String userid = "";
	private String userName = "";

	public String getVerifyCode() {
		return verifyCode;
	}

	public void setVerifyCode(String verifyCode) {
		this.verifyCode = verifyCode;
	}

	public String getCustomerId() {
		return customerId;
	}

	public void setCustomerId(String customerId) {
		this.customerId = customerId;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}
}
