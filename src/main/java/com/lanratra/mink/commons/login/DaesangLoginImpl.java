/*
 * Login check that first tests whether the credentials belong to the built-in administrator and
 * otherwise authenticates the user against an LDAP directory. For the administrator, the row from
 * the admin-center query must have user number 0 and a stored password equal to the configured
 * encryptor's output for the submitted password. Otherwise checkADUser binds as userId@domain and
 * searches for an entry whose cn equals the user id. On success a User holding only the user id is
 * returned; in all other cases the result is null.
 */
package com.lanratra.mink.commons.login;

import com.lanratra.mink.asvc.dto.User;
import com.lanratra.mink.asvc.util.crypt.CryptUtils;
import com.lanratra.mink.commons.encryption.EncryptionException;
import com.lanratra.mink.commons.util.LdapUtil;
import com.lanratra.mink.commons.util.MinkConfig;

import egovframework.rte.psl.orm.ibatis.SqlMapClientTemplate;
import egovframework.rte.psl.orm.ibatis.support.SqlMapClientDaoSupport;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import javax.naming.Context;
import javax.naming.directory.SearchControls;
import javax.naming.ldap.InitialLdapContext;
import javax.naming.ldap.LdapContext;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DaesangLoginImpl extends SqlMapClientDaoSupport implements LegacyLogin {
	private Logger logger = LoggerFactory.getLogger(this.getClass());

	public User login(User param) {
		if(logger.isDebugEnabled()){
			logger.debug("userid : " + param.getUserId() + "AD Auth Start --");
		}
		
		User legacyLogin = null;
		boolean isDefaultAdmin = false; 
		
		if (StringUtils.isNotBlank(param.getUserId()) && StringUtils.isNotBlank(param.getUserPw())) {
			logger.debug("[param]userid:"+param.getUserId());

			SqlMapClientTemplate sqlMapClientTemplate = getSqlMapClientTemplate();
			
			// This lookup only detects the built-in administrator; for any other user the row just
			// feeds the check below.
			User adminUser = (User) sqlMapClientTemplate.queryForObject("getSelectAdmincenterUserByUserId", param);

			if( logger.isDebugEnabled() ){
				if( adminUser != null){
					logger.debug("[admin]user : " + adminUser.toString());
				}else{
					logger.debug("admin]user : NULL");
				}
			}
			
			if( null != adminUser && adminUser.getUserNo() != null && StringUtils.isNotBlank(adminUser.getUserPw())){
				
				// encPwd stays empty if encryption fails. The stored password is known to be
				// non-blank, so the comparison then fails and the user falls through to directory
				// authentication.
				String encPwd = "";
				try {
					encPwd = MinkConfig.getConfig().getLoginPasswordEncryptorObject().encrypt(param.getUserPw());
				} catch (EncryptionException e) {
					logger.debug("EncryptionException", e);
				}
	
				// Only user number 0 with a matching encrypted password counts as the default
				// administrator, who is logged in without contacting the directory.
				if( 0L == adminUser.getUserNo().longValue() && encPwd.equals(adminUser.getUserPw()) ){
					isDefaultAdmin = true;
				}
	
			}
			
			if( isDefaultAdmin ){	//default superadmin user
				legacyLogin = new User();
				legacyLogin.setUserId(param.getUserId());
				logger.debug("Login default super admin(miapsadmin)");
				
			}else{
				legacyLogin = checkADUser(param);
			}
		}
		
		return legacyLogin;
	}
	
	public User checkADUser(User param){
		
		User login = null;
		
		String userid = param.getUserId();
		String pwd = param.getUserPw();
		
		//AD서버에 존재하는 계정인지 검사
		List<HashMap<String, Object>> results = null;
		
		String searchBase = LdapUtil.getProperty("searchBase");
		// The user id is escaped first, so "a*" gives "(&(objectClass=user)(cn=a\2a))" and cannot
		// widen the search.
		String searchFilter = "(&(objectClass=user)(cn=" + escapeLdapFilter(userid) + "))";		
		SearchControls searchCtls = new SearchControls();
		searchCtls.setSearchScope(SearchControls.SUBTREE_SCOPE);
		String[] attr = new String[]{"cn"};
		searchCtls.setReturningAttributes(attr);
		
		// Set up environment for creating initial context
		Hashtable<String, String> env = new Hashtable<String, String>();
		env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
		env.put(Context.PROVIDER_URL, LdapUtil.getUrl() );
	
		env.put(Context.SECURITY_AUTHENTICATION, "simple");
		// The bind uses simple authentication as userId@domain, and the credential sent is
		// whatever CryptUtils.encryptSHA256 returns for the password.
		env.put(Context.SECURITY_PRINCIPAL, userid + "@" + LdapUtil.getProperty("domain"));
		env.put(Context.SECURITY_CREDENTIALS, CryptUtils.encryptSHA256(pwd)); //password
	
		logger.debug("set authEnv !!!");
		
		LdapContext ctxGC = null;
		
		try {
			// Creating the context performs the bind, so bad credentials throw here and end in the
			// catch, which returns null.
			ctxGC = new InitialLdapContext(env, null);
			logger.debug("Authentication Success!");

			results = LdapUtil.search(ctxGC, searchBase, searchFilter, searchCtls);

			// Only the first search result is read; an empty list makes get(0) throw, and the
			// catch also turns that into null.
			HashMap<String, Object> user = (results == null) ? null : (HashMap<String, Object>) results.get(0);
			Iterator<String> iter = (user == null) ? null : user.keySet().iterator(); 
	
			String key = "";
			String value = "";

			//AD Server에 id 존재
			if(iter != null){
				while (iter.hasNext()){	
					key = (String) iter.next();
					value = (String) user.get(key);
					logger.debug(key+"="+value);
					// The attribute name is matched ignoring case, but the cn value must equal the
					// user id exactly, case included.
					if("cn".equalsIgnoreCase(key) && value.equals(userid)){
						login = new User();
						login.setUserId(value);
					}
					if(login != null) break;
				}
			}

			return login;
		} catch (Exception e) {

			logger.warn(e.getMessage(), e);
			
			logger.warn("userid : "+userid + " AD auth Fail");
			return null;
			
		} finally {
			if (ctxGC != null) {
				try {
					ctxGC.close();
				} catch (Exception e) {
					logger.debug("LdapContext close failed", e);
				}
			}
		}
	}

	// LDAP 검색 필터 특수문자 이스케이프 (RFC 4515)
	private static String escapeLdapFilter(String value) {
		if (value == null) return null;
		// Example: "j(o)" becomes "j\28o\29"; all other characters pass through unchanged.
		StringBuilder sb = new StringBuilder();
		for (char ch : value.toCharArray()) {
			switch (ch) {
				case '\\': sb.append("\\5c"); break;
				case '*': sb.append("\\2a"); break;
				case '(': sb.append("\\28"); break;
				case ')': sb.append("\\29"); break;
				case '\0': sb.append("\\00"); break;
				default: sb.append(ch);
			}
		}
		return sb.toString();
	}

	/**
	 * Always returns null.
	 */
	public User login(HttpServletRequest request) {
		return null;
	}	
}
