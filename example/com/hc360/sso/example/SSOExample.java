package com.hc360.sso.example;

import com.hc360.sso.HCAdminHelper;
import com.hc360.sso.SSOHelper;
import com.hc360.sso.bo.HCAdminUser;
import com.hc360.sso.ws.SSOWebService;

import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

/**
 * The library in use: against the stand-in SSO web service, registers an account, looks it up,
 * verifies its password, then issues an admin ticket for it into a response and reads it back
 * from the next request. Spring's mocks stand in for the servlet container.
 */
public class SSOExample {

	public static void main(String[] args) throws Exception {
		// The helpers below call the SSO web service, so it has to be started before the first of
		// them.
		SSOWebService.start();

		long userID = SSOHelper.addNewUser("example", "Secret1!", "quiz", "answer", "example@mail.example", 1);
		System.out.println("registered userID: " + userID);
		System.out.println("findUserID: " + SSOHelper.findUserID("example"));
		System.out.println("verifyUser: " + SSOHelper.verifyUser("example", "Secret1!"));

		MockHttpServletResponse response = new MockHttpServletResponse();
		// The request is empty and the ticket lands in the response as cookies. 0 means issued; a
		// zero admin ID or user ID gives 1.
		int result = HCAdminHelper.addAdminTicket(1, "admin", userID, new MockHttpServletRequest(), response);
		System.out.println("addAdminTicket: " + result);

		MockHttpServletRequest next = new MockHttpServletRequest();
		// Copying the response's cookies onto a fresh request plays the browser's next visit,
		// which is where findAdminTicket looks.
		next.setCookies(response.getCookies());
		HCAdminUser ticket = HCAdminHelper.findAdminTicket(next);
		// findAdminTicket gives null for a missing, expired or unreadable ticket, and this line
		// would then throw.
		System.out.println("findAdminTicket: admin " + ticket.getAdminName() + " acts as userID " + ticket.getUserId());
	}

}
