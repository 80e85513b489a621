package com.hc360.mmt.memcached.mo.user;

import java.io.Serializable;

/**
 * Stand-in for the portal cache jar's UserSecurityScoreMO: a member's cached password safety
 * score. Only the members the helpers call.
 */
public class UserSecurityScoreMO implements Serializable {

	private static final long serialVersionUID = 1L;
	private boolean mobilebind;
	private int pwdintension;
	private int score;

	public boolean isMobilebind() {
		return mobilebind;
	}

	public void setMobilebind(boolean mobilebind) {
		this.mobilebind = mobilebind;
	}

	public int getPwdintension() {
		return pwdintension;
	}

	public void setPwdintension(int pwdintension) {
		this.pwdintension = pwdintension;
	}

	public int getScore() {
		return score;
	}

	public void setScore(int score) {
		this.score = score;
	}

}
