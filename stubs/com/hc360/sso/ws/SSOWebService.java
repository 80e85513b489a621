package com.hc360.sso.ws;

import com.hc360.sso.SSOHelper;
import com.hc360.sso.SSOToken;
import com.hc360.sso.SafeQuestionMore;
import com.hc360.sso.UserInfo;
import com.hc360.sso.rsf.SecurityScoreResult;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.axis.configuration.XMLStringProvider;
import org.apache.axis.transport.http.SimpleAxisServer;
import org.apache.commons.codec.binary.Hex;

/**
 * Stand-in for the SSO server's SOAP web service, a sign-in service that cannot be had here. It is
 * served over HTTP on the port and path of SOAP.URL by Axis 1.4's SimpleAxisServer as one java:RPC
 * service, keeps its accounts in memory and does not check the user and password the helpers send.
 * An operation on an account that does not exist answers with a SOAP fault.
 */
public class SSOWebService {

	static class Account {
		long userID;
		String loginID, passwd, selfQuiz, selfAnswer, emailAddr, previousEmail, sender, userIP, phone;
		int userTypeID, userStatus, mailBoxSize;
		boolean frozen, infoChangeEgis;
		Calendar dateCreated = Calendar.getInstance(), lastLogin;
	}

	private static final Map<Long, Account> accounts = new ConcurrentHashMap<Long, Account>();
	/** Property and portal transactions: {userID, value, active (1 or 0)} by transaction id. */
	private static final Map<String, long[]> transactions = new ConcurrentHashMap<String, long[]>();
	/** The emails sent, each as "userID loginID emailType". */
	public static final List<String> sentEmails = Collections.synchronizedList(new ArrayList<String>());
	private static final AtomicLong ids = new AtomicLong(1000);
	private static SimpleAxisServer server;

	private static final String DEPLOY = "<deployment xmlns='http://xml.apache.org/axis/wsdd/'"
			+ " xmlns:java='http://xml.apache.org/axis/wsdd/providers/java' xmlns:sso='http://sso.hc360.com'>"
			+ "<service name='%s' provider='java:RPC'>"
			+ "<parameter name='className' value='" + SSOWebService.class.getName() + "'/>"
			+ "<parameter name='allowedMethods' value='*'/>"
			+ "<beanMapping qname='sso:UserInfo' languageSpecificType='java:" + UserInfo.class.getName() + "'/>"
			+ "<beanMapping qname='sso:SafeQuestionMore' languageSpecificType='java:" + SafeQuestionMore.class.getName() + "'/>"
			+ "<beanMapping qname='sso:SecurityScoreResult' languageSpecificType='java:" + SecurityScoreResult.class.getName() + "'/>"
			+ "</service></deployment>";

	/** Starts the service at SOAP.URL of SSO.properties, once; later calls do nothing. */
	public static synchronized void start() throws Exception {
		if (server != null)
			return;
		Properties props = new Properties();
		props.load(SSOWebService.class.getResourceAsStream("/SSO.properties"));
		URL url = new URL(props.getProperty("SOAP.URL"));
		String path = url.getPath();
		SimpleAxisServer axis = new SimpleAxisServer();
		axis.setMyConfig(new XMLStringProvider(String.format(DEPLOY, path.substring(path.lastIndexOf('/') + 1))));
		axis.setServerSocket(new ServerSocket(url.getPort(), 50, InetAddress.getByName(url.getHost())));
		axis.start(true);
		server = axis;
	}

	private static Account account(long userID) {
		Account account = accounts.get(userID);
		if (account == null)
			throw new IllegalArgumentException("no account " + userID);
		return account;
	}

	private static Account find(String loginID) {
		for (Account account : accounts.values())
			if (account.loginID.equals(loginID))
				return account;
		return null;
	}

	private static Account account(String loginID) {
		Account account = find(loginID);
		if (account == null)
			throw new IllegalArgumentException("no account " + loginID);
		return account;
	}

	/* registration: a new userID, or 0 when the loginID is taken */

	private static synchronized long register(String loginID, String passwd, String selfQuiz, String selfAnswer,
			String emailAddr, int userTypeID, String sender, String ip) {
		if (find(loginID) != null)
			return 0;
		Account account = new Account();
		account.userID = ids.incrementAndGet();
		account.loginID = loginID;
		account.passwd = passwd;
		account.selfQuiz = selfQuiz;
		account.selfAnswer = selfAnswer;
		account.emailAddr = emailAddr;
		account.userTypeID = userTypeID;
		account.sender = sender;
		account.userIP = ip;
		accounts.put(account.userID, account);
		return account.userID;
	}

	public long addNewUser(String loginID, String passwd, String selfQuiz, String selfAnswer, String emailAddr,
			int userTypeID, String sender) {
		return register(loginID, passwd, selfQuiz, selfAnswer, emailAddr, userTypeID, sender, null);
	}

