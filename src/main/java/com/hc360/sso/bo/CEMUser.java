/*
 * Holds one signed-in user's session details (portal, user ids and name, session id, client IP,
 * host, max age) as a serializable value object. Every field has a plain getter and setter with no
 * checks, and toString writes all eight fields one per line in a fixed order.
 */
package com.hc360.sso.bo;

import java.io.Serializable;

public class CEMUser implements Serializable{

	/**
	 * Fixed so serialized instances stay readable after compatible class changes; changing it
	 * makes older serialized forms fail with InvalidClassException.
	 */
	private static final long serialVersionUID = -1394487479376307191L;
	private String portalId;
	private long userId;
	private  String cemUserName;
	private String cemUserId;
	private String sessionID;
	private String userIP;
	private String hostName;
	
	/**
	 * Stays 0 until setMaxAge is called; no range is enforced.
	 */
	private long maxAge;
	
	
	/**
	 * @return the maxAge
	 */
	public long getMaxAge() {
		return maxAge;
	}

	/**
	 * @param maxAge the maxAge to set
	 */
	public void setMaxAge(long maxAge) {
		this.maxAge = maxAge;
	}

	public String getCemUserId() {
		return cemUserId;
	}

	public void setCemUserId(String cemUserId) {
		this.cemUserId = cemUserId;
	}

	public String getCemUserName() {
		return cemUserName;
	}

	public void setCemUserName(String cemUserName) {
		this.cemUserName = cemUserName;
	}

	public String getPortalId() {
		return portalId;
	}

	public void setPortalId(String portalId) {
		this.portalId = portalId;
	}

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	/**
	 * @return the hostName
	 */
	public String getHostName() {
		return hostName;
	}

	/**
	 * @param hostName the hostName to set
	 */
	public void setHostName(String hostName) {
		this.hostName = hostName;
	}

	/**
	 * @return the sessionID
	 */
	public String getSessionID() {
		return sessionID;
	}

	public void setSessionID(String sessionID) {
		this.sessionID = sessionID;
	}

	/**
	 * @return the userIP
	 */
	public String getUserIP() {
		return userIP;
	}

	/**
	 * @param userIP the userIP to set
	 */
	public void setUserIP(String userIP) {
		this.userIP = userIP;
	}

	@Override
	public String toString() {
		// Fields are joined by '\n' with no trailing newline. Unset fields appear as "null" (or 0
		// for longs), e.g. sessionID "s1" and userId 5 alone give
		// "s1\n5\n0\nnull\nnull\nnull\nnull\nnull".
		final StringBuilder sb = new StringBuilder();
		sb.append(sessionID);
		sb.append('\n');
		sb.append(userId);
		sb.append('\n');
		sb.append(maxAge);
		sb.append('\n');
		sb.append(userIP);
		sb.append('\n');
		sb.append(hostName);
		sb.append('\n');
		sb.append(portalId);
		sb.append('\n');
		sb.append(cemUserName);
		sb.append('\n');
		sb.append(cemUserId);
		return sb.toString();
	}

}
