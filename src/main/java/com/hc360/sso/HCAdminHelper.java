/*
 * Issues, reads and clears signed, encrypted cookies that carry an admin ticket (HCAdminUser) or a
 * CEM user ticket (CEMUser), using settings loaded once from SSO.properties in the static
 * initializer. Writing takes the user's string form, appends an MD5 of that string plus a salt,
 * and sends the result to a SOAP service that returns the DES-encrypted hex cookie value. Reading
 * goes the other way: it decrypts the cookie locally through SSOHelper with the same key, splits
 * it on newlines, checks the field count, signature and expiry, then rebuilds the user object. The
 * remove methods clear a cookie only when a valid ticket is found. Apart from props, which is
 * filled once at class load and then only read, the class keeps no state, so its static methods
 * need no call order.
 */
package com.hc360.sso;

import com.hc360.sso.bo.CEMUser;
import com.hc360.sso.bo.HCAdminUser;

import java.io.InputStream;
import java.net.URL;
import java.rmi.RemoteException;
import java.util.Properties;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.namespace.QName;
import javax.xml.rpc.ParameterMode;
import javax.xml.rpc.ServiceException;

import org.apache.axis.Constants;
import org.apache.axis.client.Call;
import org.apache.axis.client.Service;
import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class HCAdminHelper {
	
    private static final Log log = LogFactory.getLog(HCAdminHelper.class);
	
    /**
     * Filled only in the static block and only read afterwards; it supplies the secret key, the
     * salt, the cookie names, the cookie domain, the token timeout and the SOAP endpoint settings.
     */
    private final static Properties props;
    
    /**
     * True only when SSO.Helper.Log is "true" in any letter case (the default is false); it gates
     * logging in findCEMAdminUser only, while the admin paths log without checking it.
     */
    private final static boolean isLog;
    
    public final static String NS_URI = "http://ws.sso.portal.example/";
    
    static {
        log.info("mange启动...........");
        props = new Properties();
        try {
        	// Takes the first non-null of the thread context loader, this class's loader and the
        	// system loader, so a loader is still found when the context loader is unset.
        	ClassLoader loader = Thread.currentThread().getContextClassLoader();
        	if (loader == null)
        		loader = HCAdminHelper.class.getClassLoader();
        	if (loader == null)
        		loader = ClassLoader.getSystemClassLoader();
        	// The "../" path is resolved against the loader's resource root; when it finds
        	// nothing, the copy at the classpath root is loaded instead.
        	URL url = loader.getResource("../SSO.properties");
        	if(url == null){
        		log.warn("url is null,the config file will be '/SSO.properties'");
        		// If this resource is also missing, the stream is null and Properties.load throws
        		// NullPointerException, which the outer catch turns into an initializer error.
        		try (InputStream in = HCAdminHelper.class.getResourceAsStream("/SSO.properties")) {
        			props.load(in);
        		}
        	}
        	else{
        		// Looks the same resource up a second time only to log where it was found.
        		String configPath = loader.getResource("../SSO.properties").toString();
        		log.info("SSO Config file path:" + configPath);
        		try (InputStream in = loader.getResourceAsStream("../SSO.properties")) {
        			props.load(in);
        		}
        	}
        	
        } catch (Throwable ex) {
            log.fatal(ex);
            // A failed load aborts class initialization, so every later use of the class fails
            // with NoClassDefFoundError instead of running with empty settings.
            throw new ExceptionInInitializerError(ex);
        }
        String flag = props.getProperty("SSO.Helper.Log", "false");
        isLog = flag.equalsIgnoreCase("true");
        log.info("HCAdminHelper log is " + isLog);
    }
    
    /**
     * Issues the admin cookie for userId on behalf of adminId and returns 0 when the auth cookie
     * and a user id cookie were added, 1 when either id is 0 or no cookie could be built, and 2
     * when isAllow rejects the request.
     */
    public static int addAdminTicket(long adminId, String adminName, long userId, HttpServletRequest request, HttpServletResponse response) {
        String hc360visitid = "";
        String hc360_userid = "";
        String LoginWorker = "";
    	// These three cookies are read only for log lines; if reading them fails, the error is
    	// logged and the ticket is still issued.
    	try{
    		hc360visitid = SSOHelper.computeCookieValue(request,"hc360visitid");
    		hc360_userid = SSOHelper.computeCookieValue(request,"hc360_userid");
    		LoginWorker = SSOHelper.computeCookieValue(request,"LoginWorker");
    	}catch(Exception e){
    		log.info("manage模拟登录 addAdminTicket"+e.getMessage());
    	}
    	log.info("manage模拟登录:adminId="+adminId+"-adminName="+adminName+"-userId="+userId+"-hc360visitid="+hc360visitid+"-hc360_userid="+hc360_userid+"-LoginWorker="+LoginWorker);
        int result = 1;
        // Zero ids are rejected before any session or SOAP work is done, which gives result 1.
        if (adminId == 0 || userId == 0)
            return result;
        if (!isAllow(request)) {
            result = 2;
            return result;
        }
        
        HCAdminUser bo = new HCAdminUser();
        bo.setAdminId(adminId);
        bo.setAdminName(adminName);
        bo.setUserId(userId);
        // request.getSession() creates a session if none exists, so the ticket always records a
        // session id, even on a first request.
        bo.setSessionID(request.getSession().getId());
        bo.setHostName(request.getRemoteHost());
        bo.setUserIP(request.getRemoteAddr());
        // The timeout is in seconds. It is parsed outside the try block, so a non-numeric value
        // throws NumberFormatException to the caller instead of returning 1.
        String timeout = props.getProperty("sso.token.timeout");
        long ts = (timeout != null && !"".equals(timeout)) ? Long.parseLong(timeout) : 1800L;
        // A positive timeout becomes an absolute expiry in epoch milliseconds, for example 1800
        // gives now + 1,800,000. Zero or a negative value is stored as it is, and the readers skip
        // the expiry check for any value that is not above 0.
        if (ts > 0) { 
        	bo.setMaxAge(System.currentTimeMillis() + ts * 1000);
        } else {
        	bo.setMaxAge(ts);
        }
        try {
        	log.info("manage模拟登录:sessionid="+bo.getSessionID()+"-maxage="+bo.getMaxAge()+"-userId="+userId+"-hc360visitid="+hc360visitid+"-hc360_userid="+hc360_userid+"-LoginWorker="+LoginWorker);
        	Cookie cookie = generateAuthCookie(bo);
        	log.info("manage模拟登录:cookie="+((cookie == null)?"null":"not null")+"-userId="+userId+"-hc360visitid="+hc360visitid+"-hc360_userid="+hc360_userid+"-LoginWorker="+LoginWorker);
            // A null cookie means encryption failed, so nothing is written and the result stays 1.
            if (cookie != null) {
            	Cookie hcuseridCookie = new Cookie("hc360_userid", String.valueOf(userId));
                setConfiguredDomain(hcuseridCookie);
                hcuseridCookie.setMaxAge(1827387392);
                hcuseridCookie.setPath("/");
                //将hc360_userid添加到response中
                response.addCookie(hcuseridCookie);
                System.out.println("用户行为分析添加cookie成功"+hcuseridCookie.getName()+"-value:"+hcuseridCookie.getValue());
            	
                // Cache-suppressing headers go out with the response that carries the new cookie.
                response.setHeader("Cache-Control", "no-cache");
                response.setHeader("Cache-Control", "no-store");
                response.setDateHeader("Expires", 0);
                response.setHeader("Pragma", "no-cache");
                response.addCookie(cookie);
                result = 0;
            }
        } catch (Throwable e) {
                log.info("manage模拟登录:generateAuthCookie-userId="+userId+"="+e);
                e.printStackTrace();
                result = 1;
        }
        return result;
    }
    
    /**
     * Builds the plaintext as toString() + newline + md5Hex(toString() + salt), the layout that
     * findAdminTicket splits back into ten fields with the hash last. Returns null when the SOAP
     * call returns nothing or anything throws, and callers treat that as failure.
     */
    private static Cookie generateAuthCookie(HCAdminUser user) {
        String sign = user.toString() + props.getProperty("SSO.Secret.Salt");        
        try {
            String encryptedHex = callDESEncryptHex(user.toString() + '\n' + DigestUtils.md5Hex(sign), props.getProperty("SSO.Secret.Key"));
            if(encryptedHex == null)
            	return null;
            // No max age is set, so the servlet default of -1 makes this a browser-session cookie.
            Cookie cookie = new Cookie(props.getProperty("sso.admin.cookie.name"), encryptedHex);
            cookie.setPath("/");
            setConfiguredDomain(cookie);
            return cookie;
        } catch (Throwable ex) {
            log.info("manage模拟登录:SSOToken is invalid ="+ex);
            ex.printStackTrace();
            return null;
        }
    }

    /* 设置配置的cookie域, 未配置或为*时不设置 */
    private static void setConfiguredDomain(Cookie cookie) {
        String domain = props.getProperty("sso.cookie.domain");
        if(domain != null && !"".equals(domain) && !domain.equals("*"))
        	cookie.setDomain(domain);
    }

    /* 通过Web Service进行DES加密,返回十六进制串 */
    private static String callDESEncryptHex(String src, String key) throws SSOException {
        String encryptedHex = null;
        String action = props.getProperty("SOAP.URL.GetDESEncryptHex");
        try {
            Call call = getServiceCall(action);
            // Turns off Axis multi-ref encoding so both string arguments are serialized inline.
            call.setProperty("sendMultiRefs", Boolean.FALSE);
            call.setTargetEndpointAddress(props.getProperty("SOAP.URL"));
            call.addParameter("string", Constants.XSD_STRING, ParameterMode.IN);
            call.addParameter("property", Constants.XSD_STRING, ParameterMode.IN);
            call.setReturnType(Constants.XSD_STRING);
            // The same property value is used both as the operation's local name under NS_URI and
            // as the SOAPAction header.
            call.setOperationName(new QName(NS_URI, action));
            call.setSOAPActionURI(action);
            // The arguments are positional: src binds to "string" and key binds to "property", in
            // the order they were added above.
            encryptedHex = (String) call.invoke(new Object[]{src, key});
        } catch (RemoteException e) {
            log.info("manage模拟登录:callDESEncryptHex exception="+e);
            System.out.println("manage模拟登录:callDESEncryptHex exception="+e);
            e.printStackTrace();
        }
        return encryptedHex;
    }

    private static boolean isAllow(HttpServletRequest request) {

        return true;
    }    
    
    /**
     * Reads the cookie named by sso.admin.cookie.name and returns the ticket only if it decrypts,
     * has exactly ten newline-separated fields, carries a matching salted MD5 and has not expired;
     * every failure returns null.
     */
    public static HCAdminUser findAdminTicket(HttpServletRequest request) {
        String cookieValue = SSOHelper.computeCookieValue(request, props.getProperty("sso.admin.cookie.name"));
        String hc360visitid = "";
        String hc360_userid = "";
        String LoginWorker = "";
    	try{
    		hc360visitid = SSOHelper.computeCookieValue(request,"hc360visitid");
    		hc360_userid = SSOHelper.computeCookieValue(request,"hc360_userid");
    		LoginWorker = SSOHelper.computeCookieValue(request,"LoginWorker");
    	}catch(Exception e){
    		log.info("manage模拟登录 findAdminTicket"+e.getMessage());
    	}
    	log.info("manage模拟登录cookieValue="+((cookieValue == null)?"null":"not null-hc360visitid="+hc360visitid+"-hc360_userid="+hc360_userid+"-LoginWorker="+LoginWorker));
        if (cookieValue == null) {
            return null;
        }
        String src = null;
        try {
            src = SSOHelper.decryptHex(cookieValue, props.getProperty("SSO.Secret.Key"));
        } catch (Exception ex) {
            log.info("manage模拟登录失败illegal HCAdminUser data format"+ex);
            return null;
        }
        log.info("manage模拟登录src="+((src == null)?"null":"not null-hc360visitid="+hc360visitid+"-hc360_userid="+hc360_userid+"-LoginWorker="+LoginWorker));
        // split drops trailing empty strings, but the last field is the 32-character MD5 hex
        // written by generateAuthCookie, so empty fields in the middle still count toward the ten.
        String[] strArray = src.split("\n");
        String userid = "";
        // Index 3 is the user id, used only to tag log lines; on a shorter array the access throws
        // and userid stays empty.
        try{
        	userid = strArray[3];
        }catch(Exception e){}
        // Field layout: 0 session id, 1 admin id, 2 admin name, 3 user id, 4 expiry millis, 5
        // timestamp, 6 constructor argument, 7 IP, 8 host, 9 signature.
        if (strArray.length != 10) {
            log.info("manage模拟登录失败invalid data length:"+strArray.length+"-userid="+userid); 
            log.info("manage模拟登录失败HCAdminUser data:"+src+ "-userid="+userid);
            return null;
        }
        StringBuffer sb = new StringBuffer();
        // Rebuilds the signed text by cutting off the last field and its newline. For a
        // 120-character src with a 32-character hash, substring(0, 87) keeps the first nine
        // fields, and then the salt is appended just as the writer did.
        sb.append(src.substring(0, src.length() - strArray[strArray.length - 1].length() - 1)).append(props.getProperty("SSO.Secret.Salt"));
        String sign = DigestUtils.md5Hex(sb.toString());
        if (!strArray[strArray.length - 1].equals(sign)) {
            log.info("manage模拟登录失败illegal data signature-userid="+userid);
            return null;
        }
        HCAdminUser user = null;
        try {
        	// A ts above 0 and in the past means expired; 0 or a negative value (from a
        	// non-positive timeout) never expires.
        	long ts = Long.parseLong(strArray[4]);
        	if (ts > 0 && ts < System.currentTimeMillis()) {
        		log.info("manage模拟登录失败HCAdminUser has been expired:"+ts+"-userid="+userid);
        		return null;
        	}
            // Every numeric field is parsed inside this try, so a malformed number returns null
            // instead of throwing.
            user = new HCAdminUser(strArray[6]);
            user.setSessionID(strArray[0]);
            user.setAdminId(Long.parseLong(strArray[1]));
            user.setAdminName(strArray[2]);
            user.setUserId(Long.parseLong(strArray[3]));
            user.setMaxAge(ts);
            user.setTimeStamp(Long.parseLong(strArray[5]));
            user.setUserIP(strArray[7]);
            String ip = request.getRemoteAddr();
            System.out.println("ip限制::::::::" + ip + "-" + user.getUserIP());
            user.setHostName(strArray[8]);
            log.info("manage模拟登录adminid="+user.getAdminId()+"-adminname"+user.getAdminName()+"-userid"+user.getUserId()+"-hc360visitid="+hc360visitid+"-hc360_userid="+hc360_userid+"-LoginWorker="+LoginWorker);
            return user;
        } catch (NumberFormatException ex) {
        	log.info("manage模拟登录失败illegal HCAdminUser data format"+ex+"-userid="+userid);
            return null;
        }
    }
    
    /**
     * Returns 0 whether or not a valid ticket was present. Only for a valid ticket is the session
     * invalidated and the cookie overwritten with max age 0, which makes the browser delete it.
     * Any throwable gives 2.
     */
    public static int removeAdminTicket(long adminId, HttpServletRequest request, HttpServletResponse response) {
        int result = 1;
        try {
        	HCAdminUser user = findAdminTicket(request);
            if (user != null) {
            	response.setHeader("Cache-Control", "no-cache");
                response.setHeader("Cache-Control", "no-store");
                response.setDateHeader("Expires", 0);
                response.setHeader("Pragma", "no-cache");
                request.getSession().invalidate();
                // A deleting cookie must match the original's name, path and domain, so it reuses
                // the same property, path and setConfiguredDomain.
                Cookie cookie = new Cookie(props.getProperty("sso.admin.cookie.name"), "ssoadminlogout");
                cookie.setPath("/");
                setConfiguredDomain(cookie);
                cookie.setMaxAge(0);
                response.addCookie(cookie);                
            }
            result = 0;
        } catch (Throwable e) {
        	result = 2;
        }
        return result;
    }

    /**
     * CEM counterpart of addAdminTicket. It writes session, host, IP and expiry into the caller's
     * CEMUser object, which it changes in place, and sets the cookie named by
     * cem.admin.cookie.name. The default timeout is 900 seconds instead of 1800, and the return
     * codes are the same.
     */
    public static int addCEMAdminTicket(CEMUser user, HttpServletRequest request, HttpServletResponse response) {
        int result = 1;
        // A user with no CEM user name is rejected along with a null user or a zero id.
        if (user == null || user.getUserId() == 0 || user.getCemUserName() == null)
            return result;
        if (!isAllow(request)) {
            result = 2;
            return result;
        }

        user.setSessionID(request.getSession().getId());
        user.setHostName(request.getRemoteHost());
        user.setUserIP(request.getRemoteAddr());
        String timeout = props.getProperty("sso.token.timeout");
        long ts = (timeout != null && !"".equals(timeout)) ? Long.parseLong(timeout) : 900L;
        if (ts > 0) { 
        	user.setMaxAge(System.currentTimeMillis() + ts * 1000);
        } else {
        	user.setMaxAge(ts);
        }
        try {
            Cookie cookie = generateAuthCookie(user);
            if (cookie != null) {
                response.setHeader("Cache-Control", "no-cache");
                response.setHeader("Cache-Control", "no-store");
                response.setDateHeader("Expires", 0);
                response.setHeader("Pragma", "no-cache");
                response.addCookie(cookie);
                result = 0;
            }
        } catch (Throwable e) {
                e.printStackTrace();
                result = 1;
        }
        return result;
    }
    
    /**
     * Uses the same sign-then-encrypt scheme as the admin version; findCEMAdminUser expects the
     * plaintext to split into nine fields.
     */
    private static Cookie generateAuthCookie(CEMUser user) {
        String sign = user.toString() + props.getProperty("SSO.Secret.Salt");        
        try {
            String encryptedHex = callDESEncryptHex(user.toString() + '\n' + DigestUtils.md5Hex(sign), props.getProperty("SSO.Secret.Key"));
            if(encryptedHex == null)
            	return null;
            Cookie cookie = new Cookie(props.getProperty("cem.admin.cookie.name"), encryptedHex);
            cookie.setPath("/");
            setConfiguredDomain(cookie);
            return cookie;
        } catch (Throwable ex) {
            log.error("CEMToken is invalid", ex);
            return null;
        }
    }

    public static CEMUser findCEMAdminTicket(HttpServletRequest request) {
        String cookieValue = SSOHelper.computeCookieValue(request, props.getProperty("cem.admin.cookie.name"));
        CEMUser user = findCEMAdminUser(cookieValue);
        request.getRemoteAddr();
        return user;
    }

    /**
     * Field layout: 0 session id, 1 user id, 2 expiry millis, 3 IP, 4 host, 5 portal id, 6 CEM
     * user name, 7 CEM user id, 8 signature. Failures are logged only when isLog is set.
     */
    private static CEMUser findCEMAdminUser(String cookieValue) {
        if (cookieValue == null) {
            return null;
        }
        String src = null;
        try {
            src = SSOHelper.decryptHex(cookieValue, props.getProperty("SSO.Secret.Key"));
        } catch (Exception ex) {
            if (isLog)
                log.info("illegal CEMUser data format", ex);
            return null;
        }
        String[] strArray = src.split("\n");
        if (strArray.length != 9) {
            if (isLog) {
                log.info("invalid data length:" + strArray.length);
                log.info("CEMUser data:" + src);
            }
            return null;
        }
        StringBuffer sb = new StringBuffer();
        // Rebuilds the signed text the same way as the admin reader: it drops the hash and the
        // newline before it, then appends the salt.
        sb.append(src.substring(0, src.length() - strArray[strArray.length - 1].length() - 1)).append(props.getProperty("SSO.Secret.Salt"));
        String sign = DigestUtils.md5Hex(sb.toString());

        if (!strArray[strArray.length - 1].equals(sign)) {
            if (isLog) {
                log.info("illegal data signature:" + sign);
                log.info("CEMUser signature:" + strArray[strArray.length - 1]);
            }
            return null;
        }
        
        CEMUser user = null;
        try {
        	// Same expiry rule as the admin ticket: only a positive timestamp in the past is
        	// treated as expired.
        	long ts = Long.parseLong(strArray[2]);
        	if (ts > 0 && ts < System.currentTimeMillis()) {
        		if (isLog)
        			log.info("CEMUser has been expired:"+ts);
        		return null;
        	}
            user = new CEMUser();
            user.setSessionID(strArray[0]);
            user.setUserId(Long.parseLong(strArray[1]));
            user.setMaxAge(ts);
            user.setUserIP(strArray[3]);
            user.setHostName(strArray[4]);
            user.setPortalId(strArray[5]);
            user.setCemUserName(strArray[6]);
            user.setCemUserId(strArray[7]);
            return user;
        } catch (NumberFormatException ex) {
            if (isLog)
                log.info("illegal HCAdminUser data format", ex);
            return null;
        }
    }
    
    /**
     * Clears the CEM cookie only when a valid CEM ticket is found, and returns 0 whether or not
     * one was present; any throwable gives 2.
     */
    public static int removeCEMAdminTicket(HttpServletRequest request, HttpServletResponse response) {
        int result = 1;
        try {
        	CEMUser user = findCEMAdminTicket(request);
            if (user != null) {
            	response.setHeader("Cache-Control", "no-cache");
                response.setHeader("Cache-Control", "no-store");
                response.setDateHeader("Expires", 0);
                response.setHeader("Pragma", "no-cache");            	
                request.getSession().invalidate();
                Cookie cookie = new Cookie(props.getProperty("cem.admin.cookie.name"), "cemadminlogout");
                cookie.setPath("/");
                setConfiguredDomain(cookie);
                cookie.setMaxAge(0);
                response.addCookie(cookie);                
            }
            result = 0;
        } catch (Throwable e) {
        	result = 2;
        }
        return result;
    }

    /* 获得Web Service的Call实例 */
	private static Call getServiceCall(String action) throws SSOException {
		// A new Axis Service and Call are built on every invocation, so threads never share a Call
		// object.
		Service service = new Service();
		Call call = null;
		try {
			call = (Call) service.createCall();
			call.setUsername("YOUR_WS_USERNAME");
			call.setPassword("YOUR_WS_PASSWORD");
			return call;
		} catch (ServiceException e) {
			log.error("Web Service getServiceCall() error at action :" + action, e);
			throw new SSOException(e);
		}
	}
	
	/**
	 * Decodes and validates exactly like findAdminTicket(HttpServletRequest), but takes the cookie
	 * value directly, reads no request cookies and does no request-based logging.
	 */
	public static HCAdminUser findAdminTicket(String cookieValue) {
        if (cookieValue == null) {
            return null;
        }
        String src = null;
        try {
            src = SSOHelper.decryptHex(cookieValue, props.getProperty("SSO.Secret.Key"));
        } catch (Exception ex) {
            log.info("manage模拟登录失败illegal HCAdminUser data format"+ex);
            return null;
        }
        String[] strArray = src.split("\n");
        String userid = "";
        try{
        	userid = strArray[3];
        }catch(Exception e){}
        if (strArray.length != 10) {
            log.info("manage模拟登录失败invalid data length:"+strArray.length+"-userid="+userid); 
            log.info("manage模拟登录失败HCAdminUser data:"+src+ "-userid="+userid);
            return null;
        }
        StringBuffer sb = new StringBuffer();
        sb.append(src.substring(0, src.length() - strArray[strArray.length - 1].length() - 1)).append(props.getProperty("SSO.Secret.Salt"));
        String sign = DigestUtils.md5Hex(sb.toString());
        if (!strArray[strArray.length - 1].equals(sign)) {
            log.info("manage模拟登录失败illegal data signature-userid="+userid);
            return null;
        }
        HCAdminUser user = null;
        try {
        	long ts = Long.parseLong(strArray[4]);
        	if (ts > 0 && ts < System.currentTimeMillis()) {
        		log.info("manage模拟登录失败HCAdminUser has been expired:"+ts+"-userid="+userid);
        		return null;
        	}
            user = new HCAdminUser(strArray[6]);
            user.setSessionID(strArray[0]);
            user.setAdminId(Long.parseLong(strArray[1]));
            user.setAdminName(strArray[2]);
            user.setUserId(Long.parseLong(strArray[3]));
            user.setMaxAge(ts);
            user.setTimeStamp(Long.parseLong(strArray[5]));
            user.setUserIP(strArray[7]);
            user.setHostName(strArray[8]);
            return user;
        } catch (NumberFormatException ex) {
        	log.info("manage模拟登录失败illegal HCAdminUser data format"+ex+"-userid="+userid);
            return null;
        }
    }

}
