/*
 * Tests SSOHelper's cookie readers, the security cookie that tracks idle time, and logout, with
 * every cookie value built as the SSO server builds it. The static helpers here are also imported
 * by the other two test classes. sign turns fields into a signed, encrypted token, request wraps
 * name/value pairs as cookies, and securityCookie writes a security cookie a given number of hours
 * old. Cache entries reached through MemcachedHelper link a security cookie's uuid to a member,
 * which lets later visits find the member with no token.
 */
package com.hc360.sso;

import static org.junit.Assert.*;

import com.hc360.b2b.util.DateUtils;
import com.hc360.mmt.memcached.MemcachedHelper;
import com.hc360.mmt.memcached.mo.user.SSOSecurityMO;
import com.hc360.sso.ws.SSOWebService;

import java.lang.reflect.Field;
import java.util.Date;
import java.util.Properties;

import javax.servlet.http.Cookie;

import org.apache.commons.codec.digest.DigestUtils;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

/** The cookie, session and logout jobs, with cookies built as the SSO server builds them. */
public class SSOHelperTest {

	/**
	 * Loaded once from /SSO.properties on the classpath; the cookie names, the secret key and
	 * salt, and the cookie domain used below all come from it.
	 */
	static final Properties props = new Properties();
	static {
		try {
			props.load(SSOHelperTest.class.getResourceAsStream("/SSO.properties"));
		} catch (Exception e) {
			// A missing or unreadable file fails class loading, so every test here and in the
			// classes importing these helpers fails at once.
			throw new ExceptionInInitializerError(e);
		}
	}

	/** The fields joined with '\n', then '\n' and their salted md5, DESede-encrypted, in hex. */
	static String sign(String... fields) throws Exception {
		// Example: sign("a", "b") takes "a\nb", appends "\n" and the md5Hex of "a\nb" followed by
		// the salt, then encrypts the whole text. A value hashed without the salt fails the check,
		// as badTokensGiveNoMember shows.
		String src = String.join("\n", fields);
		return encrypt(src + '\n' + DigestUtils.md5Hex(src + props.getProperty("SSO.Secret.Salt")));
	}

	/** Encrypted as the SSO server does it. */
	static String encrypt(String src) throws Exception {
		// Encrypts with the web service's GetDESEncryptHex and the configured key, the same key
		// the helpers' settings name.
		return new SSOWebService().GetDESEncryptHex(src, props.getProperty("SSO.Secret.Key"));
	}

	/** The settings a helper class loaded, to change one for a test. */
	static Properties liveProps(Class<?> helper) throws Exception {
		// Reflection reaches the private static props of the given class. A test changes a value
		// in place and must restore it in a finally block, since later calls share the same
		// object.
		Field field = helper.getDeclaredField("props");
		field.setAccessible(true);
		return (Properties) field.get(null);
	}

	static String future() {
		// Ten minutes ahead (600000 ms), used as a maxAge that has not yet passed.
		return String.valueOf(System.currentTimeMillis() + 600000);
	}

	static MockHttpServletRequest request(String... namesAndValues) {
		MockHttpServletRequest request = new MockHttpServletRequest();
		// Pairs are name then value, and integer division drops an odd trailing name. A name that
		// is a key in SSO.properties is replaced by its configured cookie name.
		Cookie[] cookies = new Cookie[namesAndValues.length / 2];
		for (int i = 0; i < cookies.length; i++)
			cookies[i] = new Cookie(props.getProperty(namesAndValues[2 * i], namesAndValues[2 * i]), namesAndValues[2 * i + 1]);
		request.setCookies(cookies);
		return request;
	}

	static String securityCookie(int hoursAgo, String uuid, int logintype, int firstlogin) {
		// Example: hoursAgo 2 moves the time back 7200000 ms, and the long literal makes the
		// multiplication long. The time is written as yyyyMMdd.HHmmss, and the last field,
		// passTip, is always 1.
		String time = DateUtils.getString(new Date(System.currentTimeMillis() - hoursAgo * 3600000L), "yyyyMMdd.HHmmss");
		return time + "-" + uuid + "-" + logintype + "-" + firstlogin + "-1";
	}

	static String memberToken() throws Exception {
		// Member alice, user 1001, session sess1, expiring ten minutes ahead with timeStamp 123;
		// readsTheSignedInMember checks each field.
		return sign("sess1", "1001", "alice", "10.0.0.1", "host1", "c1", future(), "123");
	}

