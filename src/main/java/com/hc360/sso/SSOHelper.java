/*
 * Single sign-on helper: it loads settings from SSO.properties once at class load, turns encrypted
 * cookies into token objects, manages a dash-separated security cookie plus a cache entry that
 * enforce an idle timeout, and wraps many remote user-management operations as Axis SOAP calls.
 * Every encrypted cookie takes the same path: computeCookieValue picks the raw value, decryptHex
 * turns it into newline-separated text, an MD5 of the body plus a configured salt must equal the
 * last field, and fixed field positions fill the token. findSecuritySSOUser ties the session
 * pieces together, choosing between the SSO cookie and the cache entry from what the security
 * cookie says, then refreshing or marking that cookie and writing cache entries that expire an
 * hour ahead. Every SOAP method gets a fresh Call from getServiceCall, declares its parameters in
 * the same order as its invoke array, and takes the endpoint, operation names and portal ID from
 * the loaded properties.
 */
package com.hc360.sso;

import com.hc360.b2b.util.DateUtils;
import com.hc360.b2b.util.HCUUID;
import com.hc360.mmt.memcached.MemcachedHelper;
import com.hc360.mmt.memcached.mo.user.SSOSecurityMO;
import com.hc360.mmt.memcached.mo.user.UserSecurityScoreMO;
import com.hc360.sso.bo.CEMUser;
import com.hc360.sso.bo.HCAdminUser;
import com.hc360.sso.rsf.SecurityScoreResult;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.rmi.RemoteException;
import java.util.Date;
import java.util.Properties;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.namespace.QName;
import javax.xml.rpc.ParameterMode;
import javax.xml.rpc.ServiceException;

import org.apache.axis.Constants;
import org.apache.axis.client.Call;
import org.apache.axis.client.Service;
import org.apache.axis.description.ElementDesc;
import org.apache.axis.description.TypeDesc;
import org.apache.axis.encoding.ser.BeanDeserializerFactory;
import org.apache.axis.encoding.ser.BeanSerializerFactory;
import org.apache.axis.soap.SOAPConstants;
import org.apache.commons.codec.DecoderException;
import org.apache.commons.codec.binary.Hex;
import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * All members are static and no instance is ever needed; the shared state is the loaded
 * properties, the log flag and three type descriptors that are built lazily and then reused by
 * every caller.
 */
public class SSOHelper {
	private static final Log log = LogFactory.getLog(SSOHelper.class);
	/**
	 * Filled once by the static block and only read afterwards; every cookie name, key, salt,
	 * endpoint and operation name used below comes from here, and a key missing from the file
	 * yields null from getProperty.
	 */
	private static final Properties props = new Properties();
	/**
	 * When true, extra diagnostics are logged, among them decrypted token text and computed
	 * signatures; it comes from SSO.Helper.Log, compared without regard to case, and is false when
	 * the key is absent.
	 */
	private static final boolean isLog;
	/**
	 * Built on first use by getUserInfoTypeDesc and reused afterwards; the next two fields follow
	 * the same lazy pattern for their own beans, each guarded by its synchronized getter.
	 */
	private static TypeDesc typeDesc;
	private static TypeDesc safeQuestionMoreTypeDesc;
	private static TypeDesc securityScoreResultTypeDesc;
	/**
	 * Initialization vector shared by every decryptHex call; the issuer of the cookies must
	 * encrypt with the same vector, otherwise the first block decrypts to different text and the
	 * signature check in the token readers rejects the cookie.
	 */
	private static final byte[] IV;

	/**
	 * Taken from SSO.Login.URL when the class loads; null when that key is not in the file.
	 */
	public static final String SSO_LOGIN_URL;

	/**
	 * Namespace for operation QNames; verifyPasswordSafe and getSafeQuestionMore use this
	 * constant, while most other methods spell the same string inline, so a change must be made in
	 * both places.
	 */
	public static final String NS_URI = "http://ws.sso.hc360.com/";

	static {
		// Any failure here, including a file that cannot be found or read, is logged as fatal and
		// rethrown as ExceptionInInitializerError, so the class cannot be used at all without a
		// readable SSO.properties.
		try {
			// Prefers the thread's context loader, as a servlet container provides, and falls back
			// to the class's own loader and then the system loader, so a loader is always found.
			ClassLoader loader = Thread.currentThread().getContextClassLoader();
			if (loader == null)
				loader = SSOHelper.class.getClassLoader();
			if (loader == null)
				loader = ClassLoader.getSystemClassLoader();

			// Looks for the file one level above the loader's root first; only when that lookup
			// finds nothing is the file read from the classpath root instead.
			URL url = loader.getResource("../SSO.properties");
			if (url == null) {
				log.warn("url is null,the config file will be '/SSO.properties'");
				// getResourceAsStream returns null for a missing file, and Properties.load then
				// throws NullPointerException, which the outer catch turns into the initialization
				// error.
				try (InputStream in = SSOHelper.class.getResourceAsStream("/SSO.properties")) {
					props.load(in);
				}
			} else {
				// Repeats the lookup only to log where the configuration was read from.
				String configPath = loader.getResource("../SSO.properties").toString();
				log.info("SSO Config file path:" + configPath);
				try (InputStream in = loader.getResourceAsStream("../SSO.properties")) {
					props.load(in);
				}
			}
		} catch (Throwable ex) {
			log.fatal(ex);
			throw new ExceptionInInitializerError(ex);
		}

		String flag = props.getProperty("SSO.Helper.Log", "false");
		isLog = flag.equalsIgnoreCase("true");
		log.info("SSOHelper log is " + isLog);

		IV = new byte[] { 0, 0, 0, 0, 0, 0, 0, 0 };

		SSO_LOGIN_URL = props.getProperty("SSO.Login.URL");
	}

	/**
	 * Builds, once, the Axis bean description that maps UserInfo properties to elements in the
	 * service namespace with XML Schema types. The method is synchronized on the class, so
	 * concurrent first callers cannot build two descriptors or see one half filled; findUserInfo
	 * and getLucklyUsername take its XML type for the return type and the bean mapping.
	 */
	public static synchronized TypeDesc getUserInfoTypeDesc() {
		if (typeDesc == null) {
			typeDesc = new TypeDesc(UserInfo.class, true); //返回值类型
			typeDesc.setXmlType(new QName("http://sso.hc360.com", "UserInfo"));
			// Each block pairs a bean property name with an element name, schema type and nillable
			// flag; the property names must match UserInfo's properties for the bean deserializer
			// to fill them from the response.
			ElementDesc elemField = new ElementDesc();
			elemField.setFieldName("dateCreated");
			elemField.setXmlName(new QName("http://sso.hc360.com", "dateCreated"));
			elemField.setXmlType(new QName("http://www.w3.org/2001/XMLSchema",
					"dateTime"));
			elemField.setNillable(true);
			typeDesc.addFieldDesc(elemField);

			elemField = new ElementDesc();
			elemField.setFieldName("emailAddr");
			elemField.setXmlName(new QName("http://sso.hc360.com", "emailAddr"));
			elemField.setXmlType(new QName("http://www.w3.org/2001/XMLSchema",
					"string"));
			elemField.setNillable(true);
			typeDesc.addFieldDesc(elemField);

			elemField = new ElementDesc();
			elemField.setFieldName("hasMailBox");
			elemField.setXmlName(new QName("http://sso.hc360.com", "hasMailBox"));
			elemField.setXmlType(new QName("http://www.w3.org/2001/XMLSchema",
					"boolean"));
			elemField.setNillable(true);
			typeDesc.addFieldDesc(elemField);

			elemField = new ElementDesc();
			elemField.setFieldName("lastLogin");
			elemField.setXmlName(new QName("http://sso.hc360.com", "lastLogin"));
			elemField.setXmlType(new QName("http://www.w3.org/2001/XMLSchema",
					"dateTime"));
			elemField.setNillable(true);
			typeDesc.addFieldDesc(elemField);

			elemField = new ElementDesc();
			elemField.setFieldName("loginID");
			elemField.setXmlName(new QName("http://sso.hc360.com", "loginID"));
			elemField.setXmlType(new QName("http://www.w3.org/2001/XMLSchema",
					"string"));
			elemField.setNillable(true);
			typeDesc.addFieldDesc(elemField);

			elemField = new ElementDesc();
			elemField.setFieldName("portalURL");
			elemField.setXmlName(new QName("http://sso.hc360.com", "portalURL"));
			elemField.setXmlType(new QName("http://www.w3.org/2001/XMLSchema",
					"string"));
			// portalURL, sender and userID are the only elements marked non-nillable; every other
			// UserInfo element may arrive as an explicit nil.
			elemField.setNillable(false);
			typeDesc.addFieldDesc(elemField);

			elemField = new ElementDesc();
			elemField.setFieldName("sender");
			elemField.setXmlName(new QName("http://sso.hc360.com", "sender"));
			elemField.setXmlType(new QName("http://www.w3.org/2001/XMLSchema",
					"string"));
			elemField.setNillable(false);
			typeDesc.addFieldDesc(elemField);

			elemField = new ElementDesc();
			elemField.setFieldName("userID");
			elemField.setXmlName(new QName("http://sso.hc360.com", "userID"));
			elemField.setXmlType(new QName("http://www.w3.org/2001/XMLSchema",
					"long"));
			elemField.setNillable(false);
			typeDesc.addFieldDesc(elemField);

			elemField = new ElementDesc();
			elemField.setFieldName("userIP");
			elemField.setXmlName(new QName("http://sso.hc360.com", "userIP"));
			elemField.setXmlType(new QName("http://www.w3.org/2001/XMLSchema",
					"string"));
			elemField.setNillable(true);
			typeDesc.addFieldDesc(elemField);

			elemField = new ElementDesc();
			elemField.setFieldName("userStatus");
			elemField.setXmlName(new QName("http://sso.hc360.com", "userStatus"));
			elemField.setXmlType(new QName("http://www.w3.org/2001/XMLSchema",
					"int"));
			elemField.setNillable(true);
			typeDesc.addFieldDesc(elemField);

			elemField = new ElementDesc();
			elemField.setFieldName("userTypeID");
			elemField.setXmlName(new QName("http://sso.hc360.com", "userTypeID"));
			elemField.setXmlType(new QName("http://www.w3.org/2001/XMLSchema",
					"int"));
			elemField.setNillable(true);
			typeDesc.addFieldDesc(elemField);

			elemField = new ElementDesc();
			elemField.setFieldName("validEmail");
			elemField.setXmlName(new QName("http://sso.hc360.com", "validEmail"));
			elemField.setXmlType(new QName("http://www.w3.org/2001/XMLSchema",
					"boolean"));
			elemField.setNillable(true);
			typeDesc.addFieldDesc(elemField);
		}

		return typeDesc;
	}
	/**
	 * Same lazy, class-synchronized construction for SafeQuestionMore: six nillable string
	 * elements, namely selfQuiz, selfAnswer and the A and B question and answer pairs.
	 * getSafeQuestionMore registers this descriptor for its response.
	 */
	public static synchronized TypeDesc getSafeQuestionMoreTypeDesc(){
		if(safeQuestionMoreTypeDesc == null){
			safeQuestionMoreTypeDesc = new TypeDesc(SafeQuestionMore.class,true);
			safeQuestionMoreTypeDesc.setXmlType(new QName("http://sso.hc360.com","SafeQuestionMore"));
			ElementDesc elemField = new ElementDesc();
			

			
			elemField = new ElementDesc();
			elemField.setFieldName("selfQuiz");
			elemField.setXmlName(new QName("http://sso.hc360.com","selfQuiz"));
			elemField.setXmlType(new QName("http://www.w3.org/2001/XMLSchema","string"));
			elemField.setNillable(true);
			safeQuestionMoreTypeDesc.addFieldDesc(elemField);
			
			elemField = new ElementDesc();
			elemField.setFieldName("selfAnswer");
			elemField.setXmlName(new QName("http://sso.hc360.com","selfAnswer"));
			elemField.setXmlType(new QName("http://www.w3.org/2001/XMLSchema","string"));
			elemField.setNillable(true);
			safeQuestionMoreTypeDesc.addFieldDesc(elemField);
			
			elemField = new ElementDesc();
			// These four names start with a capital letter, unlike selfQuiz and selfAnswer;
			// element and property names must match the service and the bean exactly, case
			// included.
			elemField.setFieldName("QuestionA");
			elemField.setXmlName(new QName("http://sso.hc360.com","QuestionA"));
			elemField.setXmlType(new QName("http://www.w3.org/2001/XMLSchema","string"));
			elemField.setNillable(true);
			safeQuestionMoreTypeDesc.addFieldDesc(elemField);
			
			elemField = new ElementDesc();
			elemField.setFieldName("AnswerA");
			elemField.setXmlName(new QName("http://sso.hc360.com","AnswerA"));
			elemField.setXmlType(new QName("http://www.w3.org/2001/XMLSchema","string"));
			elemField.setNillable(true);
			safeQuestionMoreTypeDesc.addFieldDesc(elemField);
			
			elemField = new ElementDesc();
			elemField.setFieldName("QuestionB");
			elemField.setXmlName(new QName("http://sso.hc360.com","QuestionB"));
			elemField.setXmlType(new QName("http://www.w3.org/2001/XMLSchema","string"));
			elemField.setNillable(true);
			safeQuestionMoreTypeDesc.addFieldDesc(elemField);
			
			elemField = new ElementDesc();
			elemField.setFieldName("AnswerB");
			elemField.setXmlName(new QName("http://sso.hc360.com","AnswerB"));
			elemField.setXmlType(new QName("http://www.w3.org/2001/XMLSchema","string"));
			elemField.setNillable(true);
			safeQuestionMoreTypeDesc.addFieldDesc(elemField);
		}
		return safeQuestionMoreTypeDesc;
		
		
	}
	/**
	 * Lazily builds the descriptor for SecurityScoreResult with four nillable elements, userid,
	 * score, pwdintension and isbindphone; verifyPasswordSafe registers it before calling the
	 * service.
	 */
	public static synchronized TypeDesc getSecurityScoreResultTypeDesc(){
		if(securityScoreResultTypeDesc == null){
			securityScoreResultTypeDesc = new TypeDesc(SecurityScoreResult.class,true);
			securityScoreResultTypeDesc.setXmlType(new QName("http://sso.hc360.com","SecurityScoreResult"));
			ElementDesc elemField = new ElementDesc();
			
			
			elemField = new ElementDesc();
			elemField.setFieldName("userid");
			elemField.setXmlName(new QName("http://sso.hc360.com","userid"));
			elemField.setXmlType(new QName("http://www.w3.org/2001/XMLSchema","long"));
			elemField.setNillable(true);
			securityScoreResultTypeDesc.addFieldDesc(elemField);
			
			elemField = new ElementDesc();
			elemField.setFieldName("score");
			elemField.setXmlName(new QName("http://sso.hc360.com","score"));
			elemField.setXmlType(new QName("http://www.w3.org/2001/XMLSchema","int"));
			elemField.setNillable(true);
			securityScoreResultTypeDesc.addFieldDesc(elemField);
			
			elemField = new ElementDesc();
			elemField.setFieldName("pwdintension");
			elemField.setXmlName(new QName("http://sso.hc360.com","pwdintension"));
			elemField.setXmlType(new QName("http://www.w3.org/2001/XMLSchema","int"));
			elemField.setNillable(true);
			securityScoreResultTypeDesc.addFieldDesc(elemField);
			
			
			elemField = new ElementDesc();
			elemField.setFieldName("isbindphone");
			elemField.setXmlName(new QName("http://sso.hc360.com","isbindphone"));
			elemField.setXmlType(new QName("http://www.w3.org/2001/XMLSchema","boolean"));
			elemField.setNillable(true);
			securityScoreResultTypeDesc.addFieldDesc(elemField);
		}
		return securityScoreResultTypeDesc;
	}

