/*
 * Holds a password safety rating that SSOHelper.verifyPasswordSafe returns, or null for an unknown
 * account. In the tests "Abc123!x" rates pwdintension 4 and score 80, a cached score replaces the
 * computed one, and isbindphone becomes true after bindUserPhone.
 */
package com.hc360.sso.rsf;

import java.io.Serializable;

/**
 * How safe an account's password is; SSOHelper.getSecurityScoreResultTypeDesc() names its XML type.
 */
public class SecurityScoreResult implements Serializable {

	private static final long serialVersionUID = 1L;
	private long userid;
	private int score;
	private int pwdintension;
	private boolean isbindphone;

	public long getUserid() {
		return userid;
	}

	public void setUserid(long userid) {
		this.userid = userid;
	}

	public int getScore() {
		return score;
	}

	public void setScore(int score) {
		this.score = score;
	}

	public int getPwdintension() {
		return pwdintension;
	}

	public void setPwdintension(int pwdintension) {
		this.pwdintension = pwdintension;
	}

	public boolean isIsbindphone() {
		return isbindphone;
	}

	public void setIsbindphone(boolean isbindphone) {
		this.isbindphone = isbindphone;
	}

}