	public long addSimpleNewUser(String loginID, String passwd, String selfQuiz, String selfAnswer,
			String emailAddr, int userTypeID, String sender) {
		return register(loginID, passwd, selfQuiz, selfAnswer, emailAddr, userTypeID, sender, null);
	}

	public long addNewUserByIp(String loginID, String passwd, String selfQuiz, String selfAnswer, String emailAddr,
			int userTypeID, String sender, String ip) {
		return register(loginID, passwd, selfQuiz, selfAnswer, emailAddr, userTypeID, sender, ip);
	}

	public long addNewUserByIp50(String loginID, String passwd, String selfQuiz, String selfAnswer,
			String emailAddr, int userTypeID, String sender, String ip) {
		return register(loginID, passwd, selfQuiz, selfAnswer, emailAddr, userTypeID, sender, ip);
	}

	public long addSimpleNewUserByIp(String loginID, String passwd, String selfQuiz, String selfAnswer,
			String emailAddr, int userTypeID, String sender, String ip) {
		return register(loginID, passwd, selfQuiz, selfAnswer, emailAddr, userTypeID, sender, ip);
	}

	/* look-ups */

	public long findUserID(String loginID, String portalID) {
		Account account = find(loginID);
		return account == null ? 0 : account.userID;
	}

	/** The userID for the right password of an account that is not frozen, else 0. */
	public long verifyUser(String loginID, String passwd, String portalID) {
		Account account = find(loginID);
		if (account == null || account.frozen || !account.passwd.equals(passwd))
			return 0;
		account.lastLogin = Calendar.getInstance();
		return account.userID;
	}

	/** The account of userID, or of loginID when userID is 0. */
	public UserInfo findUserInfo(long userID, String loginID, String sender) {
		Account account = userID != 0 ? account(userID) : account(loginID);
		UserInfo info = new UserInfo();
		info.setUserID(account.userID);
		info.setLoginID(account.loginID);
		info.setEmailAddr(account.emailAddr);
		info.setValidEmail(account.emailAddr != null && account.emailAddr.indexOf('@') > 0);
		info.setHasMailBox(account.mailBoxSize > 0);
		info.setDateCreated(account.dateCreated);
		info.setLastLogin(account.lastLogin);
		info.setSender(account.sender);
		info.setUserIP(account.userIP);
		info.setUserStatus(account.userStatus);
		info.setUserTypeID(account.userTypeID);
		return info;
	}

	/** Up to three free login names made of loginID and a number; a Vector, which reaches the helper as a List. */
	public Vector<String> getLucklyUsername(String loginID) {
		Vector<String> names = new Vector<String>();
		for (int i = 1; names.size() < 3; i++)
			if (find(loginID + i) == null)
				names.add(loginID + i);
		return names;
	}

	/** "0" when an account has that login name, else "1". */
	public String queryHCWorker(String username) {
		return find(username) == null ? "1" : "0";
	}

	/** The loginID of the account a valid SSO token names, else null. */
	public String checkUserToken(String ssotoken) {
		SSOToken token = SSOHelper.findSSOUser(ssotoken);
		Account account = token == null ? null : accounts.get(token.getUserID());
		return account == null ? null : account.loginID;
	}

	/** The sum of the values of the account's active property and portal transactions. */
	public long findUserStat(long userID, String portalID) {
		account(userID);
		long total = 0;
		for (long[] tx : transactions.values())
			if (tx[0] == userID && tx[2] == 1)
				total += tx[1];
		return total;
	}

	public SafeQuestionMore getSafeQuestionMore(String loginId) {
		Account account = account(loginId);
		SafeQuestionMore more = new SafeQuestionMore();
		more.setSelfQuiz(account.selfQuiz);
		more.setSelfAnswer(account.selfAnswer);
		return more;
	}

	/** The email the account had before its last email change. */
	public String getSafeCenterInfoChangeEgis(long userId) {
		return account(userId).previousEmail;
	}

	/** Score: 20 for each kind of character in the password (lower, upper, digit, other), 20 for a bound phone. */
	public SecurityScoreResult verifyPasswordSafeUser(long userid) {
		Account account = account(userid);
		int kinds = 0;
		for (String kind : new String[] { ".*[a-z].*", ".*[A-Z].*", ".*[0-9].*", ".*[^a-zA-Z0-9].*" })
			if (account.passwd.matches(kind))
				kinds++;
		SecurityScoreResult result = new SecurityScoreResult();
		result.setUserid(userid);
		result.setPwdintension(kinds);
		result.setIsbindphone(account.phone != null);
		result.setScore(kinds * 20 + (account.phone != null ? 20 : 0));
		return result;
	}

	/* account changes, each answering whether it changed the account */

	public boolean updatePasswd(long userID, String passwd, String portalID) {
		account(userID).passwd = passwd;
		return true;
	}