	/**
	 * Decrypts a hex-encoded Triple-DES ciphertext in CBC mode with PKCS5 padding, using a
	 * hex-encoded key and the shared IV, and returns the plaintext decoded as UTF-8. A null
	 * argument throws NullPointerException at once; malformed hex and I/O errors are wrapped in
	 * Exception, while cipher errors such as a bad key length or bad padding propagate as they
	 * are. Every token reader calls it with SSO.Secret.Key and treats any exception as an invalid
	 * cookie.
	 */
	public static String decryptHex(String src, String key) throws Exception {
		if (src == null || key == null) {
			throw new NullPointerException("source or key string isn't nullable");
		}
		String result = null;
		try {
			// Two hex characters make one byte, so a 48-character key gives the 24 bytes DESede
			// keys have; a string of odd length or with non-hex characters fails with
			// DecoderException.
			byte[] keyBytes = Hex.decodeHex(key.toCharArray());
			byte[] srcBytes = Hex.decodeHex(src.toCharArray());
			SecretKeySpec dks = new SecretKeySpec(keyBytes, "DESede");
			IvParameterSpec ips = new IvParameterSpec(IV);
			Cipher cipher = Cipher.getInstance("DESede/CBC/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, dks, ips);
			// UnsupportedEncodingException from this constructor is a subclass of IOException,
			// which is why the first catch exists.
			result = new String(cipher.doFinal(srcBytes), "UTF-8");
		} catch (IOException ex) {
			throw new Exception(ex);
		} catch (DecoderException ex) {
			throw new Exception(ex);
		}

		return result;
	}

	/**
	 * Turns a raw SSO cookie value into an SSOToken, or returns null on any failure: absent value,
	 * decryption error, wrong field count, signature mismatch, expiry already past or a
	 * non-numeric number field. The plaintext must hold exactly nine newline-separated fields:
	 * session ID, user ID, the SSOToken constructor argument, IP, host, cluster ID, max age,
	 * timestamp and, last, the signature.
	 */
	public static SSOToken findSSOUser(String cookieValue) {
		if (cookieValue == null) {
			log.error("SSOToken is null!!!!" + cookieValue);
			return null;
		}
		String src = null;
		try {
			src = decryptHex(cookieValue, props.getProperty("SSO.Secret.Key"));
		} catch (Exception ex) {
			if (isLog)
				log.warn("illegal SSOToken data format", ex);
			log.error("SSOToken is invalid" + ex.getMessage());
			return null;
		}

		// String.split drops trailing empty strings, so plaintext that ends in newlines counts
		// fewer fields and fails the nine-field test.
		String[] strArray = src.split("\n");
		if (strArray.length != 9) {
			if (isLog) {
				log.info("invalid data length:" + strArray.length);
				log.info("SSOToken data:" + src);
			}
			log.error("SSOToken is long" + strArray.length);
			return null;
		}

		// The signed body is everything before the last newline: for text "a\nb\nSIG" the last
		// field has length 3 and the text length 7, so substring(0, 7 - 3 - 1) keeps "a\nb". The
		// salt is appended and the lowercase MD5 hex must equal the last field exactly.
		StringBuffer sb = new StringBuffer();
		sb.append(
				src.substring(
						0,
						src.length()
								- strArray[strArray.length - 1].length() - 1))
				.append(props.getProperty("SSO.Secret.Salt"));
		String sign = DigestUtils.md5Hex(sb.toString());
		if (!strArray[strArray.length - 1].equals(sign)) {
			if (isLog) {
				log.info("illegal data signature:" + sign);
				log.info("SSOToken signature:" + strArray[strArray.length - 1]);
			}
			log.error("SSOToken is expired");
			return null;
		}

		SSOToken user = null;
		try {
			// Field 6 is an absolute expiry in epoch milliseconds; zero or a negative value means
			// the token does not expire, so only a positive value already in the past rejects it.
			// For example, a value of 1000 is positive and long past, so the token is dropped.
			long ts = Long.parseLong(strArray[6]);
			if (ts > 0L && ts < System.currentTimeMillis()) {
				if (isLog) {
					log.info("SSOToken has been expired:" + ts);
				}
				return null;
			}
			user = new SSOToken(strArray[2]);
			user.setSessionID(strArray[0]);
			user.setUserID(Long.parseLong(strArray[1]));
			user.setUserIP(strArray[3]);
			user.setHostName(strArray[4]);
			user.setClusterID(strArray[5]);
			user.setMaxAge(ts);
			user.setTimeStamp(Long.parseLong(strArray[7]));
		} catch (NumberFormatException ex) {
			if (isLog) {
				log.warn("illegal SSOToken data format", ex);
			}
			return null;
		}

		return user;
	}
	
	/**
	 * 根据安全cookie从SSOSecurityMO缓存中获取该用户
	 */
	public static SSOToken findTimeoutSSOUser(String cookieValue,HttpServletRequest request) {
		// Parses the security cookie and, when it carries a non-empty UUID, looks up the cache
		// entry stored under that UUID and builds a token holding only the cached name and user
		// ID. The lookup is tried up to three times with each failure logged, so only an exception
		// on all three attempts, or a missing entry, leaves the result null.
		SSOSecurityToken user = findTimeoutSSOToken(cookieValue,request);
		SSOToken token = null;
		if(user != null && user.getUuid() != null && !"".equals(user.getUuid())){
			SSOSecurityMO ssoTimeoutMO =null;
			 try {
		           // The key is the UUID under which findSecuritySSOUser stores entries with
		           // putMcdb, so an entry is only found while that put's one-hour expiry has not
		           // passed.
		           ssoTimeoutMO = (SSOSecurityMO) MemcachedHelper.getMcdb(user.getUuid(), SSOSecurityMO.class);
		       } catch (Exception e1) {
		           log.error(" 无法获取SSOTimeoutMO catch1 "+e1.getMessage());
		           try {
		               ssoTimeoutMO = (SSOSecurityMO) MemcachedHelper.getMcdb(user.getUuid(), SSOSecurityMO.class);
		           } catch (Exception e2) {
		               log.error(" 无法获取SSOTimeoutMO catch2 "+e2.getMessage());
		               try {
		                   ssoTimeoutMO = (SSOSecurityMO) MemcachedHelper.getMcdb(user.getUuid(), SSOSecurityMO.class);
		               } catch (Exception e3) {
		                   log.error(" 无法获取SSOTimeoutMO catch3 "+e3.getMessage());
		               }
		           }
		       }
		      if (ssoTimeoutMO != null) {
		          token = new SSOToken();
		          token.setName(ssoTimeoutMO.getName());
		          token.setUserID(ssoTimeoutMO.getUserID());
		      } else {
		          log.error(" 从cookie获得SSOSecurityToken并从SSOSecurityMO缓存获得SSOToken new SSOToken() uuid="+user.getUuid());
		      }
		}else{
			log.error(" 从cookie获得SSOSecurityToken并从SSOSecurityMO缓存获得SSOToken user is null");
		}
		return token;
		
	}
	
	/**
	 * 判断登出类型，是否为会员中心超时踢出
	 */
	public static boolean isTimeoutLoginout(HttpServletRequest request){
		// True only when the security cookie has at least four dash-separated fields and field 3
		// is exactly "2"; findSecuritySSOUser then returns no user at all. For example "t-u-1-2"
		// gives true, "t-u-1-1" gives false, and no cookie gives false.
		String cookieValue = computeCookieValue(request, props.getProperty("SSO.SecurityToken.Name"));
		if(cookieValue != null && !"".equals(cookieValue) && cookieValue.split("-").length >= 4){
			//是否为会员中心超时踢出
			if(cookieValue.split("-")[3].equals("2")){
				log.error(" 用户是否为会员中心超时踢出 "+cookieValue.split("-")[3].equals("2"));
				return true;
			}
		}
		return false;
	}
	/**
	 * 判断用户是否为商务中心安全登录踢出
	 */
	public static boolean isTimeoutLogin(HttpServletRequest request){
		// True when the security cookie has at least four fields and field 2 is "0" or "1"; any
		// other field 2, a shorter cookie or no cookie gives false. In findSecuritySSOUser true
		// selects the idle-time branch, and false selects reading the SSO cookie and refreshing
		// the security cookie; "t-u-1-0" is true, "t-u-3-0" is false.
		String cookieValue = computeCookieValue(request, props.getProperty("SSO.SecurityToken.Name"));
		if(cookieValue != null && !"".equals(cookieValue) && cookieValue.split("-").length >= 4){
			if(!String.valueOf(0).equals(cookieValue.split("-")[2]) && !String.valueOf(1).equals(cookieValue.split("-")[2])){
				log.error(" 用户是否为商务中心安全登录踢出 ");
				return false;
			}
			return true;
		}
		return false;
	}
	
	/**
	 * 判断token是否从SSO登录产生
	 */
	public static boolean isLoginFromSSO(HttpServletRequest request, HttpServletResponse response){
		// When the security cookie has more than three fields and field 3 is "1", writes it back
		// with the same UUID and login type, the current time as last operation time and the pass
		// tip from field 4, then returns true; any other cookie returns false and writes nothing.
		// The value written comes from SSOSecurityToken.toString, so that method's layout must
		// stay what findTimeoutSSOToken parses.
		String cookieValue = computeCookieValue(request, props.getProperty("SSO.SecurityToken.Name"));
		if(cookieValue != null && !"".equals(cookieValue) && cookieValue.split("-").length >3){
			if(cookieValue.split("-")[3].equals("1")){
				SSOSecurityToken ssoTimeout = new SSOSecurityToken();
				ssoTimeout.setUuid(cookieValue.split("-")[1]);
				String logintype = cookieValue.split("-")[2];
				try {
					// A non-numeric field 2 is only printed, and the login type is left unset by
					// this call.
					ssoTimeout.setLogintype(Integer.parseInt(logintype));
				} catch (Exception e) {
					e.printStackTrace();
				}
				ssoTimeout.setLastOperTime(DateUtils.getString(new Date(),"yyyyMMdd.HHmmss"));
				try {
					// Field 4 is optional: with exactly four fields the index throws and the pass
					// tip falls back to "1".
					String tip = cookieValue.split("-")[4];
					ssoTimeout.setPassTip(tip);
				} catch (Exception e) {
					ssoTimeout.setPassTip("1");
					log.info("cookie读错"+cookieValue);
				}
				Cookie cookie = new Cookie(props.getProperty("SSO.SecurityToken.Name"), ssoTimeout.toString());
				cookie.setPath("/");
				// The value "*" means no Domain attribute is sent, so the browser keeps the cookie
				// for the exact host only; any other value becomes the cookie domain. Path "/"
				// makes the cookie visible to every path, and every cookie method here follows the
				// same rule.
				String domain = props.getProperty("sso.cookie.domain");
				if(!domain.equals("*")){
					cookie.setDomain(domain);
				}
				response.addCookie(cookie);
				return  true;
			}
		}
		return false;
	}
	
	/**
	 * 用户退出时设置超时登录退出标识的安全cookie
	 */
	public static boolean delTimeoutSSOToken(HttpServletRequest request, HttpServletResponse response){
		// Writes the security cookie with firstlogin set to 2 before serializing it;
		// isTimeoutLoginout checks field 3 for "2" on later requests. When no cookie exists, a
		// token with a fresh UUID, login type 1 and the current time is created first, and the
		// method always returns true.
		SSOSecurityToken ssoTimeout = findTimeoutSSOToken(request);
		if(ssoTimeout == null){//如果不存在cookie 则创建 超时登录退出的 cookie
			ssoTimeout = new SSOSecurityToken();
			ssoTimeout.setUuid(new HCUUID().createUUID());//创建一个uuid
			ssoTimeout.setLogintype(1);
			ssoTimeout.setLastOperTime(DateUtils.getString(new Date(),"yyyyMMdd.HHmmss"));//最后更新时间设置为当前时间
		}
		ssoTimeout.setFirstlogin(2);
		Cookie cookie = new Cookie(props.getProperty("SSO.SecurityToken.Name"), ssoTimeout.toString());
		cookie.setPath("/");
		String domain = props.getProperty("sso.cookie.domain");
		if(!domain.equals("*")){
			cookie.setDomain(domain);
		}
		response.addCookie(cookie);
		return true;
	}
	
	/**
	 * 删除sso产生的cookie
	 */
	public static boolean delSSOToken(HttpServletRequest request, HttpServletResponse response){
		// Asks the browser to delete the SSO cookie by sending one with the same name, path and
		// domain and max age 0; the value is only filler. Name, path and domain must match those
		// the cookie was set with, or the browser keeps the original.
		Cookie cookie = new Cookie(props.getProperty("SSO.Token.Name"),"ssologout");
		cookie.setPath("/");
		String domain = props.getProperty("sso.cookie.domain");
		if(!domain.equals("*")){
			cookie.setDomain(domain);
		}
		cookie.setMaxAge(0);
		response.addCookie(cookie);
		return true;
	}
	
	/**
	 * 删除recall token
	 */
	public static boolean delSSORecallToken(HttpServletRequest request, HttpServletResponse response){
		// Same deletion for the cookie named by ssorecall.cookie.name, with the same path and
		// domain rules.
		Cookie cookie = new Cookie(props.getProperty("ssorecall.cookie.name"),"ssologout");
		cookie.setPath("/");
		String domain = props.getProperty("sso.cookie.domain");
		if(!domain.equals("*")){
			cookie.setDomain(domain);
		}
		cookie.setMaxAge(0);
		response.addCookie(cookie);
		return true;
	}
	
	/**
	 * Convenience overload that takes the security cookie from the request by its configured name.
	 */
	public static SSOSecurityToken findTimeoutSSOToken(HttpServletRequest request){
		String cookieValue = SSOHelper.computeCookieValue(request, props.getProperty("SSO.SecurityToken.Name"));
		return findTimeoutSSOToken(cookieValue, request);
	}
	
	
	/**
	 * Parses a dash-separated security cookie with no signature check: field 0 is the last
	 * operation time, 1 the UUID, 2 the login type and 4 the optional pass tip. A null value or a
	 * single field gives null. With exactly two fields the token already holds time and UUID when
	 * reading field 2 throws, and the outer catch only logs, so a partly filled token comes back.
	 */
	public static SSOSecurityToken findTimeoutSSOToken(String cookieValue,HttpServletRequest request){
		SSOSecurityToken user = null;
		try {
			if(cookieValue != null){
				String values[] = cookieValue.split("-");
				if(values != null && values.length > 1){
					user = new SSOSecurityToken();
						user.setUuid(values[1]);
						user.setLastOperTime(values[0]);
						String logintype = values[2];
						try {
							String tip = values[4];
							user.setPassTip(tip);
						} catch (Exception e) {
							user.setPassTip("1");
							log.info("cookie读错"+cookieValue);
						}
						
						try {
							// A non-numeric login type is printed and left unset rather than
							// failing the whole parse.
							user.setLogintype(Integer.parseInt(logintype));
						} catch (Exception e) {
							e.printStackTrace();
						}
				}else{
					log.error(" 根据cookie从缓存中查找SSOTimeoutToken cookieValue length = "+values.length);
				}
			}else{
				log.error(" 根据cookie从缓存中查找SSOTimeoutToken cookieValue is null");
			}
		} catch (Exception e) {
			log.error(" 根据cookie从缓存中查找SSOTimeoutToken cookieValue is Exception"+e.getMessage());
		}
		return user;
	}
	/**
	 * 添加或刷新安全cookie，并将最后操作时间设置为当前时间
	 */
	public static SSOSecurityToken addTimeoutSSOToken(HttpServletRequest request, HttpServletResponse response){
		// Creates or refreshes the security cookie and returns the token written. A new token gets
		// a fresh UUID, login type 1 and pass tip "1"; an existing one keeps its UUID while type 2
		// becomes 0 and 3 becomes 1, the values isTimeoutLogin accepts, and other types are kept.
		// The last operation time is then set to now in yyyyMMdd.HHmmss form, which contains no
		// dash and so survives the split on "-".
		SSOSecurityToken ssoTimeout = findTimeoutSSOToken(request);
		if(ssoTimeout == null){
			ssoTimeout = new SSOSecurityToken();
			ssoTimeout.setUuid(new HCUUID().createUUID());
			ssoTimeout.setLogintype(1);
			ssoTimeout.setPassTip("1");
		}else{
			int logintype = ssoTimeout.getLogintype();
	    	if(logintype == 2){
	    		ssoTimeout.setLogintype(0);
	    	}
	    	if(logintype == 3){
	    		ssoTimeout.setLogintype(1);
	    	}
		}
		ssoTimeout.setLastOperTime(DateUtils.getString(new Date(),"yyyyMMdd.HHmmss"));
	
		Cookie cookie = new Cookie(props.getProperty("SSO.SecurityToken.Name"), ssoTimeout.toString());
		cookie.setPath("/");
		String domain = props.getProperty("sso.cookie.domain");
		if(!domain.equals("*")){
			cookie.setDomain(domain);
		}
		response.addCookie(cookie);
		return ssoTimeout;
	}
	
	/**
	 * Resolves the current user while enforcing the idle timeout and may add cookies to the
	 * response, so it must run before the response is committed. A logout marker returns null at
	 * once; a security cookie with login type 0 or 1 takes the idle branch; anything else reads
	 * the SSO cookie and, when a user is found, refreshes the security cookie and caches the user
	 * for an hour.
	 */
	public static SSOToken findSecuritySSOUser(HttpServletRequest request,HttpServletResponse response){
		SSOToken user = null;
		//1.1是否超时退出
		boolean isLoginOut = SSOHelper.isTimeoutLoginout(request);
		if(isLoginOut){
			return user;
		}

		//1.2是否setcookie用于安全踢出
		boolean isSecurityLogin = SSOHelper.isTimeoutLogin(request);
		// True here means the security cookie is present, has at least four fields and carries
		// login type 0 or 1.
		if(isSecurityLogin){
			//判断token是否从SSO登录产生
			boolean fromsso = SSOHelper.isLoginFromSSO(request, response);

			//如果不是sso登录的 则从cookie token获取用户信息
			if(!fromsso){
				// The user comes from the cache entry named by the cookie's UUID, so only name and
				// user ID are filled and other SSOToken fields stay unset.
				user = findTimeoutSSOUser(request);
			}else{//如果为SSO登录的，则从sso token获取用户
				// On this path isLoginFromSSO has already rewritten the security cookie with a
				// fresh operation time.
				user = SSOHelper.findSSOUser(request);
			}
			
			//3.1如果不能从cookie token获得用户 则从cookie获得用户最后一次操作时间  与现在比较
			if(user == null){
				// Reached when neither source produced a user; the outcome now depends on the last
				// operation time stored in the security cookie.
				SSOSecurityToken securityToken = SSOHelper.findTimeoutSSOToken(request);
				//3.2 如果securityToken不存在，则该登录信息已被删除 直接退出，安全登录
				if(securityToken!=null){
					String lastOperTime = securityToken.getLastOperTime();
					//当前时间-1H
					String beforeOneHour = DateUtils.addTime(DateUtils.getString(new Date(), "yyyyMMdd.HHmmss"), "HH", -1, "yyyyMMdd.HHmmss");
					//如果用户一个小时没有操作
					if(DateUtils.comDate(beforeOneHour, lastOperTime,"yyyyMMdd.HHmmss")){
						// A true result from comDate is treated as the idle case: the user stays
						// null and delTimeoutSSOToken rewrites the cookie with firstlogin 2 before
						// returning.
						user = null;
						try {
							// findSSOUser is called again only to log a name; when it returns null
							// the call throws inside the try and the message without a name is
							// logged instead.
							log.info("用户超时退出,用户"+SSOHelper.findSSOUser(request).getName()+"上次操作时间"+securityToken.getLastOperTime());
						} catch (Exception e) {
							log.info("用户超时退出,用户上次操作时间"+securityToken.getLastOperTime());
						}
						SSOHelper.delTimeoutSSOToken(request, response);
					}else{//用户操作小于1小时 继续使用
						try {
							log.info("用户超时保护,用户"+SSOHelper.findSSOUser(request).getName()+"上次操作时间"+securityToken.getLastOperTime());
						} catch (Exception e) {
							log.info("用户超时保护,用户上次操作时间"+securityToken.getLastOperTime());
						}
						// Still within the hour: the SSO cookie is read again, and that user, or
						// else an admin ticket's ID, is written to the cache so findTimeoutSSOUser
						// can serve the next requests from it.
						user = SSOHelper.findSSOUser(request);
						//记录用户登录安全策略到内存缓存
						//(1)获取用户id
						long userid = 0;
						String username = "";
						if(user!=null){
							userid = user.getUserID();
							username = user.getName();
						}else{
							CEMUser cemUser = HCAdminHelper.findCEMAdminTicket(request);
							if(cemUser!=null){
								userid = cemUser.getUserId();
							}else{
								HCAdminUser adminUser = HCAdminHelper.findAdminTicket(request);
								if(adminUser!=null){
									userid = adminUser.getUserId();
								}
							}
						}
						//(2)记录内存缓存
						try{
							SSOSecurityMO ssoTimeoutMO = new SSOSecurityMO(0);
							ssoTimeoutMO.setUuid(securityToken.getUuid());
							ssoTimeoutMO.setUserID(userid);
							ssoTimeoutMO.setName(username);
							// Login types 0 and 2 store onlytimeout false, 1 and 3 store true, and
							// any other type leaves the flag as the constructor set it; the branch
							// below uses the same mapping, so the two must change together.
							int logintype = securityToken.getLogintype();
					    	switch (logintype) {
							case 0:
							case 2:{
								ssoTimeoutMO.setOnlytimeout(false);
								break;
							}
							case 1:
							case 3:{
								ssoTimeoutMO.setOnlytimeout(true);
								break;
							}
							}
							 log.info("--my-从memcahcedb获得SSOSecurityMO----- put uuid: "+securityToken.getUuid() +" ,UserID: "+userid+" , username: "+username);
						        // The expiry is one hour ahead per getOneHoursAfterTime, so each
						        // request that reaches this point pushes the entry's expiry
						        // forward; the boolean result is only logged.
						        boolean result = MemcachedHelper.putMcdb(ssoTimeoutMO.getUuid(), ssoTimeoutMO, getOneHoursAfterTime(), true);
						         log.info("--my-从memcahcedb获得SSOSecurityMO-----putMO:"+result);								
						}catch(Exception e){
							// Cache failures are logged with the UUID and do not change the user
							// returned.
							log.error("SSOSecurityMO cache put failed, uuid: "+securityToken.getUuid(), e);
						}
						
					}
				}else{
					// Without a parsed security token the user is cleared and delTimeoutSSOToken
					// writes a fresh cookie carrying firstlogin 2.
					user = null;
					try {
						log.info("用户超时退出,用户"+SSOHelper.findSSOUser(request).getName()+"上次操作时间空");
					} catch (Exception e) {
						log.info("用户超时退出,用户上次操作时间空");
					}
					SSOHelper.delTimeoutSSOToken(request, response);
				}
			} 
		}else{//经过登录验证
			
			//从ssotoken获得用户信息
			user = SSOHelper.findSSOUser(request);
			// Only a valid SSO cookie starts protection here: the security cookie is created or
			// refreshed and a cache entry holding the user's ID and name is written under its
			// UUID, expiring an hour ahead. With no valid SSO cookie nothing is written and null
			// is returned.
			if(user != null){
				//添加ssotimeouttoken cookie
				SSOSecurityToken ssoTimeout = SSOHelper.addTimeoutSSOToken(request, response);
				//记录缓存
				if(ssoTimeout!= null && ssoTimeout.getUuid() != null && !"".equals(ssoTimeout.getUuid())){
					SSOSecurityMO ssoTimeoutMO = new SSOSecurityMO(0);
					ssoTimeoutMO.setUuid(ssoTimeout.getUuid());
					ssoTimeoutMO.setUserID(user.getUserID());
					ssoTimeoutMO.setName(user.getName());
					int logintype = ssoTimeout.getLogintype();
			    	switch (logintype) {
					case 0:
					case 2:{
						ssoTimeoutMO.setOnlytimeout(false);
						break;
					}
					case 1:
					case 3:{
						ssoTimeoutMO.setOnlytimeout(true);
						break;
					}
					}
					 log.info("--my-从memcahcedb获得SSOSecurityMO---else-- put uuid: "+ssoTimeout.getUuid() +" ,UserID: "+user.getUserID()+" , username: "+user.getName());
				        // This put has no try around it, unlike the one in the idle branch, so any
				        // exception it raises reaches the caller of findSecuritySSOUser.
				        boolean result = MemcachedHelper.putMcdb(ssoTimeout.getUuid(), ssoTimeoutMO, getOneHoursAfterTime(), true);
				         log.info("--my-从memcahcedb获得SSOSecurityMO---else--putMO:"+result);
					}
			}
			}
		return user;
	}
	
	/**
	 * Reads the recall cookie with the same decrypt-and-sign check as findSSOUser but expects ten
	 * fields: session ID, temp ID, recall value, the SSORecallToken constructor argument, IP,
	 * host, cluster ID, max age, timestamp and signature. Any failure gives null.
	 */
	public static SSORecallToken findSSORecallUser(HttpServletRequest request) {
		String cookieValue = SSOHelper.computeCookieValue(request, props
				.getProperty("ssorecall.cookie.name"));
		if (cookieValue == null) {
			return null;
		}

		String src = null;
		try {
			src = decryptHex(cookieValue, props.getProperty("SSO.Secret.Key"));
		} catch (Exception ex) {
			if (isLog)
				log.warn("illegal SSORecallToken data format", ex);
			return null;
		}

		String[] strArray = src.split("\n");
		if (strArray.length != 10) {
			if (isLog) {
				log.info("invalid data length:" + strArray.length);
				log.info("SSORecallToken data:" + src);
			}
			log.error("SSORecallToken is long" + strArray.length);
			return null;
		}

		StringBuffer sb = new StringBuffer();
		sb.append(
				src.substring(
						0,
						src.length()
								- strArray[strArray.length - 1].length() - 1))
				.append(props.getProperty("SSO.Secret.Salt"));
		String sign = DigestUtils.md5Hex(sb.toString());
		if (!strArray[strArray.length - 1].equals(sign)) {
			if (isLog) {
				log.info("illegal data signature:" + sign);
				log.info("SSORecallToken signature:" + strArray[strArray.length - 1]);
			}
			log.error("SSORecallToken is expired");
			return null;
		}

		SSORecallToken user = null;
		try {
			// Max age sits at index 7 here, one later than in the SSO cookie because of the extra
			// field; zero or a negative value still means no expiry.
			long ts = Long.parseLong(strArray[7]);
			if (ts > 0 && ts < System.currentTimeMillis()) {
				if (isLog) {
					log.info("SSOToken has been expired:" + ts);
				}
				return null;
			}
			user = new SSORecallToken(strArray[3]);
			user.setSessionID(strArray[0]);
			user.setTempID(Long.parseLong(strArray[1]));
			// A non-numeric recall value throws NumberFormatException as well and is handled by
			// the catch below.
			user.setRecall(Integer.parseInt(strArray[2]));
			user.setUserIP(strArray[4]);
			user.setHostName(strArray[5]);
			user.setClusterID(strArray[6]);
			user.setMaxAge(ts);
			user.setTimeStamp(Long.parseLong(strArray[8]));
		} catch (NumberFormatException ex) {
			if (isLog) {
				log.warn("illegal SSOToken data format", ex);
			}
			return null;
		}

		return user;
	}
	
    /**
     * Drops the milliseconds and adds 3600 seconds: 1,700,000,000,123 ms becomes 1,700,000,000 s,
     * plus 3600 gives 1,700,003,600 s, returned as 1,700,003,600,000 ms. Used as the absolute
     * expiry of security cache entries.
     */
    private static Date getOneHoursAfterTime(){
        Date d = new Date();
        long seconds = ((d.getTime() / 1000) + 60 * 60) ;
        d.setTime(seconds * 1000);
        return d;
    }
	/**
	 * 从安全cookie及SSOSecurityMO缓存获取用户
	 * @param request
	 */
	public static SSOToken findTimeoutSSOUser(HttpServletRequest request) {
		// Reads the security cookie by its configured name and delegates to the string overload,
		// which does the UUID check and the cache lookup.
		String cookieValue = SSOHelper.computeCookieValue(request, props.getProperty("SSO.SecurityToken.Name"));
		
		return findTimeoutSSOUser(cookieValue, request);
	}
	
	/**
	 * 从SSO Token cookie获取用户
	 * @param request
	 */
	public static SSOToken findSSOUser(HttpServletRequest request) {
		// Reads the cookie named by SSO.Token.Name and delegates; findSecuritySSOUser, islogin and
		// the logging in the idle branch all go through this overload.
		String cookieValue = SSOHelper.computeCookieValue(request,
				props.getProperty("SSO.Token.Name"));
		return findSSOUser(cookieValue);
	}

	/**
	 * Parses the inner-token cookie with the same nine-field decrypt-and-sign check but its own
	 * layout: session ID, SSO ID, the SSOInnerToken constructor argument, real name, host, IP, max
	 * age, timestamp and signature. Host and IP sit at 4 and 5, the reverse of findSSOUser.
	 */
	public static SSOInnerToken findSSOWorker(HttpServletRequest request) {
		String cookieValue = SSOHelper.computeCookieValue(request,
				props.getProperty("SSO.InnerToken.Name"));
		if (cookieValue == null) {
			return null;
		}

		String src = null;
		try {
			src = decryptHex(cookieValue, props.getProperty("SSO.Secret.Key"));
		} catch (Exception ex) {
			if (isLog)
				log.warn("illegal SSOToken data format", ex);
			return null;
		}

		String[] strArray = src.split("\n");
		// A wrong field count returns null without any log line, unlike the other readers.
		if (strArray.length != 9) {
			return null;
		}

		StringBuffer sb = new StringBuffer();
		sb.append(
				src.substring(
						0,
						src.length()
								- strArray[strArray.length - 1].length() - 1))
				.append(props.getProperty("SSO.Secret.Salt"));
		String sign = DigestUtils.md5Hex(sb.toString());
		if (!strArray[strArray.length - 1].equals(sign)) {
			if (isLog) {
				log.info("illegal data signature:" + sign);
				log.info("SSOInnerToken signature:" + strArray[strArray.length - 1]);
			}
			log.error("SSOInnerToken signature mismatch");
			return null;
		}
		SSOInnerToken worker = null;
		try {
			// Same expiry rule; a NumberFormatException is logged and printed, and control falls
			// through to the final null return.
			long ts = Long.parseLong(strArray[6]);
			if (ts > 0 && ts < System.currentTimeMillis()) {
				log.info("SSOInnerToken is expired");
				return null;
			} else {
				worker = new SSOInnerToken(strArray[2]);
				worker.setSessionID(strArray[0]);
				worker.setSsoID(Long.parseLong(strArray[1]));
				worker.setRealName(strArray[3]);
				worker.setHostName(strArray[4]);
				worker.setUserIP(strArray[5]);

				worker.setMaxAge(ts);
				worker.setTimeStamp(Long.parseLong(strArray[7]));

				return worker;
			}
		} catch (NumberFormatException ex) {
			log.error("exception: " + ex.getMessage());
			ex.printStackTrace();
		}
		log.debug("SSOInnerToken is invalid");
		return null;
	}

	/**
	 * Asks the service for the user ID of a login name in this portal; a null answer maps to 0,
	 * and a RemoteException becomes SSOException. The operation name comes from
	 * SOAP.URL.FindUserID.
	 */
	public static long findUserID(String loginID) throws SSOException {
		Long userID = null;

		String action = props.getProperty("SOAP.URL.FindUserID");
		try {
			Call call = getServiceCall(action);
			// Methods in this style send an empty SOAPAction header over SOAP 1.1 and name the
			// operation only through the body QName; the other style below sets the SOAPAction
			// header to the operation name instead.
			call.setUseSOAPAction(true);
			call.setSOAPActionURI("");
			call.setSOAPVersion(SOAPConstants.SOAP11_CONSTANTS);
			QName qname = new QName("http://ws.sso.hc360.com/", action);

			call.setTargetEndpointAddress(props.getProperty("SOAP.URL"));
			call.setOperationName(qname);
			// Parameters are positional: their order must match the invoke array, so adding or
			// moving one means editing both in step.
			call.addParameter("LoginID", Constants.XSD_STRING, ParameterMode.IN);
			call.addParameter("PortalID", Constants.XSD_STRING, ParameterMode.IN);
			call.setReturnType(Constants.XSD_LONG);

			userID = (Long) call.invoke(new Object[] { loginID,
					props.getProperty("SSO.Portal.ID") });
		} catch (RemoteException e) {
			if (isLog) {
				log.error("Web Service error at SOAP action:" + action, e);
			}
			throw new SSOException(e);
		}
		if (userID == null) {
			return 0L;
		}

		return userID.longValue();
	}

	/**
	 * Fetches a UserInfo bean by user ID and login name, with the portal ID sent as Sender. The
	 * bean mapping from getUserInfoTypeDesc lets Axis build UserInfo from the response; a
	 * RemoteException becomes SSOException and a null answer is returned as is.
	 */
	public static UserInfo findUserInfo(long userID, String loginID)
			throws SSOException {
		String action = props.getProperty("SOAP.URL.FindUserInfo");

		UserInfo userInfo = null;
		try {
			Call call = getServiceCall(action);
			call.setUseSOAPAction(true);
			call.setSOAPActionURI("");
			call.setSOAPVersion(SOAPConstants.SOAP11_CONSTANTS);
			QName qname = new QName("http://ws.sso.hc360.com/", action);

			call.setTargetEndpointAddress(props.getProperty("SOAP.URL"));
			call.setOperationName(qname);
			call.addParameter("UserID", Constants.XSD_LONG, ParameterMode.IN);
			call.addParameter("LoginID", Constants.XSD_STRING, ParameterMode.IN);
			call.addParameter("Sender", Constants.XSD_STRING, ParameterMode.IN);

			call.setReturnClass(UserInfo.class);
			call.setReturnType(getUserInfoTypeDesc().getXmlType());
			// Without this mapping Axis has no deserializer for the UserInfo XML type and the call
			// fails while reading the response.
			call.registerTypeMapping(UserInfo.class, getUserInfoTypeDesc()
					.getXmlType(), BeanSerializerFactory.class,
					BeanDeserializerFactory.class);
			userInfo = (UserInfo) call.invoke(new Object[] { new Long(userID), loginID,
					props.getProperty("SSO.Portal.ID") });
			return userInfo;
		} catch (RemoteException e) {
			if (isLog)
				log.error("Web Service error at SOAP action:" + action, e);
			throw new SSOException(e);
		}

	}

	/**
	 * Sends a login name and casts the answer to a List, after setting the UserInfo XML type as
	 * return type and registering the same UserInfo mapping as findUserInfo. RemoteException
	 * becomes SSOException.
	 */
	public static java.util.List getLucklyUsername(String loginID)
			throws SSOException {
		String action = props.getProperty("SOAP.URL.GetLucklyUsername");

		java.util.List lucklylist = null;
		try {
			Call call = getServiceCall(action);
			call.setUseSOAPAction(true);
			call.setSOAPActionURI("");
			call.setSOAPVersion(SOAPConstants.SOAP11_CONSTANTS);
			QName qname = new QName("http://ws.sso.hc360.com/", action);

			call.setTargetEndpointAddress(props.getProperty("SOAP.URL"));
			call.setOperationName(qname);
			call.addParameter("LoginID", Constants.XSD_STRING, ParameterMode.IN);

			call.setReturnClass(java.util.List.class);
			call.setReturnType(getUserInfoTypeDesc().getXmlType());
			call.registerTypeMapping(UserInfo.class, getUserInfoTypeDesc()
					.getXmlType(), BeanSerializerFactory.class,
					BeanDeserializerFactory.class);
			lucklylist = (java.util.List) call.invoke(new Object[] { loginID });
			return lucklylist;
		} catch (RemoteException e) {
			if (isLog) {
				log.error("Web Service error at SOAP action:" + action, e);
			}
			throw new SSOException(e);
		}

	}

	/**
	 * Checks a login name and password against the service; the operation name is fixed as
	 * verifyUser rather than read from properties. The user ID returned is passed back, 0 when the
	 * answer is null.
	 */
	public static long verifyUser(String loginID, String passwd)
			throws SSOException {
		Long userID = null;
		String action = "verifyUser";
		try {
			Call call = getServiceCall(action);
			call.setUseSOAPAction(true);
			call.setSOAPActionURI("");
			call.setSOAPVersion(SOAPConstants.SOAP11_CONSTANTS);
			QName qname = new QName("http://ws.sso.hc360.com/", action);

			call.setTargetEndpointAddress(props.getProperty("SOAP.URL"));
			call.setOperationName(qname);
			call.addParameter("LoginID", Constants.XSD_STRING, ParameterMode.IN);
			call.addParameter("Passwd", Constants.XSD_STRING, ParameterMode.IN);
			call.addParameter("PortalID", Constants.XSD_STRING, ParameterMode.IN);
			call.setReturnType(Constants.XSD_LONG);

			userID = (Long) call.invoke(new Object[] { loginID, passwd,
					props.getProperty("SSO.Portal.ID") });
		} catch (RemoteException e) {
			if (isLog) {
				log.error("Web Service error at SOAP action:" + action, e);
			}
			throw new SSOException(e);
		}

		if (userID == null) {
			return 0L;
		}

		return userID.longValue();
	}

	/**
	 * Returns the value of the first cookie whose name equals name, or null when the request has
	 * no cookies or none match. A null name never matches because String.equals(null) is false, so
	 * a missing property key simply yields null.
	 */
	public static String computeCookieValue(HttpServletRequest req, String name) {
		Cookie[] cookies = req.getCookies();
		if (cookies == null)
			return null;
		for (int i = 0; i < cookies.length; i++) {
			if (cookies[i].getName().equals(name))
				return cookies[i].getValue();
		}
		return null;
	}

	/**
	 * 创建用户
	 * @return 新用户的userID, 服务未返回时为0
	 * @throws SSOException
	 */
	public static long addSimpleNewUser(String loginID, String passwd,
			String selfQuiz, String selfAnswer, String emailAddr, int userTypeID)
			throws SSOException {
		// Registers a user through the operation from SOAP.URL.AddSimpleNewUser using the second
		// call style: multi-refs off and the SOAPAction header set to the operation name. Seven
		// positional arguments end with the portal ID sent as Sender, and the answer is logged
		// before returning.
		Long userID = null;
		String action = props.getProperty("SOAP.URL.AddSimpleNewUser");
		log.info("SOAP action beginning------" + action);
		try {
			Call call = getServiceCall(action);
			// With sendMultiRefs off, Axis writes each argument inline in the body instead of as
			// separate multiRef elements linked by href.
			call.setProperty("sendMultiRefs", Boolean.FALSE);

			call.setTargetEndpointAddress(props.getProperty("SOAP.URL"));
			call.setOperationName(new QName("http://ws.sso.hc360.com/", action));

			call.setSOAPActionURI(action);
			call.addParameter("LoginID", Constants.XSD_STRING, ParameterMode.IN);
			call.addParameter("Passwd", Constants.XSD_STRING, ParameterMode.IN);
			call
					.addParameter("SelfQuiz", Constants.XSD_STRING,
							ParameterMode.IN);
			call.addParameter("SelfAnswer", Constants.XSD_STRING,
					ParameterMode.IN);
			call.addParameter("EmailAddr", Constants.XSD_STRING,
					ParameterMode.IN);
			call
					.addParameter("UserTypeID", Constants.XSD_INT,
							ParameterMode.IN);
			call.addParameter("Sender", Constants.XSD_STRING, ParameterMode.IN);

			call.setReturnType(Constants.XSD_LONG);

			// The int type ID is boxed explicitly to match the XSD_INT parameter.
			userID = (Long) call.invoke(new Object[] { loginID, passwd,
					selfQuiz, selfAnswer, emailAddr, new Integer(userTypeID),
					props.getProperty("SSO.Portal.ID") });
		} catch (RemoteException e) {
			if (isLog) {
				log.error("Web Service error at SOAP action:" + action, e);
			}
			throw new SSOException(e);
		}

		log.info("SOAP action return------" + userID);
		if (userID == null) {
			return 0L;
		}

		return userID.longValue();
	}
	/**
	 * 创建用户, 附带注册ip
	 * @return 新用户的userID, 服务未返回时为0
	 * @throws SSOException
	 */
	public static long addSimpleNewUserByIp(String loginID, String passwd,
			String selfQuiz, String selfAnswer, String emailAddr, int userTypeID,String ip)
			throws SSOException {
		// Same request as addSimpleNewUser with an eighth Ip argument after Sender, sent to the
		// operation named by SOAP.URL.AddSimpleNewUserByIp.
		Long userID = null;
		String action = props.getProperty("SOAP.URL.AddSimpleNewUserByIp");
		log.info("SOAP action beginning------" + action);
		try {
			Call call = getServiceCall(action);
			call.setProperty("sendMultiRefs", Boolean.FALSE);

			call.setTargetEndpointAddress(props.getProperty("SOAP.URL"));
			call.setOperationName(new QName("http://ws.sso.hc360.com/", action));

			call.setSOAPActionURI(action);
			call.addParameter("LoginID", Constants.XSD_STRING, ParameterMode.IN);
			call.addParameter("Passwd", Constants.XSD_STRING, ParameterMode.IN);
			call
					.addParameter("SelfQuiz", Constants.XSD_STRING,
							ParameterMode.IN);
			call.addParameter("SelfAnswer", Constants.XSD_STRING,
					ParameterMode.IN);
			call.addParameter("EmailAddr", Constants.XSD_STRING,
					ParameterMode.IN);
			call
					.addParameter("UserTypeID", Constants.XSD_INT,
							ParameterMode.IN);
			call.addParameter("Sender", Constants.XSD_STRING, ParameterMode.IN);
			call.addParameter("Ip", Constants.XSD_STRING,
					ParameterMode.IN);

			call.setReturnType(Constants.XSD_LONG);

			userID = (Long) call.invoke(new Object[] { loginID, passwd,
					selfQuiz, selfAnswer, emailAddr, new Integer(userTypeID),
					props.getProperty("SSO.Portal.ID"),ip });
		} catch (RemoteException e) {
			if (isLog) {
				log.error("Web Service error at SOAP action:" + action, e);
			}
			throw new SSOException(e);
		}

		log.info("SOAP action return------" + userID);
		if (userID == null) {
			return 0L;
		}

		return userID.longValue();
	}

	/**
	 * Same seven-argument shape as addSimpleNewUser, sent to the operation named by
	 * SOAP.URL.AddNewUser; a null answer gives 0 and RemoteException becomes SSOException.
	 */
	public static long addNewUser(String loginID, String passwd,
			String selfQuiz, String selfAnswer, String emailAddr, int userTypeID)
			throws SSOException {
		Long userID = null;
		String action = props.getProperty("SOAP.URL.AddNewUser");
		log.info("SOAP action beginning------" + action);
		try {
			Call call = getServiceCall(action);
			call.setProperty("sendMultiRefs", Boolean.FALSE);

			call.setTargetEndpointAddress(props.getProperty("SOAP.URL"));
			call.setOperationName(new QName("http://ws.sso.hc360.com/", action));

			call.setSOAPActionURI(action);
			call.addParameter("LoginID", Constants.XSD_STRING, ParameterMode.IN);
			call.addParameter("Passwd", Constants.XSD_STRING, ParameterMode.IN);
			call
					.addParameter("SelfQuiz", Constants.XSD_STRING,
							ParameterMode.IN);
			call.addParameter("SelfAnswer", Constants.XSD_STRING,
					ParameterMode.IN);
			call.addParameter("EmailAddr", Constants.XSD_STRING,
					ParameterMode.IN);
			call
					.addParameter("UserTypeID", Constants.XSD_INT,
							ParameterMode.IN);
			call.addParameter("Sender", Constants.XSD_STRING, ParameterMode.IN);

			call.setReturnType(Constants.XSD_LONG);

			userID = (Long) call.invoke(new Object[] { loginID, passwd,
					selfQuiz, selfAnswer, emailAddr, new Integer(userTypeID),
					props.getProperty("SSO.Portal.ID") });
		} catch (RemoteException e) {
			if (isLog) {
				log.error("Web Service error at SOAP action:" + action, e);
			}
			throw new SSOException(e);
		}

		log.info("SOAP action return------" + userID);
		if (userID == null) {
			return 0L;
		}

		return userID.longValue();
	}
	/**
	 * 创建用户, 附带注册ip
	 * @return 新用户的userID, 服务未返回时为0
	 * @throws SSOException
	 */
	public static long addNewUserByIp50(String loginID, String passwd,
			String selfQuiz, String selfAnswer, String emailAddr, int userTypeID,String ip)
			throws SSOException {
		// Same eight-argument request as addNewUserByIp, with Ip after Sender, sent to the
		// operation named by SOAP.URL.AddNewUserByIp50.
		Long userID = null;
		String action = props.getProperty("SOAP.URL.AddNewUserByIp50");
		log.info("SOAP action beginning------" + action);
		try {
			Call call = getServiceCall(action);
			call.setProperty("sendMultiRefs", Boolean.FALSE);

			call.setTargetEndpointAddress(props.getProperty("SOAP.URL"));
			call.setOperationName(new QName("http://ws.sso.hc360.com/", action));

			call.setSOAPActionURI(action);
			call.addParameter("LoginID", Constants.XSD_STRING, ParameterMode.IN);
			call.addParameter("Passwd", Constants.XSD_STRING, ParameterMode.IN);
			call
					.addParameter("SelfQuiz", Constants.XSD_STRING,
							ParameterMode.IN);
			call.addParameter("SelfAnswer", Constants.XSD_STRING,
					ParameterMode.IN);
			call.addParameter("EmailAddr", Constants.XSD_STRING,
					ParameterMode.IN);
			call
					.addParameter("UserTypeID", Constants.XSD_INT,
							ParameterMode.IN);
			call.addParameter("Sender", Constants.XSD_STRING, ParameterMode.IN);
			call.addParameter("Ip", Constants.XSD_STRING,
					ParameterMode.IN);

			call.setReturnType(Constants.XSD_LONG);

			userID = (Long) call.invoke(new Object[] { loginID, passwd,
					selfQuiz, selfAnswer, emailAddr, new Integer(userTypeID),
					props.getProperty("SSO.Portal.ID"),ip });
		} catch (RemoteException e) {
			if (isLog) {
				log.error("Web Service error at SOAP action:" + action, e);
			}
			throw new SSOException(e);
		}

		log.info("SOAP action return------" + userID);
		if (userID == null) {
			return 0L;
		}

		return userID.longValue();
	}

	/**
	 * 创建用户, 附带注册ip
	 * @return 新用户的userID, 服务未返回时为0
	 * @throws SSOException
	 */
	public static long addNewUserByIp(String loginID, String passwd,
			String selfQuiz, String selfAnswer, String emailAddr, int userTypeID,String ip)
			throws SSOException {
		// Seven arguments plus Ip after Sender, sent to the operation named by
		// SOAP.URL.AddNewUserByIp; the answer is logged and 0 replaces null.
		Long userID = null;
		String action = props.getProperty("SOAP.URL.AddNewUserByIp");
		log.info("SOAP action beginning------" + action);
		try {
			Call call = getServiceCall(action);
			call.setProperty("sendMultiRefs", Boolean.FALSE);

			call.setTargetEndpointAddress(props.getProperty("SOAP.URL"));
			call.setOperationName(new QName("http://ws.sso.hc360.com/", action));

			call.setSOAPActionURI(action);
			call.addParameter("LoginID", Constants.XSD_STRING, ParameterMode.IN);
			call.addParameter("Passwd", Constants.XSD_STRING, ParameterMode.IN);
			call
					.addParameter("SelfQuiz", Constants.XSD_STRING,
							ParameterMode.IN);
			call.addParameter("SelfAnswer", Constants.XSD_STRING,
					ParameterMode.IN);
			call.addParameter("EmailAddr", Constants.XSD_STRING,
					ParameterMode.IN);
			call
					.addParameter("UserTypeID", Constants.XSD_INT,
							ParameterMode.IN);
			call.addParameter("Sender", Constants.XSD_STRING, ParameterMode.IN);
			call.addParameter("Ip", Constants.XSD_STRING,
					ParameterMode.IN);

			call.setReturnType(Constants.XSD_LONG);

			userID = (Long) call.invoke(new Object[] { loginID, passwd,
					selfQuiz, selfAnswer, emailAddr, new Integer(userTypeID),
					props.getProperty("SSO.Portal.ID"),ip });
		} catch (RemoteException e) {
			if (isLog) {
				log.error("Web Service error at SOAP action:" + action, e);
			}
			throw new SSOException(e);
		}

		log.info("SOAP action return------" + userID);
		if (userID == null) {
			return 0L;
		}

		return userID.longValue();
	}
	/**
	 * 查询员工
	 * @param username
	 * @return
	 * @throws SSOException
	 */
	public static String queryHCWorker(String username)
			throws SSOException {
		// Sends a user name and returns the service's string as is; the start value "1" is
		// replaced whenever the call returns, and a remote failure throws SSOException instead of
		// falling back to it.
		String result = "1";
		String action = props.getProperty("SOAP.URL.QueryHCWorker");
		log.info("SOAP action beginning------" + action);
		try {
			Call call = getServiceCall(action);
			call.setProperty("sendMultiRefs", Boolean.FALSE);

			call.setTargetEndpointAddress(props.getProperty("SOAP.URL"));
			call.setOperationName(new QName("http://ws.sso.hc360.com/", action));

			call.setSOAPActionURI(action);
			call.addParameter("Username", Constants.XSD_STRING, ParameterMode.IN);

			call.setReturnType(Constants.XSD_STRING);
			result = (String) call.invoke(new Object[] { username });
		} catch (RemoteException e) {
			if (isLog) {
				log.error("Web Service error at SOAP action:" + action, e);
			}
			throw new SSOException(e);
		}

		log.info("SOAP action return------" + result);
		
		return result;
	}

	/**
	 * Sets a user's status for this portal and returns the service's Boolean; a RemoteException is
	 * printed and rethrown as SSOException whatever isLog is set to.
	 */
	public static boolean updateUserStatus(long userID, int status)
			throws SSOException {
		Boolean isSuccess = new Boolean(false);
		String action = props.getProperty("SOAP.URL.UpdateUserStatus");
		try {
			Call call = getServiceCall(action);
			call.setTargetEndpointAddress(props.getProperty("SOAP.URL"));
			call.setProperty("sendMultiRefs", Boolean.FALSE);
			call.setOperationName(new QName("http://ws.sso.hc360.com/", action));
			call.setSOAPActionURI(action);
			call.addParameter("UserID", Constants.XSD_LONG, ParameterMode.IN);
			call.addParameter("Status", Constants.XSD_INT, ParameterMode.IN);
			call.addParameter("PortalID", Constants.XSD_STRING, ParameterMode.IN);
			call.setReturnType(Constants.XSD_BOOLEAN);
			isSuccess = (Boolean) call.invoke(new Object[] { new Long(userID),
					new Integer(status), props.getProperty("SSO.Portal.ID") });
		} catch (RemoteException e) {
			e.printStackTrace();
			throw new SSOException(e);
		}
		return isSuccess.booleanValue();
	}

	/**
	 * Removes a user for this portal and returns the integer code from the service, logged before
	 * returning; the start value -1 is overwritten by the answer.
	 */
	public static int removeUser(long userID) throws SSOException {
		Integer isSuccess = new Integer(-1);
		String action = props.getProperty("SOAP.URL.RemoveUser");
		try {
			Call call = getServiceCall(action);
			call.setProperty("sendMultiRefs", Boolean.FALSE);
			call.setTargetEndpointAddress(props.getProperty("SOAP.URL"));
			call.setOperationName(new QName("http://ws.sso.hc360.com/", action));

			call.setSOAPActionURI(action);
			call.addParameter("UserID", Constants.XSD_LONG, ParameterMode.IN);
			call.addParameter("PortalID", Constants.XSD_STRING, ParameterMode.IN);

			call.setReturnType(Constants.XSD_INT);

			isSuccess = (Integer) call.invoke(new Object[] { new Long(userID),
					props.getProperty("SSO.Portal.ID") });
		} catch (RemoteException e) {
			e.printStackTrace();
			throw new SSOException(e);
		}
		log.info("SOAP action return------=" + isSuccess);
		return isSuccess.intValue();
	}

	/**
	 * Sets a new password by user ID and returns the service's Boolean without unboxing it, so a
	 * null answer reaches the caller as null.
	 */
	public static Boolean updatePasswd(long userID, String passwd)
			throws SSOException {
		String action = props.getProperty("SOAP.URL.UpdatePasswd");

		Boolean result = null;
		try {
			Call call = getServiceCall(action);
			call.setProperty("sendMultiRefs", Boolean.FALSE);
			call.setTargetEndpointAddress(props.getProperty("SOAP.URL"));
			call.setOperationName(new QName("http://ws.sso.hc360.com/", action));

			call.setSOAPActionURI(action);
			call.addParameter("UserID", Constants.XSD_LONG, ParameterMode.IN);
			call.addParameter("Passwd", Constants.XSD_STRING, ParameterMode.IN);
			call.addParameter("PortalID", Constants.XSD_STRING, ParameterMode.IN);

			call.setReturnType(Constants.XSD_BOOLEAN);

			result = (Boolean) call.invoke(new Object[] { new Long(userID),
					passwd, props.getProperty("SSO.Portal.ID") });
		} catch (RemoteException e) {
			if (isLog) {
				log.error("Web Service error at SOAP action:" + action, e);
			}
			throw new SSOException(e);
		}

		log.info("SOAP action return------=" + result);
		return result;
	}

	/**
	 * Like updatePasswd with a fourth SendMsg argument, autoboxed in the array; returns the
	 * service's string, the empty string being only the start value.
	 */
	public static String updatePasswd4manage(long userID, String passwd,boolean sendMsg)
			throws SSOException {
		String	result = "";
		String action = props.getProperty("SOAP.URL.UpdatePasswd4manage");
		try {
			Call call = getServiceCall(action);
			call.setProperty("sendMultiRefs", Boolean.FALSE);
			call.setTargetEndpointAddress(props.getProperty("SOAP.URL"));
			call.setOperationName(new QName("http://ws.sso.hc360.com/", action));

			call.setSOAPActionURI(action);
			call.addParameter("UserID", Constants.XSD_LONG, ParameterMode.IN);
			call.addParameter("Passwd", Constants.XSD_STRING, ParameterMode.IN);
			call.addParameter("PortalID", Constants.XSD_STRING, ParameterMode.IN);
			call.addParameter("SendMsg", Constants.XSD_BOOLEAN, ParameterMode.IN);

			call.setReturnType(Constants.XSD_STRING);

			result = (String) call.invoke(new Object[] { new Long(userID),
					passwd, props.getProperty("SSO.Portal.ID"),sendMsg});
		} catch (RemoteException e) {
			if (isLog) {
				log.error("Web Service error at SOAP action:" + action, e);
			}
			throw new SSOException(e);
		}

		log.info("SOAP action return------=" + result);
		return result;
	}
	
	/**
	 * Changes a password given the old one through the fixed operation updatePasswdByOldPwd and
	 * returns the integer code from the service.
	 */
	public static int updatePasswd(long userID, String oldPsswd,
			String newPasswd) throws SSOException {
		Integer result = Integer.valueOf(0);
		String action = "updatePasswdByOldPwd";
		try {
			Call call = getServiceCall(action);
			call.setProperty("sendMultiRefs", Boolean.FALSE);
			call.setTargetEndpointAddress(props.getProperty("SOAP.URL"));
			call.setOperationName(new QName("http://ws.sso.hc360.com/", action));

			call.setSOAPActionURI(action);
			call.addParameter("UserID", Constants.XSD_LONG, ParameterMode.IN);
			call.addParameter("oldPasswd", Constants.XSD_STRING, ParameterMode.IN);
			call.addParameter("newPasswd", Constants.XSD_STRING, ParameterMode.IN);
			call.addParameter("PortalID", Constants.XSD_STRING, ParameterMode.IN);

			call.setReturnType(Constants.XSD_INT);

			result = (Integer) call.invoke(new Object[] { new Long(userID),
					oldPsswd, newPasswd, props.getProperty("SSO.Portal.ID") });
		} catch (RemoteException e) {
			if (isLog) {
				log.error("Web Service error at SOAP action:" + action, e);
			}
			throw new SSOException(e);
		}

		log.info("SOAP action return------" + result);
		return result.intValue();
	}

	/**
	 * Sets a password by login name through the fixed operation alterPasswd; the Boolean answer is
	 * unboxed into the result.
	 */
	public static boolean alterPasswd(String loginID, String passwd)
			throws SSOException {
		boolean result = false;
		String action = "alterPasswd";
		try {
			Call call = getServiceCall(action);
			call.setProperty("sendMultiRefs", Boolean.FALSE);
			call.setTargetEndpointAddress(props.getProperty("SOAP.URL"));
			call.setOperationName(new QName("http://ws.sso.hc360.com/", action));

			call.setSOAPActionURI(action);
			call.addParameter("LoginID", Constants.XSD_STRING, ParameterMode.IN);
			call.addParameter("Passwd", Constants.XSD_STRING, ParameterMode.IN);
			call.addParameter("PortalID", Constants.XSD_STRING, ParameterMode.IN);

			call.setReturnType(Constants.XSD_BOOLEAN);

			result = (Boolean) call.invoke(new Object[] { loginID, passwd,
					props.getProperty("SSO.Portal.ID") });
		} catch (RemoteException e) {
			if (isLog) {
				log.error("Web Service error at SOAP action:" + action, e);
			}
			throw new SSOException(e);
		}

		log.info("SOAP action return------" + result);
		return result;
	}

	/**
	 * Changes a login name through the fixed operation alterUserLogin, sending the portal ID as
	 * Sender, and returns the long the service answers.
	 */
	public static long alterUserLogin(String oldLogin, String newLogin)
			throws SSOException {
		Long userID = new Long(-1L);
		String action = "alterUserLogin";
		try {
			Call call = getServiceCall(action);
			call.setProperty("sendMultiRefs", Boolean.FALSE);
			call.setTargetEndpointAddress(props.getProperty("SOAP.URL"));
			call.setOperationName(new QName("http://ws.sso.hc360.com/", action));

			call.setSOAPActionURI(action);
			call.addParameter("OldLogin", Constants.XSD_STRING, ParameterMode.IN);
			call.addParameter("NewLogin", Constants.XSD_STRING, ParameterMode.IN);
			call.addParameter("Sender", Constants.XSD_STRING, ParameterMode.IN);

			call.setReturnType(Constants.XSD_LONG);

			userID = (Long) call.invoke(new Object[] { oldLogin, newLogin,
					props.getProperty("SSO.Portal.ID") });
		} catch (RemoteException e) {
			e.printStackTrace();
			throw new SSOException(e);
		}
		return userID.longValue();
	}

	/**
	 * Updates the e-mail address of a user for this portal and returns the Boolean the service
	 * answers; remote failures are printed and become SSOException.
	 */
	public static boolean updateEmail(long userID, String emailAddr)
			throws SSOException {
		Boolean isSuccess = new Boolean(false);
		String action = props.getProperty("SOAP.URL.UpdateEmail");
		try {
			Call call = getServiceCall(action);
			call.setProperty("sendMultiRefs", Boolean.FALSE);
			call.setTargetEndpointAddress(props.getProperty("SOAP.URL"));
			call.setOperationName(new QName("http://ws.sso.hc360.com/", action));
			call.setSOAPActionURI(action);
			call.addParameter("UserID", Constants.XSD_LONG, ParameterMode.IN);
			call.addParameter("EmailAddr", Constants.XSD_STRING, ParameterMode.IN);
			call.addParameter("PortalID", Constants.XSD_STRING, ParameterMode.IN);
			call.setReturnType(Constants.XSD_BOOLEAN);
			isSuccess = (Boolean) call.invoke(new Object[] { new Long(userID),
					emailAddr, props.getProperty("SSO.Portal.ID") });
		} catch (RemoteException e) {
			e.printStackTrace();
			throw new SSOException(e);
		}
		return isSuccess.booleanValue();
	}

	/**
	 * Calls the operation from SOAP.URL.AddUserProperty with a 3000 ms timeout, so a slow service
	 * fails with a RemoteException that becomes SSOException. PortalID comes second, before
	 * Operate and TxValue, in both the parameter list and the array.
	 */
	public static String addUserProperty(long UserID, String Operate, int TxValue)
			throws SSOException {
		String Tx = null;
		String action = props.getProperty("SOAP.URL.AddUserProperty");
		try {
			Call call = getServiceCall(action);
			call.setTimeout(3000);
			call.setProperty("sendMultiRefs", Boolean.FALSE);
			call.setTargetEndpointAddress(props.getProperty("SOAP.URL"));
			call.addParameter("UserID", Constants.XSD_LONG, ParameterMode.IN);
			call.addParameter("PortalID", Constants.XSD_STRING, ParameterMode.IN);
			call.addParameter("Operate", Constants.XSD_STRING, ParameterMode.IN);
			call.addParameter("TxValue", Constants.XSD_INT, ParameterMode.IN);
			call.setReturnType(Constants.XSD_STRING);
			call.setOperationName(new QName("http://ws.sso.hc360.com/", action));
			call.setSOAPActionURI(action);
			Tx = (String) call.invoke(new Object[] { new Long(UserID),
					props.getProperty("SSO.Portal.ID"), Operate,
					new Integer(TxValue) });
			return Tx;
		} catch (RemoteException e) {
			e.printStackTrace();
			throw new SSOException(e);
		}

	}

	/**
	 * Same operation and timeout, but the caller's portal ID is sent instead of SSO.Portal.ID.
	 */
	public static String addUserProperty(long UserID, String Operate,
			int TxValue, String PortalID) throws SSOException {
		String Tx = null;
		String action = props.getProperty("SOAP.URL.AddUserProperty");
		try {
			Call call = getServiceCall(action);
			call.setTimeout(3000);
			call.setProperty("sendMultiRefs", Boolean.FALSE);
			call.setTargetEndpointAddress(props.getProperty("SOAP.URL"));
			call.addParameter("UserID", Constants.XSD_LONG, ParameterMode.IN);
			call.addParameter("PortalID", Constants.XSD_STRING, ParameterMode.IN);
			call.addParameter("Operate", Constants.XSD_STRING, ParameterMode.IN);
			call.addParameter("TxValue", Constants.XSD_INT, ParameterMode.IN);
			call.setReturnType(Constants.XSD_STRING);
			call.setOperationName(new QName("http://ws.sso.hc360.com/", action));
			call.setSOAPActionURI(action);
			Tx = (String) call.invoke(new Object[] { new Long(UserID), PortalID,
					Operate, new Integer(TxValue) });
			return Tx;
		} catch (RemoteException e) {
			e.printStackTrace();
			throw new SSOException(e);
		}

	}

	/**
	 * Sends user ID, the configured portal ID and a value to SOAP.URL.AddUserPortal and returns
	 * the string answer; no timeout is set here, unlike addUserProperty.
	 */
	public static String addUserPortal(long userID, int txValue)
			throws SSOException {
		String Tx = null;
		String action = props.getProperty("SOAP.URL.AddUserPortal");
		try {
			Call call = getServiceCall(action);
			call.setProperty("sendMultiRefs", Boolean.FALSE);
			call.setTargetEndpointAddress(props.getProperty("SOAP.URL"));
			call.addParameter("UserID", Constants.XSD_LONG, ParameterMode.IN);
			call.addParameter("PortalID", Constants.XSD_STRING, ParameterMode.IN);
			call.addParameter("TxValue", Constants.XSD_INT, ParameterMode.IN);
			call.setReturnType(Constants.XSD_STRING);
			call.setOperationName(new QName("http://ws.sso.hc360.com/", action));
			call.setSOAPActionURI(action);
			Tx = (String) call.invoke(new Object[] { new Long(userID),
					props.getProperty("SSO.Portal.ID"), new Integer(txValue) });
			return Tx;
		} catch (RemoteException e) {
			e.printStackTrace();
			throw new SSOException(e);
		}
	}

	/**
	 * Same call with the caller's portal ID in place of the configured one.
	 */
	public static String addUserPortal(long userID, int txValue,
			String portalID) throws SSOException {
		String Tx = null;
		String action = props.getProperty("SOAP.URL.AddUserPortal");
		try {
			Call call = getServiceCall(action);
			call.setProperty("sendMultiRefs", Boolean.FALSE);
			call.setTargetEndpointAddress(props.getProperty("SOAP.URL"));
			call.addParameter("UserID", Constants.XSD_LONG, ParameterMode.IN);
			call.addParameter("PortalID", Constants.XSD_STRING, ParameterMode.IN);
			call.addParameter("TxValue", Constants.XSD_INT, ParameterMode.IN);
			call.setReturnType(Constants.XSD_STRING);
			call.setOperationName(new QName("http://ws.sso.hc360.com/", action));
			call.setSOAPActionURI(action);
			Tx = (String) call.invoke(new Object[] { new Long(userID), portalID,
					new Integer(txValue) });
			return Tx;
		} catch (RemoteException e) {
			e.printStackTrace();
			throw new SSOException(e);
		}
	}

	/**
	 * Sends a TxID string and the configured portal ID to SOAP.URL.RevokeUserProperty and returns
	 * the Boolean answer.
	 */
	public static boolean revokeUserProperty(String tx) throws SSOException {
		Boolean isSuccess = new Boolean(false);
		String action = props.getProperty("SOAP.URL.RevokeUserProperty");
		try {
			Call call = getServiceCall(action);
			call.setProperty("sendMultiRefs", Boolean.FALSE);
			call.setTargetEndpointAddress(props.getProperty("SOAP.URL"));
			call.addParameter("TxID", Constants.XSD_STRING, ParameterMode.IN);
			call.addParameter("PortalID", Constants.XSD_STRING, ParameterMode.IN);
			call.setReturnType(Constants.XSD_BOOLEAN);
			call.setSOAPActionURI(action);
			call.setOperationName(new QName("http://ws.sso.hc360.com/", action));
			isSuccess = (Boolean) call.invoke(new Object[] { tx,
					props.getProperty("SSO.Portal.ID") });
		} catch (RemoteException e) {
			e.printStackTrace();
			throw new SSOException(e);
		}
		return isSuccess.booleanValue();
	}

	/**
	 * Same shape as revokeUserProperty, sent to the operation named by
	 * SOAP.URL.RestoreUserProperty.
	 */
	public static boolean restoreUserProperty(String Tx) throws SSOException {
		Boolean isSuccess = new Boolean(false);
		String action = props.getProperty("SOAP.URL.RestoreUserProperty");
		try {
			Call call = getServiceCall(action);
			call.setProperty("sendMultiRefs", Boolean.FALSE);
			call.setTargetEndpointAddress(props.getProperty("SOAP.URL"));
			call.setOperationName(new QName("http://ws.sso.hc360.com/", action));
			call.setSOAPActionURI(action);
			call.addParameter("TxID", Constants.XSD_STRING, ParameterMode.IN);
			call.addParameter("PortalID", Constants.XSD_STRING, ParameterMode.IN);
			call.setReturnType(Constants.XSD_BOOLEAN);
			isSuccess = (Boolean) call.invoke(new Object[] { Tx,
					props.getProperty("SSO.Portal.ID") });
		} catch (RemoteException e) {
			e.printStackTrace();
			throw new SSOException(e);
		}
		return isSuccess.booleanValue();
	}

	/**
	 * Calls the fixed operation named after this method with user ID, size and portal ID in the
	 * empty-SOAPAction style; a null answer gives 0.
	 */
	public static int add263Email(long UserID, int EmailSize)
			throws SSOException {
		Integer ret = null;
		String action = "add263Email";
		try {
			Call call = getServiceCall(action);
			call.setUseSOAPAction(true);
			call.setSOAPActionURI("");
			call.setSOAPVersion(SOAPConstants.SOAP11_CONSTANTS);
			QName qname = new QName("http://ws.sso.hc360.com/", action);

			call.setTargetEndpointAddress(props.getProperty("SOAP.URL"));
			call.setOperationName(qname);
			call.addParameter("UserID", Constants.XSD_LONG, ParameterMode.IN);
			call.addParameter("EmailSize", Constants.XSD_INT, ParameterMode.IN);
			call.addParameter("PortalID", Constants.XSD_STRING, ParameterMode.IN);

			call.setReturnType(Constants.XSD_INT);

			ret = (Integer) call.invoke(new Object[] { new Long(UserID),
					new Integer(EmailSize), props.getProperty("SSO.Portal.ID") });
		} catch (RemoteException e) {
			if (isLog) {
				log.error("Web Service error at SOAP action:" + action, e);
			}
			throw new SSOException(e);
		}

		if (ret == null) {
			return 0;
		}
		return ret.intValue();
	}

	/**
	 * Sent with invokeOneWay, so no answer is awaited and nothing comes back; only errors raised
	 * while building or sending the call are caught, as any Exception, and rethrown as
	 * SSOException.
	 */
	public static void sendEmail(long userID, String loginID, int emailType)
			throws SSOException {
		String action = "sendEmail";
		try {
			Call call = getServiceCall(action);
			call.setUseSOAPAction(true);
			call.setSOAPActionURI("");
			call.setSOAPVersion(SOAPConstants.SOAP11_CONSTANTS);
			QName qname = new QName("http://ws.sso.hc360.com/", action);

			call.setTargetEndpointAddress(props.getProperty("SOAP.URL"));
			call.setOperationName(qname);
			call.addParameter("UserID", Constants.XSD_LONG, ParameterMode.IN);
			call.addParameter("LoginID", Constants.XSD_STRING, ParameterMode.IN);
			call.addParameter("EmailType", Constants.XSD_INT, ParameterMode.IN);
			call.addParameter("Sender", Constants.XSD_STRING, ParameterMode.IN);

			call.invokeOneWay(new Object[] { new Long(userID), loginID,
					new Integer(emailType), props.getProperty("SSO.Portal.ID") });
		} catch (Exception e) {
			if (isLog)
				log.error("Web Service error at SOAP action:" + action, e);
			throw new SSOException(e);
		}
	}

	/**
	 * 把用户邮箱,密保问题及答案同步到会员中心
	 * @return 服务返回值, 调用失败时为2
	 */
	public static int recruitUserInfo(long userID,String eMail,String quiz,String answer) {
		// Catches both RemoteException and the SSOException from getServiceCall and only logs
		// them, so callers always get an integer and never an exception.
		int flag = 2;
		String action = props.getProperty("SOAP.URL.RecruitUserInfo");
		try {
			Call call = getServiceCall(action);
			call.setProperty("sendMultiRefs", Boolean.FALSE);
			call.setTargetEndpointAddress(props.getProperty("SOAP.URL"));
			call.setOperationName(new QName("http://ws.sso.hc360.com/", action));
			call.setSOAPActionURI(action);
			call.addParameter("UserId", Constants.XSD_INTEGER, ParameterMode.IN);
			call.addParameter("EMail", Constants.XSD_STRING, ParameterMode.IN);
			call.addParameter("Question", Constants.XSD_STRING, ParameterMode.IN);
			call.addParameter("Answer", Constants.XSD_STRING, ParameterMode.IN);
			call.addParameter("PortalID", Constants.XSD_STRING, ParameterMode.IN);
			call.setReturnType(Constants.XSD_INT);
			flag = (Integer)call.invoke(new Object[] {
					new Long(userID),
					eMail,
					quiz,
					answer,
					props.getProperty("SSO.Portal.ID")});
		} catch (RemoteException e) {
			log.error("Web Service error at SOAP action:" + action, e);
		} catch (SSOException e) {
			log.error("Web Service error at SOAP action:" + action, e);
		}
		return flag;
	}
	
	/**
	 * Returns the long from the operation named by SOAP.URL.FindUserStat; the UserID argument is
	 * autoboxed to Long for the call.
	 */
	public static long findUserStat(long UserID) throws SSOException {
		long totalscore = 0L;
		String action = props.getProperty("SOAP.URL.FindUserStat");
		try {
			Call call = getServiceCall(action);
			call.setProperty("sendMultiRefs", Boolean.FALSE);
			call.setTargetEndpointAddress(props.getProperty("SOAP.URL"));
			call.addParameter("UserID", Constants.XSD_LONG, ParameterMode.IN);
			call.addParameter("PortalID", Constants.XSD_STRING, ParameterMode.IN);
			call.setReturnType(Constants.XSD_LONG);
			call.setOperationName(new QName("http://ws.sso.hc360.com/", action));
			call.setSOAPActionURI(action);
			totalscore = ((Long) call.invoke(new Object[] { UserID,
					props.getProperty("SSO.Portal.ID") })).longValue();
			return totalscore;
		} catch (RemoteException e) {
			e.printStackTrace();
			throw new SSOException(e);
		}
	}

	/**
	 * 将用户的密码,密保问题及答案发送到用户的注册邮箱
	 * @param loginId 用户的loginID
	 * @return 服务返回值, 调用失败时为"1"
	 */
	public static String sendEmail4Info(String loginId,int userTypeId) {
		// Remote and call-creation errors are both caught and logged, so this method never throws;
		// the int userTypeId is autoboxed into the argument array.
		String  flag = "1";
		String action = props.getProperty("SOAP.URL.SendEmail4Info");
		try {
			Call call = getServiceCall(action);
			call.setProperty("sendMultiRefs", Boolean.FALSE);
			call.setTargetEndpointAddress(props.getProperty("SOAP.URL"));
			call.setOperationName(new QName("http://ws.sso.hc360.com/", action));
			call.setSOAPActionURI(action);
			call.addParameter("loginId", Constants.XSD_STRING, ParameterMode.IN);
			call.addParameter("userTypeId", Constants.XSD_INTEGER, ParameterMode.IN);
			call.addParameter("PortalID", Constants.XSD_STRING, ParameterMode.IN);
			call.setReturnType(Constants.XSD_STRING);
			flag = (String)call.invoke(new Object[] {	loginId, userTypeId,
					props.getProperty("SSO.Portal.ID") });
		} catch (RemoteException e) {
			log.error("Web Service error at SOAP action:" + action, e);
		} catch (SSOException e) {
			log.error("Web Service error at SOAP action:" + action, e);
		}
		return flag;
	}
	
	/**
	 * 查询用户的密码安全评分, 优先从缓存获取
	 * @param userid
	 * @return SecurityScoreResult
	 */
	public static SecurityScoreResult verifyPasswordSafe(long userid){
		// A cache hit under the user ID is copied field by field into a new SecurityScoreResult;
		// on a miss the service is asked with the user ID. Any exception on the remote path is
		// printed and null is returned, so callers must handle null.
		SecurityScoreResult result = null;
		UserSecurityScoreMO mo = (UserSecurityScoreMO) MemcachedHelper.get(userid, UserSecurityScoreMO.class);
		if(mo == null){
			try {
				String action = props.getProperty("SOAP.URL.VerifyPasswordSafeUser");
				Call call = getServiceCall(action);
				call.setUseSOAPAction(true);
				call.setSOAPActionURI("");
				call.setSOAPVersion(SOAPConstants.SOAP11_CONSTANTS);
				QName qname = new QName(NS_URI, action);

				call.setTargetEndpointAddress(props.getProperty("SOAP.URL"));
				call.setOperationName(qname);
				call.addParameter("userid", Constants.XSD_LONG, ParameterMode.IN);
				call.setReturnClass(SecurityScoreResult.class);
				// Registers the SecurityScoreResult mapping so the response bean can be built;
				// unlike findUserInfo no return XML type is set.
				call.registerTypeMapping(SecurityScoreResult.class, getSecurityScoreResultTypeDesc().getXmlType(), BeanSerializerFactory.class, BeanDeserializerFactory.class);
				result = (SecurityScoreResult)call.invoke(new Object[] {userid});
				
			}catch(Exception e){
				e.printStackTrace();
			}
		}else{
			result = new SecurityScoreResult();
			// Cache and result field names differ: mobilebind feeds isbindphone.
			result.setIsbindphone(mo.isMobilebind());
			result.setPwdintension(mo.getPwdintension());
			result.setScore(mo.getScore());
			result.setUserid(userid);
		}
		return result;
	}
	
	
	/**
	 * 获取SOAP服务调用的Call对象
	 * @param action
	 * @return
	 * @throws SSOException
	 */
	@Deprecated
	private static Call getServiceCall(String action) throws SSOException {
		// Creates a new Axis Service and Call for every request, so no call state is shared
		// between methods or threads, and sets the credentials on each Call. A ServiceException
		// from createCall is logged and rethrown as SSOException, which each caller either
		// propagates or catches.
		Service service = new Service();
		Call call = null;
		try {

			call = (Call) service.createCall();
			call.setUsername("hc360_ws_user");
			call.setPassword("<WS_PASSWORD>");

		} catch (ServiceException e) {
			log.error("Web Service getServiceCall() error at action :" + action, e);
			throw new SSOException(e);
		}
		return call;
	}
	 /*
     * @param request
     * @return
     * 返回   0 非登录用户 1 单次登录用户 2 自动登录用户
     */
    public static int islogin(HttpServletRequest request){
    	// Returns 2 when the SSO cookie decodes to a user, else 1 when a LoginID cookie holds a
    	// non-empty value, else 0; every branch assigns a value, so the start value -1 is never
    	// returned.
    	int logintype = -1;
    	SSOToken sso = SSOHelper.findSSOUser(request);
    	if(sso == null){
    		String loginID = SSOHelper.computeCookieValue(request,
    		"LoginID");
    		if(loginID == null || "".equals(loginID)){
    			//非登录用户
    			logintype = 0;
    		}else{
    			//单次登录用户
    			logintype = 1;
    		}
    	}else{
    		//自动登录用户
			logintype = 2;
    	}
    	return logintype;
    }
    /**
	 * 清除sso cookie及安全cookie, 并删除缓存中的安全信息
	 * @param request
	 * @param response
	 * @return 是否删除了缓存中的安全信息
	 */
    public static boolean logout(HttpServletRequest request,HttpServletResponse response){
    	// Deletes the SSO and security cookies with max age 0, then removes the cache entry keyed
    	// by field 1, the UUID, when the security cookie sent with the request had at least five
    	// dash-separated fields. Cookies added to the response do not change the request, so the
    	// old value is still readable after deletion. Returns true only when that removal ran
    	// without a RuntimeException.
    	boolean result = false;
    	String domain = props.getProperty("sso.cookie.domain");
		String token = props.getProperty("SSO.Token.Name");
		String securitytoken = props.getProperty("SSO.SecurityToken.Name");
		Cookie cookie = new Cookie(token,"ssologout");
		cookie.setPath("/");
		if(!domain.equals("*")){
			cookie.setDomain(domain);
		}
		cookie.setMaxAge(0);
		response.addCookie(cookie);
		String cookieValue =  computeCookieValue(request,securitytoken);
		Cookie timeoutcookie = new Cookie(securitytoken,"ssologout");
		timeoutcookie.setPath("/");
		if(!domain.equals("*")){
			timeoutcookie.setDomain(domain);
		}
		timeoutcookie.setMaxAge(0);
		response.addCookie(timeoutcookie);
		if(cookieValue != null ){
			String[] arr = cookieValue.split("-");
			// A four-field cookie, lacking the pass tip, skips the cache removal and leaves the
			// result false.
			if(arr!=null && arr.length>=5){
				try {
					MemcachedHelper.removeMcdb(arr[1], SSOSecurityMO.class);
					result = true;
				} catch (RuntimeException e) {
					e.printStackTrace();
				}
			}
		}
		
		return result;
    }
    
	/**
	 * A RemoteException is logged only when isLog is set and the method returns 0; only a failure
	 * in getServiceCall throws SSOException. The long userId is autoboxed.
	 */
	public static long bindUserPhone(long userId, String bindPhone) throws SSOException {
		long result = 0;
		String action = props.getProperty("SOAP.URL.BindUserPhone");
		try {
			Call call = SSOHelper.getServiceCall(action);
			call.setProperty("sendMultiRefs", Boolean.FALSE);
			call.setTargetEndpointAddress(props.getProperty("SOAP.URL"));
			call.setOperationName(new QName("http://ws.sso.hc360.com/", action));
			call.setSOAPActionURI(action);
			call.addParameter("userId", Constants.XSD_LONG, ParameterMode.IN);
			call.addParameter("bindPhone", Constants.XSD_STRING, ParameterMode.IN);
			call.addParameter("portalId", Constants.XSD_STRING, ParameterMode.IN);
			
			call.setReturnType(Constants.XSD_LONG);
			
			result = (Long)call.invoke(new Object[]{
					userId,
					bindPhone,
					props.getProperty("SSO.Portal.ID")
			});
		} catch (RemoteException e) {
			if(isLog){
				log.error("Web Service error at SOAP action:" + action,e);
			}
			
		}
		return result;
	}
	
    /**
     * Handles errors like bindUserPhone: a RemoteException is printed, logged when isLog is set,
     * and 0 is returned.
     */
    public static long freezeUserByUserID (long userId , long clashUserId , String frozenReason) throws SSOException {
    	long result = 0;
    	String action = props.getProperty("SOAP.URL.FreezeUserByUserID");
    	try {
    		Call call = SSOHelper.getServiceCall(action);
    		call.setProperty("sendMultiRefs", Boolean.FALSE);
    		call.setTargetEndpointAddress(props.getProperty("SOAP.URL"));
			call.setOperationName(new QName("http://ws.sso.hc360.com/", action));
			call.setSOAPActionURI(action);
			call.addParameter("userId", Constants.XSD_LONG, ParameterMode.IN);
			call.addParameter("clashUserId", Constants.XSD_LONG, ParameterMode.IN);
			call.addParameter("frozenReason", Constants.XSD_STRING, ParameterMode.IN);
			call.addParameter("portalId", Constants.XSD_STRING, ParameterMode.IN);
			call.setReturnType(Constants.XSD_LONG);
			
			result = (Long)call.invoke(new Object[]{
					userId , 
					clashUserId ,
					frozenReason ,
					props.getProperty("SSO.Portal.ID")
			});
    	}catch(RemoteException e) {
    		e.printStackTrace();
    		if(isLog) {
    			log.error("Web Service error at SOAP action:" + action,e);
    		}
    	}
    	return result;
    }
    
	/**
	 * Same error handling as bindUserPhone, with user ID, reason and portal ID sent to
	 * SOAP.URL.ThawUserByUserID.
	 */
	public static long thawUserByUserID(long userId, String frozenReason) throws SSOException {
		long result = 0;
		String action = props.getProperty("SOAP.URL.ThawUserByUserID");
		try {
			Call call = SSOHelper.getServiceCall(action);
			call.setProperty("sendMultiRefs", Boolean.FALSE);
			call.setTargetEndpointAddress(props.getProperty("SOAP.URL"));
			call.setOperationName(new QName("http://ws.sso.hc360.com/", action));
			call.setSOAPActionURI(action);
			call.addParameter("userId", Constants.XSD_LONG, ParameterMode.IN);
			call.addParameter("frozenReason", Constants.XSD_STRING, ParameterMode.IN);
			call.addParameter("portalId", Constants.XSD_STRING, ParameterMode.IN);
			
			call.setReturnType(Constants.XSD_LONG);
			
			result = (Long)call.invoke(new Object[]{
					userId,
					frozenReason,
					props.getProperty("SSO.Portal.ID")
			});
		} catch (RemoteException e) {
			if(isLog){
				log.error("Web Service error at SOAP action:" + action,e);
			}
			
		}
		return result;
	}

	/**
	 * 获取安全中心上次更换邮箱用户的原邮箱
	 * @param userId
	 * @return 服务返回值, 调用失败时为null
	 * @throws SSOException
	 */
	public static String getSafeCenterInfoChangeEgis(long userId)
			throws SSOException {
		// Only getServiceCall failures throw; a RemoteException is logged every time, not gated on
		// isLog, before the null start value is returned.
		String result = null;
		String action = props.getProperty("SOAP.URL.getSafeCenterInfoChangeEgis");
		try {
			Call call = SSOHelper.getServiceCall(action);
			call.setProperty("sendMultiRefs", Boolean.FALSE);
			call.setTargetEndpointAddress(props.getProperty("SOAP.URL"));
			call.setOperationName(new QName("http://ws.sso.hc360.com/", action));
			call.setSOAPActionURI(action);
			call.addParameter("userId", Constants.XSD_LONG, ParameterMode.IN);

			call.setReturnType(Constants.XSD_STRING);
			result = (String)call.invoke(new Object[]{userId});
		} catch (RemoteException e) {
			log.error("Web Service getServiceCall() error at action :" + action, e);
		}
		return result;
	}
	

	/**
	 * 开启用户安全中心的邮箱变更标识
	 * @param userId
	 * @return true:开关标识修改成功;  false:开关标识修改失败
	 * @throws SSOException
	 */
	public static boolean openInfoChangeEgis(long userId) throws SSOException {
		// A RemoteException is logged and leaves the start value false; only getServiceCall
		// failures throw.
		Boolean isSuccess = new Boolean(false);
		String action = props.getProperty("SOAP.URL.openInfoChangeEgis");
		try {
			Call call = SSOHelper.getServiceCall(action);
			call.setProperty("sendMultiRefs", Boolean.FALSE);
			call.setTargetEndpointAddress(props.getProperty("SOAP.URL"));
			call.setOperationName(new QName("http://ws.sso.hc360.com/", action));
			call.setSOAPActionURI(action);
			call.addParameter("userId", Constants.XSD_LONG, ParameterMode.IN);

			call.setReturnType(Constants.XSD_BOOLEAN);
			isSuccess = (Boolean)call.invoke(new Object[]{userId});
		} catch (RemoteException e) {
			log.error("Web Service getServiceCall() error at action :" + action, e);
		}
		return isSuccess.booleanValue();
	}
	
	/**
	 * Sends a raw token string to the service and returns its string answer; a RemoteException is
	 * logged and null is returned.
	 */
	public static String checkUserToken(String ssotoken) throws SSOException {
		String userinfo = null;
		String action = props.getProperty("SOAP.URL.checkUserToken");
		try {
			Call call = SSOHelper.getServiceCall(action);
			call.setProperty("sendMultiRefs", Boolean.FALSE);
			call.setTargetEndpointAddress(props.getProperty("SOAP.URL"));
			call.setOperationName(new QName("http://ws.sso.hc360.com/", action));
			call.setSOAPActionURI(action);
			call.addParameter("ssotoken", Constants.XSD_STRING, ParameterMode.IN);

			call.setReturnType(Constants.XSD_STRING);
			userinfo = (String)call.invoke(new Object[]{ssotoken});
		} catch (RemoteException e) {
			
			log.error("Web Service getServiceCall() error at action :" + action, e);
		}
		
		return userinfo;
	}
	
	/**
	 * Fetches a SafeQuestionMore bean, using its descriptor's XML type for both the return type
	 * and the bean mapping; remote failures become SSOException.
	 */
	public static SafeQuestionMore getSafeQuestionMore(String loginId)throws SSOException{
		String action = props.getProperty("SOAP.URL.getSafeQuestionMore");
		SafeQuestionMore sqm= null;
		try{
			Call call = SSOHelper.getServiceCall(action);
			call.setUseSOAPAction(true);
			call.setSOAPActionURI("");
			call.setSOAPVersion(SOAPConstants.SOAP11_CONSTANTS);
			QName qname = new QName(NS_URI, action);

			call.setTargetEndpointAddress(props.getProperty("SOAP.URL"));
			call.setOperationName(qname);
			call.addParameter("loginId", Constants.XSD_STRING, ParameterMode.IN);
			call.setReturnClass(SafeQuestionMore.class);
			call.setReturnType(getSafeQuestionMoreTypeDesc().getXmlType());
			call.registerTypeMapping(SafeQuestionMore.class, getSafeQuestionMoreTypeDesc().getXmlType(), BeanSerializerFactory.class, BeanDeserializerFactory.class);
			sqm = (SafeQuestionMore)call.invoke(new Object[] {loginId});
			return sqm;
		}catch(RemoteException e){
			if(isLog){
				log.error("Web Service error at SOAP action:" + action, e);
			}
			throw new SSOException(e);
		}
	}
	/**
	 * Reads the cookie whose name is configured for this token type and delegates to the string
	 * overload.
	 */
	public static SSOBaiduToken findSSOBaiduUser(HttpServletRequest request){
		String cookieValue = SSOHelper.computeCookieValue(request,
				props.getProperty("ssobaidu.cookie.name"));
		return findSSOBaiduUser(cookieValue);
	}
	/**
	 * Same decrypt-and-sign check with exactly five fields: session ID, user ID, the SSOBaiduToken
	 * constructor argument, cluster ID and signature. There is no max-age field, so unlike the
	 * other readers a correctly signed cookie is accepted without any expiry test.
	 */
	public static SSOBaiduToken findSSOBaiduUser(String cookieValue){
		if (cookieValue == null) {
			log.error("SSOBaiduToken is null!!!!" + cookieValue);
			return null;
		}
		String src = null;
		try {
			src = decryptHex(cookieValue, props.getProperty("SSO.Secret.Key"));
		} catch (Exception ex) {
			if (isLog)
				log.warn("illegal SSOBaiduToken data format", ex);
			log.error("SSOBaiduToken is invalid" + ex.getMessage());
			return null;
		}

		String[] strArray = src.split("\n");
		if (strArray.length != 5) {
			if (isLog) {
				log.info("invalid data length:" + strArray.length);
				log.info("SSOBaiduToken data:" + src);
			}
			log.error("SSOBaiduToken is long" + strArray.length);
			return null;
		}

		StringBuffer sb = new StringBuffer();
		sb.append(
				src.substring(
						0,
						src.length()
								- strArray[strArray.length - 1].length() - 1))
				.append(props.getProperty("SSO.Secret.Salt"));
		String sign = DigestUtils.md5Hex(sb.toString());
		// Same signature rule as findSSOUser; a mismatch is logged at error level whether or not
		// isLog is set.
		if (!strArray[strArray.length - 1].equals(sign)) {
			if (isLog) {
				log.info("illegal data signature:" + sign);
				log.info("SSOBaiduToken signature:" + strArray[strArray.length - 1]);
			}
			log.error("SSOBaiduToken is expired");
			return null;
		}

		SSOBaiduToken user = null;
		try {
			user = new SSOBaiduToken(strArray[2]);
			user.setSessionID(strArray[0]);
			user.setUserID(Long.parseLong(strArray[1]));
			user.setClusterID(strArray[3]);

		} catch (NumberFormatException ex) {
			if (isLog) {
				log.warn("illegal SSOBaiduToken data format", ex);
			}
			return null;
		}
		return user;
	}
}
