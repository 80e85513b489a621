/*
 * Holds the ticket that lets an admin act as a member. HCAdminHelper.addAdminTicket issues it into
 * a cookie, and findAdminTicket parses it back from a request or from the raw cookie value. The
 * nine fields, in toString order, are the fields the signed ticket carries in the tests.
 */
package com.hc360.sso.bo;

import java.io.Serializable;

/**
 * Serializable bean holding an admin's ticket to act as a member; plain getters and setters with
 * no checks.
 */
public class HCAdminUser implements Serializable {

	private static final long serialVersionUID = 1L;
	private String sessionID;
	/**
	 * Must be non-zero for addAdminTicket to issue a ticket; the tests get result 1 when either
	 * adminId or userId is 0.
	 */
	private long adminId;
	private String adminName;
	private long userId;
	/**
	 * Expiry in epoch milliseconds; a ticket whose time has passed reads back as null.
	 */
	private long maxAge;
	private long timeStamp;
	private String name;
	private String userIP;
	private String hostName;

	public HCAdminUser() {
	}

	public HCAdminUser(String name) {
		this.name = name;
	}

	public String getSessionID() {
		return sessionID;
	}

	public void setSessionID(String sessionID) {
		this.sessionID = sessionID;
	}

	public long getAdminId() {
		return adminId;
	}

	public void setAdminId(long adminId) {
		this.adminId = adminId;
	}

	public String getAdminName() {
		return adminName;
	}

	public void setAdminName(String adminName) {
		this.adminName = adminName;
	}

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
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

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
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

	/**
	 * Fields are joined with '\n' in the order HCAdminHelper.findAdminTicket reads them back,
	 * sessionID first and hostName last; nulls print as "null".
	 */
	@Override
	public String toString() {
		// Example: with sessionID s, adminId 7, adminName root and userId 1001, the text begins
		// "s\n7\nroot\n1001\n", the same first four fields the tests sign.
		final StringBuilder sb = new StringBuilder();
		sb.append(sessionID).append('\n');
		sb.append(adminId).append('\n');
		sb.append(adminName).append('\n');
		sb.append(userId).append('\n');
		sb.append(maxAge).append('\n');
		sb.append(timeStamp).append('\n');
		sb.append(name).append('\n');
		sb.append(userIP).append('\n');
		sb.append(hostName);
		return sb.toString();
	}

}
