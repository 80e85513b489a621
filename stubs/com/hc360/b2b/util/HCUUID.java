package com.hc360.b2b.util;

import java.util.UUID;

/**
 * Stand-in for the portal util jar's HCUUID, which cannot be had: a new unique id with no '-'
 * in it, since the security cookie is split on '-'.
 */
public class HCUUID {

	public String createUUID() {
		return UUID.randomUUID().toString().replace("-", "");
	}

}
