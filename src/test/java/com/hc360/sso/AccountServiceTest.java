/*
 * Runs SSOHelper's account operations against the SSO web service, which SSOWebService.start()
 * starts once for the class. Each test checks results that show whether a call really changed the
 * stored account, such as verifying the password after every change. All tests use the same
 * service, so each one registers distinct login IDs. Faults from the service appear as
 * SSOException from some calls and as coded results or null from others.
 */
package com.hc360.sso;

import static com.hc360.sso.SSOHelperTest.*;
import static org.junit.Assert.*;

import com.hc360.mmt.memcached.MemcachedHelper;
import com.hc360.mmt.memcached.mo.user.UserSecurityScoreMO;
import com.hc360.sso.rsf.SecurityScoreResult;
import com.hc360.sso.ws.SSOWebService;

import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

/** The account jobs, through the stand-in SSO web service. */
public class AccountServiceTest {

	/**
	 * Every helper call below goes to this service, so it must be running before any test.
	 */
	@BeforeClass
	public static void startService() throws Exception {
		SSOWebService.start();
	}

	static long register(String loginID, String passwd) throws SSOException {
		return SSOHelper.addNewUser(loginID, passwd, "quiz", "answer", loginID + "@mail.example", 1);
	}

	@Test
	public void looksAccountsUp() throws Exception {
		long id = register("look", "Pass1");
		// Taking look1 here is why the suggested names checked below start at look2.
		register("look1", "x");
		assertEquals(id, SSOHelper.findUserID("look"));
		// An unknown login ID gives 0 rather than an exception, and verifyUser uses the same 0 for
		// a wrong password.
		assertEquals(0L, SSOHelper.findUserID("nobody"));
		UserInfo info = SSOHelper.findUserInfo(id, "look");
		assertEquals("look", info.getLoginID());
		assertEquals("look@mail.example", info.getEmailAddr());
		assertEquals(1, info.getUserTypeID());
		assertEquals(id, SSOHelper.verifyUser("look", "Pass1"));
		assertEquals(0L, SSOHelper.verifyUser("look", "wrong"));
		assertEquals(Arrays.asList("look2", "look3", "look4"), SSOHelper.getLucklyUsername("look"));
		// queryHCWorker answers with strings: "0" for an existing login ID and "1" for an unknown
		// one.
		assertEquals("0", SSOHelper.queryHCWorker("look"));
		assertEquals("1", SSOHelper.queryHCWorker("nobody"));
		// checkUserToken decodes a member token signed with the same eight-field layout as
		// SSOHelperTest.memberToken and returns its name; undecodable input gives null.
		assertEquals("look", SSOHelper.checkUserToken(sign("s", String.valueOf(id), "look", "ip", "h", "c", future(), "1")));
		assertNull(SSOHelper.checkUserToken("zz"));
		// A new account has stat 0, and grantsAndRevokesPropertiesAndPortals shows it growing.
		assertEquals(0L, SSOHelper.findUserStat(id));
		SafeQuestionMore more = SSOHelper.getSafeQuestionMore("look");
		assertEquals("quiz", more.getSelfQuiz());
		assertEquals("answer", more.getSelfAnswer());
	}

	@Test
	public void registersAccounts() throws Exception {
		long[] ids = { register("reg0", "p"),
				SSOHelper.addNewUserByIp("reg1", "p", "q", "a", "reg1@mail.example", 1, "10.1.1.1"),
				SSOHelper.addNewUserByIp50("reg2", "p", "q", "a", "reg2@mail.example", 1, "10.1.1.2"),
				SSOHelper.addSimpleNewUser("reg3", "p", "q", "a", "reg3@mail.example", 2),
				SSOHelper.addSimpleNewUserByIp("reg4", "p", "q", "a", "reg4@mail.example", 2, "10.1.1.4") };
		// Each registration variant is checked by looking up its ID under the matching login reg0
		// to reg4.
		for (int i = 0; i < ids.length; i++)
			assertEquals(ids[i], SSOHelper.findUserID("reg" + i));
		assertEquals("10.1.1.2", SSOHelper.findUserInfo(ids[2], null).getUserIP());
		assertEquals(2, SSOHelper.findUserInfo(ids[3], null).getUserTypeID());
		// Registering an existing login ID again gives 0.
		assertEquals(0L, register("reg0", "other"));
	}

