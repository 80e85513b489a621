/*
 * Drives HCAdminHelper's two kinds of ticket, admin and CEM admin, through a round trip. A ticket
 * is added to one mock response, carried as a cookie into a new request and read back, then a
 * response that expires the cookie removes it. Values are built with SSOHelperTest's sign and
 * encrypt, so that expired, short, non-numeric and badly signed tickets can be fed in. One test
 * changes HCAdminHelper's loaded cookie domain and restores it afterwards.
 */
package com.hc360.sso;

import static com.hc360.sso.SSOHelperTest.*;
import static org.junit.Assert.*;

import com.hc360.mmt.memcached.MemcachedHelper;
import com.hc360.mmt.memcached.mo.user.SSOSecurityMO;
import com.hc360.sso.bo.CEMUser;
import com.hc360.sso.bo.HCAdminUser;
import com.hc360.sso.ws.SSOWebService;

import java.util.Properties;

import javax.servlet.http.Cookie;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

/** The admin and CEM admin ticket jobs, encrypted by the stand-in web service. */
public class HCAdminHelperTest {

	/**
	 * Ticket values are encrypted through the web service, so it must be started first.
	 */
	@BeforeClass
	public static void startService() throws Exception {
		SSOWebService.start();
	}

	/** A new request that carries the cookie a response set. */
	static MockHttpServletRequest carry(MockHttpServletResponse response, String name) {
		MockHttpServletRequest request = new MockHttpServletRequest();
		// Cookie names come from SSO.properties under the given key; a key that is not found there
		// is used as the name itself.
		request.setCookies(response.getCookie(props.getProperty(name, name)));
		return request;
	}

	@Test
	public void adminTicketActsAsAMember() throws Exception {
		MockHttpServletResponse response = new MockHttpServletResponse();
		// Result 0 means the ticket was issued; the response also carries the member's ID in the
		// hc360_userid cookie.
		assertEquals(0, HCAdminHelper.addAdminTicket(7, "root", 1001, new MockHttpServletRequest(), response));
		assertEquals("1001", response.getCookie("hc360_userid").getValue());

		MockHttpServletRequest request = carry(response, "sso.admin.cookie.name");
		HCAdminUser admin = HCAdminHelper.findAdminTicket(request);
		assertEquals(7L, admin.getAdminId());
		assertEquals("root", admin.getAdminName());
		assertEquals(1001L, admin.getUserId());
		// findAdminTicket also accepts the raw cookie value and gives the same ticket as the
		// request form.
		String ticket = response.getCookie(props.getProperty("sso.admin.cookie.name")).getValue();
		assertEquals(1001L, HCAdminHelper.findAdminTicket(ticket).getUserId());

		MockHttpServletResponse out = new MockHttpServletResponse();
		// Removal writes a cookie of the same name with max age 0, which tells the browser to
		// delete it.
		assertEquals(0, HCAdminHelper.removeAdminTicket(7, request, out));
		assertEquals(0, out.getCookie(props.getProperty("sso.admin.cookie.name")).getMaxAge());

		// A zero adminId or a zero userId gives result 1.
		assertEquals(1, HCAdminHelper.addAdminTicket(0, "root", 1001, new MockHttpServletRequest(), response));
		assertEquals(1, HCAdminHelper.addAdminTicket(7, "root", 0, new MockHttpServletRequest(), response));
	}

	@Test
	public void cemAdminTicket() throws Exception {
		CEMUser user = new CEMUser();
		user.setUserId(2002);
		user.setCemUserName("cem");
		user.setCemUserId("c-9");
		user.setPortalId("portal");
		MockHttpServletResponse response = new MockHttpServletResponse();
		// The CEM ticket round-trips userId, cemUserName, cemUserId and portalId.
		assertEquals(0, HCAdminHelper.addCEMAdminTicket(user, new MockHttpServletRequest(), response));

		MockHttpServletRequest request = carry(response, "cem.admin.cookie.name");
		CEMUser found = HCAdminHelper.findCEMAdminTicket(request);
		assertEquals(2002L, found.getUserId());
		assertEquals("cem", found.getCemUserName());
		assertEquals("c-9", found.getCemUserId());
		assertEquals("portal", found.getPortalId());

		MockHttpServletResponse out = new MockHttpServletResponse();
		assertEquals(0, HCAdminHelper.removeCEMAdminTicket(request, out));
		assertEquals(0, out.getCookie(props.getProperty("cem.admin.cookie.name")).getMaxAge());

		// A null user and a user with no fields set both give result 1.
		assertEquals(1, HCAdminHelper.addCEMAdminTicket(null, new MockHttpServletRequest(), response));
		assertEquals(1, HCAdminHelper.addCEMAdminTicket(new CEMUser(), new MockHttpServletRequest(), response));
	}

