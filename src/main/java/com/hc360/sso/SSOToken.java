/*
 * Holds the signed-in member that SSOHelper.findSSOUser reads from the SSO token cookie, and that
 * findTimeoutSSOUser rebuilds from the cache entry a security cookie names. The tests sign
 * sessionID, userID, name, userIP, hostName, clusterID, maxAge and timeStamp in that order.
 */
package com.hc360.sso;

import java.io.Serializable;

/**
 * The signed-in member read from the SSO token cookie.
 */
public class SSOToken implements Serializable {

	private static final long serialVersionUID = 1L;
	private String name;
	private String sessionID;
	/**
	 * Parsed as a long; a non-numeric value makes findSSOUser return null rather than throw.
	 */
	private long userID;
	private String userIP;
	private String hostName;
	private String clusterID;
	/**
	 * Expiry in epoch milliseconds; findSSOUser returns null once this time has passed.
	 */
	private long maxAge;
	private long timeStamp;

	public SSOToken() {
	}

	public SSOToken(String name) {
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

	public String getUserIP() {
		return userIP;
	}

	public void setUserIP(String userIP) {
		this.userIP = userIP;
	}

	public String getHostName() {
		return hostName;
	}

	public void setHostName(String hostName) {
		this.hostName = hostName;
	}

	public String getClusterID() {
		return clusterID;
	}

	public void setClusterID(String clusterID) {
		this.clusterID = clusterID;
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
