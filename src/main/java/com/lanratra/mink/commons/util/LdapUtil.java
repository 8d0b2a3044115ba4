package com.lanratra.mink.commons.util;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.ldap.InitialLdapContext;
import javax.naming.ldap.LdapContext;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * LDAP integration related common functions.
 * <p>
 * Provides LDAP utilities. Get ldap properties, ldap connection and query.
 * </p>
 *
 */

public class LdapUtil {

    private Logger log = LoggerFactory.getLogger(LdapUtil.class);

    /**
     * Created eagerly when the class loads. The constructor reads the config path and does the
     * first load, so every static getter shares this one instance.
     */
    private static LdapUtil instance = new LdapUtil();

    private String config = null;

    private Properties prop = null;

    private int unit = -1;

    private int time = 0;

    private long lastModified = 0;

    private long lastRead = 0;

    private LdapUtil() {
        // The path comes from the "ldap.properties" entry of MinkConfig. A blank path means
        // properties are never loaded, and getProperty then always returns null.
        config = MinkConfig.getConfig().get("ldap.properties");
        loadProperties();
    }

    /**
     * Returns the ldap properties, reloading them when the reload interval has passed.
     */
    synchronized private Properties getProp() {
        long now = System.currentTimeMillis();
        // Example: lastRead at 10:00:00 with reload "30m" gives 10:30:00.
        long nextReloadTime = getNextReloadTime();
        if (log.isDebugEnabled())
            log.debug(new StringBuilder("now=").append(now).append(", last=").append(
                    lastRead).append(", elapsed=").append(nextReloadTime).toString());
        // The file is checked again only after the interval has passed. Between checks the cached
        // prop is returned unchanged.
        if (now > nextReloadTime) {
            loadProperties();
        }
        return prop;
    }

    /**
     * Returns the time at which the next reload is due.
     */
    private long getNextReloadTime() {
        Calendar c = Calendar.getInstance();
        if (log.isDebugEnabled())
            log.debug(new StringBuilder("current dt: ").append(c).toString());
        // Counts from the last read, so the due time moves forward each time the file is checked.
        c.setTimeInMillis(lastRead);
        // Calendar arithmetic lets a "d" interval add whole calendar days rather than a fixed
        // number of milliseconds.
        if (unit >= 0)
            c.add(unit, time);
        if (log.isDebugEnabled())
            log.debug(new StringBuilder("calculated: ").append(c).toString());
        return c.getTimeInMillis();
    }

