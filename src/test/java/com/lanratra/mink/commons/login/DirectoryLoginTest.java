/*
 * Runs an in-memory UnboundID directory on loopback and checks that the login bean named
 * "daesangLogin" returns a user only for a known id with its right password, then that
 * LdapUtil.search finds the seeded entry. A temp properties file gives the directory's URL, search
 * base, domain and reader account, and its path is put under the ldap.properties config key after
 * MinkTestServer.start. The port is known only once the directory listens, so startListening must
 * come before the file is written.
 */
package com.lanratra.mink.commons.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.lanratra.mink.MinkTestServer;
import com.lanratra.mink.asvc.dto.User;
import com.lanratra.mink.asvc.util.crypt.CryptUtils;
import com.lanratra.mink.commons.util.ApplicationContextUtil;
import com.lanratra.mink.commons.util.LdapUtil;
import com.lanratra.mink.commons.util.MinkConfig;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;
import com.unboundid.ldap.listener.interceptor.InMemoryInterceptedSimpleBindRequest;
import com.unboundid.ldap.listener.interceptor.InMemoryOperationInterceptor;
import com.unboundid.ldap.sdk.SimpleBindRequest;

import java.io.File;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;

/** Job: the directory login plug-in (interface.login.processor = daesangLogin) binding to an LDAP server. */
public class DirectoryLoginTest {

	@Test
	public void theDirectoryAcceptsTheRightPasswordOnly() throws Exception {
		InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig("dc=corp,dc=test");
		// With no schema the entries may use objectClass user, which no schema here defines.
		config.setSchema(null);
		// This is the reader account that the properties file names with its id and pwd keys.
		config.addAdditionalBindCredentials("cn=reader", "reader-pw");
		config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", InetAddress.getLoopbackAddress(), 0, null));
		// binds by user@domain, as the directory of the plug-in takes them
		config.addInMemoryOperationInterceptor(new InMemoryOperationInterceptor() {
			@Override
			public void processSimpleBindRequest(InMemoryInterceptedSimpleBindRequest request) {
				String dn = request.getRequest().getBindDN();
				if (dn.endsWith("@corp.test")) {
					request.setRequest(new SimpleBindRequest("cn=" + dn.substring(0, dn.indexOf('@')) + ",dc=corp,dc=test",
							request.getRequest().getPassword().getValue()));
				}
			}
		});
		InMemoryDirectoryServer directory = new InMemoryDirectoryServer(config);
		directory.add("dn: dc=corp,dc=test", "objectClass: domain", "dc: corp");
		// The entry holds the encryptSHA256 value of the password, not the plain text.
		directory.add("dn: cn=park,dc=corp,dc=test", "objectClass: user", "cn: park", "userPassword: " + CryptUtils.encryptSHA256("secret"));
		directory.startListening();
		try {
			File props = File.createTempFile("ldap", ".properties");
			Files.write(props.toPath(), Arrays.asList("url=ldap://127.0.0.1:" + directory.getListenPort(),
					"searchBase=dc=corp,dc=test", "domain=corp.test", "id=cn=reader", "pwd=reader-pw"));
			MinkTestServer.start();
			MinkConfig.getConfig().put("ldap.properties", props.getPath());

			LegacyLogin login = (LegacyLogin) ApplicationContextUtil.getBean("daesangLogin");
			assertEquals("park", login.login(user("park", "secret")).getUserId());
			// A wrong password and an unknown user both come back as null rather than as an
			// exception.
			assertNull(login.login(user("park", "wrong")));
			assertNull(login.login(user("kim", "secret")));

			// Only this entry matches the filter, because the base entry has objectClass domain.
			assertEquals("park", LdapUtil.search(null, "dc=corp,dc=test", "(objectClass=user)").get(0).get("cn"));
		} finally {
			// Run in finally so that a failed assertion still closes the listener and its
			// connections.
			directory.shutDown(true);
		}
	}

	private static User user(String id, String pw) {
		User user = new User();
		user.setUserId(id);
		user.setUserPw(pw);
		return user;
	}
}
