/*
 * Holds one account as SSOHelper.findUserInfo returns it, looked up by user ID with an optional
 * login ID. The tests show the registration arguments landing here: the login ID, e-mail address
 * and user type from addNewUser, and the IP from addNewUserByIp50. updateEmail, updateUserStatus
 * and add263Email change emailAddr, userStatus and hasMailBox afterwards.
 */
package com.hc360.sso;

import java.io.Serializable;
import java.util.Calendar;

/**
 * An account as the SSO web service returns it; SSOHelper.getUserInfoTypeDesc() names its XML type.
 */
public class UserInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	private Calendar dateCreated;
	private String emailAddr;
	/**
	 * Becomes true once add263Email returns 1 for the account, as the tests check.
	 */
	private boolean hasMailBox;
	private Calendar lastLogin;
	private String loginID;
	private String portalURL;
	private String sender;
	private long userID;
	private String userIP;
	/**
	 * Holds whatever number updateUserStatus last stored; the tests set 3 and read 3 back.
	 */
	private int userStatus;
	private int userTypeID;
	private boolean validEmail;

	public Calendar getDateCreated() {
		return dateCreated;
	}

	public void setDateCreated(Calendar dateCreated) {
		this.dateCreated = dateCreated;
	}

	public String getEmailAddr() {
		return emailAddr;
	}

	public void setEmailAddr(String emailAddr) {
		this.emailAddr = emailAddr;
	}

	public boolean isHasMailBox() {
		return hasMailBox;
	}

	public void setHasMailBox(boolean hasMailBox) {
		this.hasMailBox = hasMailBox;
	}

	public Calendar getLastLogin() {
		return lastLogin;
	}

	public void setLastLogin(Calendar lastLogin) {
		this.lastLogin = lastLogin;
	}

	public String getLoginID() {
		return loginID;
	}

	public void setLoginID(String loginID) {
		this.loginID = loginID;
	}

	public String getPortalURL() {
		return portalURL;
	}

	public void setPortalURL(String portalURL) {
		this.portalURL = portalURL;
	}

	public String getSender() {
		return sender;
	}

	public void setSender(String sender) {
		this.sender = sender;
	}

	public long getUserID() {
		return userID;
	}

	public void setUserID(long userID) {
		this.userID = userID;
	}

	public String getUserIP() {
		return userIP;
	}

	public void setUserIP(String userIP) {
		this.userIP = userIP;
	}

	public int getUserStatus() {
		return userStatus;
	}

	public void setUserStatus(int userStatus) {
		this.userStatus = userStatus;
	}

	public int getUserTypeID() {
		return userTypeID;
	}

	public void setUserTypeID(int userTypeID) {
		this.userTypeID = userTypeID;
	}

	public boolean isValidEmail() {
		return validEmail;
	}

	public void setValidEmail(boolean validEmail) {
		this.validEmail = validEmail;
	}

}
