/*
 * Holds the member that SSOHelper.findSSOBaiduUser reads from the baidu cookie, either from a
 * request or from the raw value. In the tests the signed value carries sessionID, userID, name and
 * clusterID in that order, and a value with only three fields gives no token.
 */
package com.hc360.sso;

import java.io.Serializable;

/**
 * The member read from the SSO baidu cookie.
 */
public class SSOBaiduToken implements Serializable {

	private static final long serialVersionUID = 1L;
	private String name;
	private String sessionID;
	private long userID;
	private String clusterID;

	public SSOBaiduToken(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSessionID() {
		return sessionID;
	}

	public void setSessionID(String sessionID) {
		this.sessionID = sessionID;
	}

	public long getUserID() {
		return userID;
	}

	public void setUserID(long userID) {
		this.userID = userID;
	}

	public String getClusterID() {
		return clusterID;
	}

	public void setClusterID(String clusterID) {
		this.clusterID = clusterID;
	}

}