	@Test
	public void wildcardDomainSetsNoDomainOnTheTickets() throws Exception {
		// Changes the settings HCAdminHelper actually loaded, through its private props field; the
		// finally block puts back the file's value so later tests see the normal domain.
		Properties live = liveProps(HCAdminHelper.class);
		live.setProperty("sso.cookie.domain", "*");
		try {
			MockHttpServletResponse response = new MockHttpServletResponse();
			HCAdminHelper.addAdminTicket(7, "root", 1001, new MockHttpServletRequest(), response);
			CEMUser user = new CEMUser();
			user.setUserId(2002);
			user.setCemUserName("cem");
			HCAdminHelper.addCEMAdminTicket(user, new MockHttpServletRequest(), response);
			MockHttpServletRequest request = new MockHttpServletRequest();
			request.setCookies(response.getCookies());
			MockHttpServletResponse out = new MockHttpServletResponse();
			HCAdminHelper.removeAdminTicket(7, request, out);
			HCAdminHelper.removeCEMAdminTicket(request, out);
			for (MockHttpServletResponse r : new MockHttpServletResponse[] { response, out })
				for (Cookie cookie : r.getCookies())
					assertNull(cookie.getName(), cookie.getDomain());
			// The counts make sure the loop above saw every cookie: three are set, and removal
			// writes two.
			assertEquals(3, response.getCookies().length);
			assertEquals(2, out.getCookies().length);
		} finally {
			live.setProperty("sso.cookie.domain", props.getProperty("sso.cookie.domain"));
		}
	}

	@Test
	public void badTicketsGiveNoAdmin() throws Exception {
		// One second in the past, so a ticket that carries it as maxAge has already expired.
		String past = String.valueOf(System.currentTimeMillis() - 1000);
		assertNull("expired", HCAdminHelper.findAdminTicket(sign("s", "7", "root", "1001", past, "0", "n", "ip", "h")));
		// Only four of the nine fields, so parsing gives null.
		assertNull("field count", HCAdminHelper.findAdminTicket(sign("s", "7", "root", "1001")));
		// A non-numeric adminId gives null rather than a NumberFormatException.
		assertNull("not a number", HCAdminHelper.findAdminTicket(sign("s", "x", "root", "1001", "0", "0", "n", "ip", "h")));
		assertNull("not hex", HCAdminHelper.findAdminTicket("zz"));
		assertNull("no cookie", HCAdminHelper.findAdminTicket(new MockHttpServletRequest()));
		// A CEM ticket body of eight fields, followed by a signature that is not its salted md5,
		// so the check rejects it.
		String src = "s\n2002\n0\nip\nh\nportal\ncem\nc-9";
		MockHttpServletRequest request = new MockHttpServletRequest();
		request.setCookies(new Cookie(props.getProperty("cem.admin.cookie.name"), encrypt(src + "\nbadsignature")));
		assertNull("bad signature", HCAdminHelper.findCEMAdminTicket(request));
	}

	@Test
	public void securityCookieCachesTheMemberAnAdminActsAs() throws Exception {
		MockHttpServletResponse response = new MockHttpServletResponse();
		HCAdminHelper.addAdminTicket(7, "root", 3003, new MockHttpServletRequest(), response);
		MockHttpServletRequest request = carry(response, "sso.admin.cookie.name");
		// Sends the admin ticket together with a security cookie that has logintype 1, was last
		// used 0 hours ago and points at the cache entry adminuuid.
		request.setCookies(request.getCookies()[0], new Cookie(props.getProperty("SSO.SecurityToken.Name"),
				securityCookie(0, "adminuuid", 1, 0)));
		// With no member token, findSecuritySSOUser returns null, yet it still caches the member
		// the admin acts as under the cookie's uuid, with onlytimeout set.
		assertNull(SSOHelper.findSecuritySSOUser(request, new MockHttpServletResponse()));
		SSOSecurityMO mo = (SSOSecurityMO) MemcachedHelper.getMcdb("adminuuid", SSOSecurityMO.class);
		assertEquals(3003L, mo.getUserID());
		assertTrue(mo.isOnlytimeout());
	}

}