    /**
     * read ldap.properties
     */
    private void loadProperties() {
        if (log.isTraceEnabled())
            log.trace("LdapUtil.loadProperties() is called.");
        if (StringUtils.isBlank(config))
            return;
        InputStream in = null;
        try {
            // check modified time
            File f = new File(config);
            long lastModified = f.lastModified();
            // If the modification time is unchanged, only lastRead is reset, so the next check
            // waits another full interval without rereading the file.
            if (this.lastModified == lastModified) {
                setReadTime();
                return;
            }
            // now read...
            if (log.isInfoEnabled())
                log.info("Now reload ldap properties.");
            // Recorded before reading. If the read then fails, the file is not read again until
            // its modification time changes, and the earlier prop stays in effect.
            this.lastModified = lastModified;
            in = new BufferedInputStream(new FileInputStream(f));
            // Loaded into a local first, so a failed or partial load never replaces the properties
            // already in use.
            Properties prop = new Properties();
            prop.load(in);
            this.prop = prop;
            // setReload reads this.prop, so it must run after the assignment above.
            setReload();
            setReadTime();
        } catch (Exception e) {
            log.error(new StringBuilder("Can't read ldap properties from ").append(
                    config).toString(), e);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                    // ignore.
                }
            }
        }
        if (log.isDebugEnabled()) {
            StringBuilder sb = new StringBuilder();
            sb.append(new StringBuilder("config=").append(config).toString()).append("\n");
            sb.append(new StringBuilder("unit=").append(unit).toString()).append("\n");
            sb.append(new StringBuilder("time=").append(time).toString()).append("\n");
            sb.append(new StringBuilder("lastModified=").append(lastModified).toString()).append(
                    "\n");
            sb.append(new StringBuilder("lastRead=").append(lastRead).toString()).append("\n");
            log.debug(sb.toString());
        }
    }

    /**
     * Records the current time as the last read time.
     */
    private void setReadTime() {
        lastRead = System.currentTimeMillis();
    }

    /**
     * Parses the "reload" property (number followed by s, m, h or d) into time and unit.
     */
    private void setReload() {
        if (prop == null)
            return;
        // The interval is taken from the "reload" property. If it is missing, the previous time
        // and unit are kept.
        String s = prop.getProperty("reload");
        if (StringUtils.isBlank(s))
            return;
        int length = s.length();
        // The last character is the unit and the rest is the count. "30m" gives 30 minutes and
        // "2d" gives 2 days.
        int pos = length - 1;
        String time = s.substring(0, pos);
        String unit = s.substring(pos, length);
        try {
            // If the count is not numeric, the error is logged and the previous time is kept. The
            // unit is still parsed.
            this.time = Integer.parseInt(time);
        } catch (Exception e) {
            log.error(new StringBuilder("Can't parse time setting - ").append(s).toString(),
                    e);
        }
        if ("s".equals(unit)) {
            this.unit = Calendar.SECOND;
        } else if ("m".equals(unit)) {
            this.unit = Calendar.MINUTE;
        } else if ("h".equals(unit)) {
            this.unit = Calendar.HOUR_OF_DAY;
        } else if ("d".equals(unit)) {
            this.unit = Calendar.DATE;
        } else {
            // An unknown unit letter leaves the previous unit in place.
            log.error(new StringBuilder("Invalid unit - ").append(s).toString());
        }
    }

    /**
     * Returns the specified property match.
     *
     * @param key Property name
     * @return property value
     */
    public static String getProperty(String key) {
        // Every lookup may first trigger a reload check.
        Properties prop = instance.getProp();
        if (prop == null)
            return null;
        return prop.getProperty(key);
    }

    /**
     * url property match.
     *
     * @return property value
     */
    public static String getUrl() {
        return getProperty("url");
    }

    /**
     * id property match.
     *
     * @return property value
     */
    public static String getId() {
        return getProperty("id");
    }

    /**
     * pwd property match.
     *
     * @return property value
     */
    public static String getPwd() {
        return getProperty("pwd");
    }

    /**
     * Returns a connected LdapContext object.
     *
     * @return connected LdapContext object
     * @throws Exception
     */
    public static LdapContext getInitialContext() throws Exception {
        Hashtable<String, String> env = new Hashtable<String, String>();
        env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
        // Hashtable rejects null values, so a missing url, id or pwd property makes this throw
        // NullPointerException before any connection is tried.
        env.put(Context.PROVIDER_URL, getUrl());
        env.put(Context.SECURITY_PRINCIPAL, getId());
        env.put(Context.SECURITY_CREDENTIALS, getPwd());
        return new InitialLdapContext(env, null);
    }

    /**
     * Searches the subtree under the search base.
     *
     * @param ctx        connected LdapContext object, or null to open a new one
     * @param searchBase search base
     * @param filter     filter param
     * @return attribute maps of the found entries
     * @throws Exception
     */
    public static List<HashMap<String, Object>> search(
            LdapContext ctx, String searchBase, String filter) throws Exception {
        return search(ctx, searchBase, filter, SearchControls.SUBTREE_SCOPE);
    }

    /**
     * Searches with the given search scope.
     *
     * @param ctx        connected LdapContext object, or null to open a new one
     * @param searchBase AD domain path
     * @param filter     filter param
     * @param scope      search scope
     * @return attribute maps of the found entries
     * @throws Exception
     */
    public static List<HashMap<String, Object>> search(
            LdapContext ctx, String searchBase, String filter, int scope)
            throws Exception {
        SearchControls ctrls = new SearchControls();
        ctrls.setSearchScope(scope);
        return search(ctx, searchBase, filter, ctrls);
    }

    /**
     * Searches with the given search controls.
     *
     * @param ctx        connected LdapContext object, or null to open a new one
     * @param searchBase AD domain path
     * @param filter     filter param
     * @param ctrls      AD Query constraint
     * @return attribute maps of the found entries
     * @throws Exception
     */
    public static List<HashMap<String, Object>> search(
            LdapContext ctx, String searchBase, String filter, SearchControls ctrls)
            throws Exception {
        boolean closeBeforeReturn = false;
        // A context opened here is closed in the finally block. A context passed in by the caller
        // is left open for the caller to close.
        if (ctx == null) {
            ctx = getInitialContext();
            closeBeforeReturn = true;
        }
        List<HashMap<String, Object>> results = new ArrayList<HashMap<String, Object>>();
        NamingEnumeration<SearchResult> r = null;
        SearchResult sr = null;
        Attributes attrs = null;
        HashMap<String, Object> h = null;
        NamingEnumeration<?> ne = null;
        Attribute attr = null;
        try {
            r = ctx.search(searchBase, filter, ctrls);
            while (r.hasMoreElements()) {
                sr = r.next();
                attrs = sr.getAttributes();
                // Entries with no attributes are skipped rather than added as empty maps.
                if (attrs == null)
                    continue;
                h = new HashMap<String, Object>();
                ne = attrs.getAll();
                while (ne.hasMore()) {
                    attr = (Attribute) ne.next();
                    // Only the first value of each attribute is kept, so multi-valued attributes
                    // lose their other values. Values are Objects and need not be Strings.
                    h.put(attr.getID(), attr.get());
                }
                results.add(h);
            }
        } finally {
            if (r != null) {
                try {
                    r.close();
                } catch (Exception e) {
                    // ignore.
                }
            }
            if (closeBeforeReturn)
                ctx.close();
        }
        // Returns an empty list, never null, when nothing matches.
        return results;
    }

    /**
     * LDAP search test
     */
    public static void test() {
        List<HashMap<String, Object>> results = null;
        String filter = null;
        String searchBase = "DC=dev,DC=corp,DC=example";
        // get organization
        try {
            filter = "(&(objectClass=organizationalUnit))";
            results = LdapUtil.search(null, searchBase, filter);
            for (HashMap<String, Object> result : results) {
                Iterator<String> iter = result.keySet().iterator();
                while (iter.hasNext()) {
                    String key = iter.next();
                    Object value = result.get(key);
                    System.out.println(new StringBuilder(String.valueOf(key)).append("=").append(value).toString());
                }
            }
            filter = "(&(objectClass=user))";
            results = LdapUtil.search(null, searchBase, filter);
            for (HashMap<String, Object> result : results) {
                Iterator<String> iter = result.keySet().iterator();
                while (iter.hasNext()) {
                    String key = iter.next();
                    Object value = result.get(key);
                    System.out.println(new StringBuilder(String.valueOf(key)).append("=").append(value).toString());
                }
            }
            filter = "(&(objectClass=user)([user_id_field_nm]=[user_id]))";
            results = LdapUtil.search(null, searchBase, filter);
            HashMap<String, Object> user = results == null ? null : results.get(0);
            Iterator<String> iter = user.keySet().iterator();
            while (iter.hasNext()) {
                String key = iter.next();
                Object value = user.get(key);
                System.out.println(new StringBuilder(String.valueOf(key)).append("=").append(value).toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
