package com.hc360.mmt.memcached.mo.user;

import java.io.Serializable;

/**
 * Stand-in for the portal cache jar's SSOSecurityMO: the cached member behind a security cookie's
 * uuid. Only the members the helpers call.
 */
public class SSOSecurityMO implements Serializable {

	private static final long serialVersionUID = 1L;
	private String uuid;
	private long userID;
	private String name;
	private boolean onlytimeout;

	/** The int the helpers pass (0) is taken and not used here. */
	public SSOSecurityMO(int version) {
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public long getUserID() {
		return userID;
	}

	public void setUserID(long userID) {
		this.userID = userID;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isOnlytimeout() {
		return onlytimeout;
	}

	public void setOnlytimeout(boolean onlytimeout) {
		this.onlytimeout = onlytimeout;
	}

}