	/** "true" when changed; sendMsg also sends the account an email. */
	public String updatePasswd4manage(long userID, String passwd, String portalID, boolean sendMsg) {
		Account account = account(userID);
		account.passwd = passwd;
		if (sendMsg)
			sendEmail(userID, account.loginID, 0, portalID);
		return String.valueOf(true);
	}

	/** 1 when changed, 2 when the old password is wrong. */
	public int updatePasswdByOldPwd(long userID, String oldPasswd, String newPasswd, String portalID) {
		Account account = account(userID);
		if (!account.passwd.equals(oldPasswd))
			return 2;
		account.passwd = newPasswd;
		return 1;
	}

	public boolean alterPasswd(String loginID, String passwd, String portalID) {
		account(loginID).passwd = passwd;
		return true;
	}

	/** The userID, or 0 when the new login name is taken. */
	public synchronized long alterUserLogin(String oldLogin, String newLogin, String sender) {
		Account account = account(oldLogin);
		if (find(newLogin) != null)
			return 0;
		account.loginID = newLogin;
		return account.userID;
	}

	public boolean updateEmail(long userID, String emailAddr, String portalID) {
		Account account = account(userID);
		account.previousEmail = account.emailAddr;
		account.emailAddr = emailAddr;
		return true;
	}

	/** True when the account's email-change flag was off and now is on. */
	public boolean openInfoChangeEgis(long userId) {
		Account account = account(userId);
		boolean changed = !account.infoChangeEgis;
		account.infoChangeEgis = true;
		return changed;
	}

	public boolean updateUserStatus(long userID, int status, String portalID) {
		account(userID).userStatus = status;
		return true;
	}

	/** 1 when removed. */
	public int removeUser(long userID, String portalID) {
		account(userID);
		accounts.remove(userID);
		return 1;
	}

	/** 1 when bound. */
	public long bindUserPhone(long userId, String bindPhone, String portalId) {
		account(userId).phone = bindPhone;
		return 1;
	}

	/** 1 when the account was not frozen and now is. */
	public long freezeUserByUserID(long userId, long clashUserId, String frozenReason, String portalId) {
		Account account = account(userId);
		boolean changed = !account.frozen;
		account.frozen = true;
		return changed ? 1 : 0;
	}

	/** 1 when the account was frozen and now is not. */
	public long thawUserByUserID(long userId, String frozenReason, String portalId) {
		Account account = account(userId);
		boolean changed = account.frozen;
		account.frozen = false;
		return changed ? 1 : 0;
	}

	/** Sets the account's email and safety question and answer; 0 when done. */
	public int recruitUserInfo(long userId, String eMail, String question, String answer, String portalID) {
		Account account = account(userId);
		account.emailAddr = eMail;
		account.selfQuiz = question;
		account.selfAnswer = answer;
		return 0;
	}

	/* properties and portals */

	public String addUserProperty(long userID, String portalID, String operate, int txValue) {
		account(userID);
		String tx = portalID + "-" + operate + "-" + ids.incrementAndGet();
		transactions.put(tx, new long[] { userID, txValue, 1 });
		return tx;
	}

	public String addUserPortal(long userID, String portalID, int txValue) {
		return addUserProperty(userID, portalID, "portal", txValue);
	}

	/** True when the transaction was active and now is revoked. */
	public boolean revokeUserProperty(String txID, String portalID) {
		return setActive(txID, 0);
	}

	/** True when the transaction was revoked and now is active again. */
	public boolean restoreUserProperty(String txID, String portalID) {
		return setActive(txID, 1);
	}

	private static synchronized boolean setActive(String txID, long active) {
		long[] tx = transactions.get(txID);
		if (tx == null || tx[2] == active)
			return false;
		tx[2] = active;
		return true;
	}

	/** Records the mailbox size; 1 when done. */
	public int add263Email(long userID, int emailSize, String portalID) {
		account(userID).mailBoxSize = emailSize;
		return 1;
	}

	/* emails */

	public void sendEmail(long userID, String loginID, int emailType, String sender) {
		sentEmails.add(userID + " " + loginID + " " + emailType);
	}

	/** Sends the account's login details to its email: "0" when sent, "1" when it has no email. */
	public String sendEmail4Info(String loginId, int userTypeId, String portalID) {
		Account account = account(loginId);
		if (account.emailAddr == null)
			return "1";
		sendEmail(account.userID, loginId, userTypeId, portalID);
		return "0";
	}

	/** DESede/CBC/PKCS5Padding with a zero IV under the hex key, in hex. */
	public String GetDESEncryptHex(String string, String property) throws Exception {
		Cipher cipher = Cipher.getInstance("DESede/CBC/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Hex.decodeHex(property.toCharArray()), "DESede"),
				new IvParameterSpec(new byte[8]));
		return Hex.encodeHexString(cipher.doFinal(string.getBytes("UTF-8")));
	}

}