	@Test
	public void readsTheSignedInMember() throws Exception {
		String value = memberToken();
		SSOToken user = SSOHelper.findSSOUser(request("SSO.Token.Name", value));
		assertEquals("alice", user.getName());
		assertEquals(1001L, user.getUserID());
		assertEquals("sess1", user.getSessionID());
		assertEquals("10.0.0.1", user.getUserIP());
		assertEquals("host1", user.getHostName());
		assertEquals("c1", user.getClusterID());
		assertEquals(123L, user.getTimeStamp());
		assertEquals("alice", SSOHelper.findSSOUser(value).getName());
		// islogin returns 2 with a valid token, 1 with only a LoginID cookie and 0 with no
		// cookies.
		assertEquals(2, SSOHelper.islogin(request("SSO.Token.Name", value)));
		assertEquals(1, SSOHelper.islogin(request("LoginID", "alice")));
		assertEquals(0, SSOHelper.islogin(request()));
	}

	@Test
	public void readsTheOtherTokens() throws Exception {
		// Each reader picks its own cookie by the configured name and maps the signed fields onto
		// its own token type.
		SSORecallToken recall = SSOHelper.findSSORecallUser(request("ssorecall.cookie.name",
				sign("s2", "77", "3", "bob", "10.0.0.2", "h2", "c2", future(), "5")));
		assertEquals("bob", recall.getName());
		assertEquals(77L, recall.getTempID());
		assertEquals(3, recall.getRecall());
		assertEquals("c2", recall.getClusterID());

		SSOInnerToken worker = SSOHelper.findSSOWorker(request("SSO.InnerToken.Name",
				sign("s3", "88", "carol", "Carol C", "h3", "10.0.0.3", "0", "6")));
		assertEquals("carol", worker.getName());
		assertEquals(88L, worker.getSsoID());
		assertEquals("Carol C", worker.getRealName());
		assertEquals("10.0.0.3", worker.getUserIP());

		String baidu = sign("s4", "99", "dave", "c4");
		SSOBaiduToken token = SSOHelper.findSSOBaiduUser(request("ssobaidu.cookie.name", baidu));
		assertEquals("dave", token.getName());
		assertEquals(99L, token.getUserID());
		assertEquals("c4", token.getClusterID());
		// Like findSSOUser, the baidu reader also takes the raw cookie value.
		assertEquals("dave", SSOHelper.findSSOBaiduUser(baidu).getName());
	}

	@Test
	public void firstVisitSetsTheSecurityCookieAndCachesTheMember() throws Exception {
		MockHttpServletResponse response = new MockHttpServletResponse();
		// With a token but no security cookie, the member is returned and a new security cookie is
		// written to the response.
		SSOToken user = SSOHelper.findSecuritySSOUser(request("SSO.Token.Name", memberToken()), response);
		assertEquals("alice", user.getName());

		String security = response.getCookie(props.getProperty("SSO.SecurityToken.Name")).getValue();
		SSOSecurityToken token = SSOHelper.findTimeoutSSOToken(request("SSO.SecurityToken.Name", security));
		// The new cookie records logintype 1 and is not marked as timed out.
		assertEquals(1, token.getLogintype());
		assertFalse(SSOHelper.isTimeoutLoginout(request("SSO.SecurityToken.Name", security)));
		// findTimeoutSSOUser rebuilds the member from the cache entry that the security cookie's
		// uuid names.
		SSOToken cached = SSOHelper.findTimeoutSSOUser(request("SSO.SecurityToken.Name", security));
		assertEquals("alice", cached.getName());
		assertEquals(1001L, cached.getUserID());

		// the next visit finds the member through the cache, with no SSO token at all
		assertEquals(1001L, SSOHelper.findSecuritySSOUser(request("SSO.SecurityToken.Name", security),
				new MockHttpServletResponse()).getUserID());
	}

	@Test
	public void cookieFromSSOIsRewritten() throws Exception {
		MockHttpServletResponse response = new MockHttpServletResponse();
		MockHttpServletRequest request = request("SSO.Token.Name", memberToken(),
				"SSO.SecurityToken.Name", securityCookie(0, "fromsso", 1, 1));
		// A firstlogin of 1 in the security cookie is what isTimeoutLogin reports as true.
		assertTrue(SSOHelper.isTimeoutLogin(request));
		assertEquals("alice", SSOHelper.findSecuritySSOUser(request, response).getName());
		// The rewritten cookie keeps the uuid in field 1 but resets firstlogin, field 3, to 0.
		String[] rewritten = response.getCookie(props.getProperty("SSO.SecurityToken.Name")).getValue().split("-");
		assertEquals("fromsso", rewritten[1]);
		assertEquals("0", rewritten[3]);
	}

	@Test
	public void anHourIdleLogsOut() throws Exception {
		MockHttpServletResponse response = new MockHttpServletResponse();
		// A security cookie last used two hours ago gives null even with a valid token.
		assertNull(SSOHelper.findSecuritySSOUser(request("SSO.Token.Name", memberToken(),
				"SSO.SecurityToken.Name", securityCookie(2, "idle", 1, 0)), response));
		String out = response.getCookie(props.getProperty("SSO.SecurityToken.Name")).getValue();
		// A firstlogin of 2 marks the timeout; with it isTimeoutLoginout is true, and a later
		// request with a valid token still gets no member.
		assertEquals("2", out.split("-")[3]);
		assertTrue(SSOHelper.isTimeoutLoginout(request("SSO.SecurityToken.Name", out)));
		assertNull(SSOHelper.findSecuritySSOUser(request("SSO.Token.Name", memberToken(),
				"SSO.SecurityToken.Name", out), new MockHttpServletResponse()));
	}