	@Test
	public void changesAnAccount() throws Exception {
		long id = register("change", "p1");
		assertTrue(SSOHelper.updatePasswd(id, "p2"));
		assertEquals(id, SSOHelper.verifyUser("change", "p2"));
		// The three-argument updatePasswd returns 2 when the old password is wrong and 1 on
		// success, unlike the two-argument form, which returns a boolean.
		assertEquals(2, SSOHelper.updatePasswd(id, "wrong", "p3"));
		assertEquals(1, SSOHelper.updatePasswd(id, "p2", "p3"));
		assertEquals(id, SSOHelper.verifyUser("change", "p3"));
		// Each password change is followed by verifyUser, so a change that silently failed would
		// show up as 0.
		assertEquals("true", SSOHelper.updatePasswd4manage(id, "p4", false));
		assertEquals(id, SSOHelper.verifyUser("change", "p4"));
		assertTrue(SSOHelper.alterPasswd("change", "p5"));
		assertEquals(id, SSOHelper.verifyUser("change", "p5"));

		// alterUserLogin returns the account ID; the new login then resolves to the same ID.
		assertEquals(id, SSOHelper.alterUserLogin("change", "changed"));
		assertEquals(id, SSOHelper.findUserID("changed"));
		assertTrue(SSOHelper.updateEmail(id, "new@mail.example"));
		assertEquals("new@mail.example", SSOHelper.findUserInfo(id, null).getEmailAddr());
		// Returns the address given at registration even after updateEmail has changed it.
		assertEquals("change@mail.example", SSOHelper.getSafeCenterInfoChangeEgis(id));
		assertTrue(SSOHelper.openInfoChangeEgis(id));
		// A second openInfoChangeEgis on the same account returns false.
		assertFalse(SSOHelper.openInfoChangeEgis(id));
		assertTrue(SSOHelper.updateUserStatus(id, 3));
		assertEquals(3, SSOHelper.findUserInfo(id, null).getUserStatus());
		assertEquals(1L, SSOHelper.bindUserPhone(id, "13800000000"));
		assertTrue(SSOHelper.verifyPasswordSafe(id).isIsbindphone());

		// While the account is frozen, verifyUser gives 0 even with the right password, and
		// thawing brings the ID back.
		assertEquals(1L, SSOHelper.freezeUserByUserID(id, 0, "clash"));
		assertEquals(0L, SSOHelper.verifyUser("changed", "p5"));
		assertEquals(1L, SSOHelper.thawUserByUserID(id, "cleared"));
		assertEquals(id, SSOHelper.verifyUser("changed", "p5"));

		assertEquals(0, SSOHelper.recruitUserInfo(id, "r@mail.example", "q2", "a2"));
		assertEquals("q2", SSOHelper.getSafeQuestionMore("changed").getSelfQuiz());
		// removeUser returns 1, and after that the login ID no longer resolves.
		assertEquals(1, SSOHelper.removeUser(id));
		assertEquals(0L, SSOHelper.findUserID("changed"));
	}

	@Test
	public void grantsAndRevokesPropertiesAndPortals() throws Exception {
		long id = register("grant", "p");
		// addUserProperty returns a transaction string; the four-argument forms of both grant
		// calls prefix theirs with the last argument and '-'.
		String tx = SSOHelper.addUserProperty(id, "vip", 5);
		assertTrue(SSOHelper.addUserProperty(id, "vip", 3, "other").startsWith("other-"));
		SSOHelper.addUserPortal(id, 7);
		assertTrue(SSOHelper.addUserPortal(id, 11, "p2").startsWith("p2-"));
		// The stat sums the granted values: 5 + 3 + 7 + 11 = 26. Revoking the grant of 5 leaves
		// 21, and restoring it gives 26 again.
		assertEquals(26L, SSOHelper.findUserStat(id));
		assertTrue(SSOHelper.revokeUserProperty(tx));
		// Revoking a transaction that is already revoked returns false.
		assertFalse(SSOHelper.revokeUserProperty(tx));
		assertEquals(21L, SSOHelper.findUserStat(id));
		assertTrue(SSOHelper.restoreUserProperty(tx));
		assertEquals(26L, SSOHelper.findUserStat(id));
		assertEquals(1, SSOHelper.add263Email(id, 100));
		assertTrue(SSOHelper.findUserInfo(id, null).isHasMailBox());
	}

	@Test
	public void sendsAccountEmails() throws Exception {
		long id = register("mail", "p");
		SSOHelper.sendEmail(id, "mail", 3);
		assertEquals("0", SSOHelper.sendEmail4Info("mail", 1));
		// The mail from sendEmail may not be recorded yet, so the test polls up to 50 times at 100
		// ms, about 5 seconds, before it asserts.
		for (int i = 0; i < 50 && !SSOWebService.sentEmails.contains(id + " mail 3"); i++)
			Thread.sleep(100);
		assertTrue(SSOWebService.sentEmails.contains(id + " mail 3"));
		assertTrue(SSOWebService.sentEmails.contains(id + " mail 1"));
	}

	@Test
	public void ratesPasswordSafety() throws Exception {
		long id = register("safe", "Abc123!x");
		SecurityScoreResult result = SSOHelper.verifyPasswordSafe(id);
		assertEquals(id, result.getUserid());
		assertEquals(4, result.getPwdintension());
		assertEquals(80, result.getScore());
		assertFalse(result.isIsbindphone());

		UserSecurityScoreMO cached = new UserSecurityScoreMO();
		cached.setScore(40);
		// Puts a score of 40 into the cache under the user ID, and the next call returns it
		// instead of the computed 80.
		MemcachedHelper.putMcdb(String.valueOf(id), cached, null, true);
		assertEquals(40, SSOHelper.verifyPasswordSafe(id).getScore());
	}

	@Test
	public void serviceFaults() throws Exception {
		// User 999999 is never registered, so findUserInfo's fault arrives as SSOException.
		try {
			SSOHelper.findUserInfo(999999, null);
			fail("a fault is an SSOException");
		} catch (SSOException expected) {
		}
		// The same missing account gives code 2 from recruitUserInfo, "1" from sendEmail4Info and
		// null from verifyPasswordSafe rather than an exception.
		assertEquals(2, SSOHelper.recruitUserInfo(999999, "e@mail.example", "q", "a"));
		assertEquals("1", SSOHelper.sendEmail4Info("nobody", 1));
		assertNull(SSOHelper.verifyPasswordSafe(999999));
	}

}
