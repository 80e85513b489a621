/*
 * Holds the worker that SSOHelper.findSSOWorker reads from the inner token cookie. In the tests
 * the signed value lists sessionID, ssoID, name, realName, hostName, userIP, maxAge and timeStamp
 * in that order. A maxAge in the past gives no worker, while 0 is accepted.
 */
package com.hc360.sso;

import java.io.Serializable;

/**
 * The worker read from the SSO inner token cookie.
 */
public class SSOInnerToken implements Serializable {

	private static final long serialVersionUID = 1L;
	private String name;
	private String sessionID;
	private long ssoID;
	private String realName;
	private String hostName;
	private String userIP;
	/**
	 * Expiry in epoch milliseconds, as the tests write it; a time that has already passed makes
	 * findSSOWorker return null.
	 */
	private long maxAge;
	private long timeStamp;

	public SSOInnerToken(String name) {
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

	public long getSsoID() {
		return ssoID;
	}

	public void setSsoID(long ssoID) {
		this.ssoID = ssoID;
	}

	public String getRealName() {
		return realName;
	}

	public void setRealName(String realName) {
		this.realName = realName;
	}

	public String getHostName() {
		return hostName;
	}

	public void setHostName(String hostName) {
		this.hostName = hostName;
	}

	public String getUserIP() {
		return userIP;
	}

	public void setUserIP(String userIP) {
		this.userIP = userIP;
	}

	public long getMaxAge() {
		return maxAge;
	}

	public void setMaxAge(long maxAge) {
		this.maxAge = maxAge;
	}

	public long getTimeStamp() {
		return timeStamp;
	}

	public void setTimeStamp(long timeStamp) {
		this.timeStamp = timeStamp;
	}

}
