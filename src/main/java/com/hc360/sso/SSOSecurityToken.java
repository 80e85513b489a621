package com.hc360.sso;

import java.io.Serializable;

/**
 * The security cookie that guards a session: when it was last used, the uuid of its cache entry,
 * how the member logged in and whether the login came from SSO (1) or was timed out (2).
 */
public class SSOSecurityToken implements Serializable {

	private static final long serialVersionUID = 1L;
	private String uuid;
	/**
	 * Written as yyyyMMdd.HHmmss, which holds no '-'. A value two hours old logs the member out; a
	 * current one does not.
	 */
	private String lastOperTime;
	private int logintype;
	/**
	 * SSOHelper rewrites 1 to 0 once it has read the member, and writes 2 when the idle limit logs
	 * the member out.
	 */
	private int firstlogin;
	/**
	 * This is the last field after the split, so a '-' in uuid or passTip would shift every field
	 * after it.
	 */
	private String passTip;

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getLastOperTime() {
		return lastOperTime;
	}

	public void setLastOperTime(String lastOperTime) {
		this.lastOperTime = lastOperTime;
	}

	public int getLogintype() {
		return logintype;
	}

	public void setLogintype(int logintype) {
		this.logintype = logintype;
	}

	public int getFirstlogin() {
		return firstlogin;
	}

	public void setFirstlogin(int firstlogin) {
		this.firstlogin = firstlogin;
	}

	public String getPassTip() {
		return passTip;
	}

	public void setPassTip(String passTip) {
		this.passTip = passTip;
	}

	/**
	 * The cookie's value, split on '-' by SSOHelper: lastOperTime-uuid-logintype-firstlogin-passTip.
	 */
	@Override
	public String toString() {
		return lastOperTime + "-" + uuid + "-" + logintype + "-" + firstlogin + "-" + passTip;
	}

}