	@Test
	public void underAnHourIdleKeepsTheMemberAndCachesIt() throws Exception {
		// Used just now with logintype 0, the member is returned and cached under the uuid recent
		// with onlytimeout false, unlike the admin case in HCAdminHelperTest.
		assertEquals("alice", SSOHelper.findSecuritySSOUser(request("SSO.Token.Name", memberToken(),
				"SSO.SecurityToken.Name", securityCookie(0, "recent", 0, 0)), new MockHttpServletResponse()).getName());
		SSOSecurityMO mo = (SSOSecurityMO) MemcachedHelper.getMcdb("recent", SSOSecurityMO.class);
		assertEquals(1001L, mo.getUserID());
		assertFalse(mo.isOnlytimeout());
	}

	@Test
	public void logoutClearsTheCookiesAndTheCache() throws Exception {
		MockHttpServletResponse first = new MockHttpServletResponse();
		SSOHelper.findSecuritySSOUser(request("SSO.Token.Name", memberToken()), first);
		String security = first.getCookie(props.getProperty("SSO.SecurityToken.Name")).getValue();

		MockHttpServletResponse response = new MockHttpServletResponse();
		// logout returns true, expires both the token and the security cookie with max age 0, and
		// drops the cache entry, so the old security value no longer finds a member.
		assertTrue(SSOHelper.logout(request("SSO.SecurityToken.Name", security), response));
		assertEquals(0, response.getCookie(props.getProperty("SSO.Token.Name")).getMaxAge());
		assertEquals(0, response.getCookie(props.getProperty("SSO.SecurityToken.Name")).getMaxAge());
		assertNull(SSOHelper.findTimeoutSSOUser(security, request()));

		response = new MockHttpServletResponse();
		// Deleting cookies the request never carried still returns true and writes the deletion
		// cookies.
		assertTrue(SSOHelper.delSSOToken(request(), response));
		assertTrue(SSOHelper.delSSORecallToken(request(), response));
		assertEquals(0, response.getCookie(props.getProperty("SSO.Token.Name")).getMaxAge());
		assertEquals(0, response.getCookie(props.getProperty("ssorecall.cookie.name")).getMaxAge());

		// under the wildcard domain the deletion cookies, like the ones set, carry no domain
		Properties live = liveProps(SSOHelper.class);
		// The wildcard domain also governs deletion cookies; the setting is restored in finally
		// because props is shared.
		live.setProperty("sso.cookie.domain", "*");
		try {
			response = new MockHttpServletResponse();
			SSOHelper.logout(request(), response);
			assertNull(response.getCookie(props.getProperty("SSO.Token.Name")).getDomain());
			assertNull(response.getCookie(props.getProperty("SSO.SecurityToken.Name")).getDomain());
		} finally {
			live.setProperty("sso.cookie.domain", props.getProperty("sso.cookie.domain"));
		}
	}

	@Test
	public void badTokensGiveNoMember() throws Exception {
		String past = String.valueOf(System.currentTimeMillis() - 1000);
		String src = "sess1\n1001\nalice\n10.0.0.1\nhost1\nc1\n" + future() + "\n123";
		// The md5 is taken without the salt, so the signature check fails.
		assertNull("bad signature", SSOHelper.findSSOUser(encrypt(src + "\n" + DigestUtils.md5Hex(src))));
		assertNull("expired", SSOHelper.findSSOUser(sign("sess1", "1001", "alice", "ip", "h", "c", past, "1")));
		assertNull("field count", SSOHelper.findSSOUser(sign("sess1", "1001", "alice")));
		// A non-numeric userID gives null rather than an exception.
		assertNull("not a number", SSOHelper.findSSOUser(sign("sess1", "x", "alice", "ip", "h", "c", "0", "1")));
		// Text that is not hex cannot be decrypted and also gives null.
		assertNull("not hex", SSOHelper.findSSOUser("zz-not-hex"));
		assertNull("no cookie", SSOHelper.findSSOUser(request()));
		assertNull("no cookie", SSOHelper.findSSORecallUser(request()));
		assertNull("no cookie", SSOHelper.findSSOWorker(request()));
		// A worker token with a past maxAge is rejected just like a member token.
		assertNull("expired", SSOHelper.findSSOWorker(request("SSO.InnerToken.Name",
				sign("s3", "88", "carol", "Carol C", "h3", "10.0.0.3", past, "6"))));
		// Three fields are too few for the baidu token, which takes four.
		assertNull("field count", SSOHelper.findSSOBaiduUser(sign("s4", "99", "dave")));
	}

}
