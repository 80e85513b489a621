package com.hc360.mmt.memcached;

import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the portal cache jar's MemcachedHelper, whose memcached servers cannot be had: an
 * in-memory cache per class and key that honours the expiry date given to putMcdb. Only the
 * members the helpers call.
 */
public class MemcachedHelper {

	private static final Map<String, Object[]> cache = new ConcurrentHashMap<String, Object[]>();

	public static Object getMcdb(String key, Class<?> type) {
		Object[] entry = cache.get(type.getName() + ':' + key);
		if (entry == null)
			return null;
		if (entry[1] != null && !((Date) entry[1]).after(new Date())) {
			removeMcdb(key, type);
			return null;
		}
		return entry[0];
	}

	/**
	 * Stores value under its class and key until expiry (null: no expiry); the flag is taken
	 * and not used here. Returns whether it stored.
	 */
	public static boolean putMcdb(String key, Object value, Date expiry, boolean flag) {
		if (key == null || value == null)
			return false;
		cache.put(value.getClass().getName() + ':' + key, new Object[] { value, expiry });
		return true;
	}

	public static void removeMcdb(String key, Class<?> type) {
		cache.remove(type.getName() + ':' + key);
	}

	public static Object get(long key, Class<?> type) {
		return getMcdb(String.valueOf(key), type);
	}

}
