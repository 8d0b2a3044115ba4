/*
 * Implements the mail-search operations against Exchange Web Services by turning each call's JSON
 * parameters into connection settings and handing the work to a new EwsEmailService.
 * getServiceParams reads the account id and password from the JSON, and takes the endpoint, domain
 * and version from the JSON when present, else from ewsProperties. Every public method has the
 * same shape: trace log, build the service, delegate, pass MinkException through unchanged, and
 * wrap any other Throwable, after logging it, in a MinkException with code -499.
 */
package com.lanratra.mink.email.search.ews;

import com.lanratra.mink.commons.exection.MinkException;
import com.lanratra.mink.email.contents.EmailItem;
import com.lanratra.mink.email.search.EmailSearch;

import java.util.List;
import java.util.Properties;

import javax.mail.Message;

import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EwsEmailMan implements EmailSearch {

    private Logger log = LoggerFactory.getLogger(getClass());
    
    /**
     * Fallback settings read under the keys "ews.endPoint", "ews.domain" and "ews.version"; it
     * starts empty, so a key missing both here and in the JSON yields null.
     */
    private Properties ewsProperties = new Properties();
    
    public EwsEmailMan() {
    }


    public Properties getEwsProperties() {
        return ewsProperties;
    }


    /**
     * Replaces the whole object rather than merging; the next getServiceParams call reads the new
     * one.
     */
    public void setEwsProperties(Properties ewsProperties) {
        this.ewsProperties = ewsProperties;
    }




	/**
	 * Returns the five settings in the order endPoint, id, password, domain, version, which is
	 * also the parameter order of EwsClientFactory's five-argument constructor.
	 */
	private String[] getServiceParams(String jsonExParams) {
		JSONObject jsonObject = JSONObject.fromObject(jsonExParams);
		if (log.isDebugEnabled()) {
			// log a copy without the password
			JSONObject logObject = JSONObject.fromObject(jsonExParams);
			logObject.remove("ewsPwd");
			log.debug("jsonExParams : " + logObject.toString());
		}
		// The id and password are required: json-lib's getString throws when a key is absent, and
		// the public callers wrap that failure as error -499.
		String ewsId = jsonObject.getString("ewsId");
		String ewsPwd = jsonObject.getString("ewsPwd");
		
		String ewsEndPoint = "";
		String ewsDomain = "";
		String ewsVersion = "";
		// A key present in the JSON wins even when its value is blank, giving ""; only an absent
		// key falls back to the properties, whose getProperty returns null for an unknown key. For
		// example, {"ewsDomain":""} gives "", while no ewsDomain key and no ews.domain property
		// gives null.
		if (jsonObject.containsKey("ewsEndPoint")) {
			ewsEndPoint = null2blank(jsonObject.getString("ewsEndPoint"));
		} else {
			ewsEndPoint = this.ewsProperties.getProperty("ews.endPoint");
		}
		if (jsonObject.containsKey("ewsDomain")) {
			ewsDomain = null2blank(jsonObject.getString("ewsDomain"));
		} else {
			ewsDomain = this.ewsProperties.getProperty("ews.domain");
		}
		if (jsonObject.containsKey("ewsVersion")) {
			ewsVersion = null2blank(jsonObject.getString("ewsVersion"));
		} else {
			ewsVersion = this.ewsProperties.getProperty("ews.version");
		}
		
		return (new String[] { ewsEndPoint, ewsId, ewsPwd, ewsDomain, ewsVersion });
	}

    @Override
	public List<EmailItem> searchEmailList(String folderName, String sender,
			String receiver, String subject, String body, String size,
			String read, String periodFrom, String periodTo, String keyword,
			int page, int rows, final String jsonExParams) throws MinkException {
    	if (log.isTraceEnabled()) {
			log.trace(getClass().getName() + ".searchEmailList() start --");
		}
		// Stays null only if the search call itself returns null; every failure path throws
		// instead.
		List<EmailItem> emails = null;
		try {
			// Built anew for each call from that call's own parameters.
			EwsEmailService ews = new EwsEmailService(getServiceParams(jsonExParams));
			emails = ews.searchEmailInFolder(folderName, sender, receiver, subject, body, size, read, periodFrom, periodTo, keyword, page, rows);
		} catch (MinkException me) {
			throw me;
		} catch (Throwable th) {
			String msg = "Can't search email from folder " + folderName;
			log.error(msg, th);
			// Throwable also covers runtime exceptions and Errors, such as the one
			// getServiceParams raises for a missing ewsId, and all of them are reported with code
			// -499 and the folder name.
			throw new MinkException(-499, msg, th);
		}
		return emails;
	}

    private String null2blank(String str) {
    	// Treats the text "null", in any letter case, like a real null, so "NULL" read from the
    	// JSON gives "" rather than the literal word.
    	if (str == null || "null".equalsIgnoreCase(str)) return "";
    	return str;
    }

    @Override
	public Message getMimeMessage(String folderName, String uniqueId, boolean seen, final String jsonExParams) throws MinkException {
		if (log.isTraceEnabled()) {
			log.trace(getClass().getName() + ".getMimeMessage() start --");
		}
		try {
			EwsEmailService ews = new EwsEmailService(getServiceParams(jsonExParams));
			// The seen flag is passed straight to the service; this class changes no message state
			// itself.
			return ews.getMimeMessage(folderName, uniqueId, seen);
		} catch (MinkException me) {
			throw me;
		} catch (Throwable th) {
			String msg = "Can not find email from folder " + folderName;
			log.error(msg, th);
			throw new MinkException(-499, msg, th);
		}
		
	}

    @Override
	public String[] deleteEmailItems(String folderName, String[] uniqueIds, final String jsonExParams) throws MinkException {
		if (log.isTraceEnabled()) {
			log.trace(getClass().getName() + ".deleteEmailItems() start --");
		}
		try {
			EwsEmailService ews = new EwsEmailService(getServiceParams(jsonExParams));
			return ews.deleteEmailItems(folderName, uniqueIds);
		} catch (MinkException me) {
			throw me;
		} catch (Throwable th) {
			String msg = "Can not delete email from folder " + folderName;
			log.error(msg, th);
			throw new MinkException(-499, msg, th);
		}		
	}

    @Override
	public String[] moveEmailItems(String folderName, String toFolderName, String[] uniqueIds, final String jsonExParams) throws MinkException {
		if (log.isTraceEnabled()) {
			log.trace(getClass().getName() + ".moveEmailItems() start --");
		}
		try {
			EwsEmailService ews = new EwsEmailService(getServiceParams(jsonExParams));
			// folderName is the source and toFolderName the destination, and both appear in the
			// error message.
			return ews.moveEmailItems(folderName, toFolderName, uniqueIds);
		} catch (MinkException me) {
			throw me;
		} catch (Throwable th) {
			String msg = "Can not move emails from " + folderName + " to " + toFolderName;
			log.error(msg, th);
			throw new MinkException(-499, msg, th);
		}				
	}

    @Override
	public String[] changeEmailImportance(String folderName, String[] uniqueIds, boolean importance, final String jsonExParams) throws MinkException {
    	if (log.isTraceEnabled()) {
			log.trace(getClass().getName() + ".changeEmailImportance() start --");
		}
		try {
			EwsEmailService ews = new EwsEmailService(getServiceParams(jsonExParams));
			return ews.changeEmailImportance(folderName, uniqueIds, importance);
		} catch (MinkException me) {
			throw me;
		} catch (Throwable th) {
			String msg = "Can not change importance from " + folderName;
			log.error(msg, th);
			throw new MinkException(-499, msg, th);
		}		
	}

	@Override
	public String[] setIsRead(String folderName, String[] uniqueIds, boolean value, final String jsonExParams) throws MinkException {
    	if (log.isTraceEnabled()) {
    		log.trace(getClass().getName() + ".setIsRead() start --");
    	}
    	try {
    		EwsEmailService ews = new EwsEmailService(getServiceParams(jsonExParams));
    		return ews.setIsRead(folderName, uniqueIds, value);    		
    	} catch (MinkException me) {
    		throw me;
    	} catch (Throwable th) {
    		String msg = "Can not change read from " + folderName;
    		log.error(msg, th);
    		throw new MinkException(-499, msg, th);
    	}
	}

	@Override
	public String getSentItemsFolderName(String jsonExParams) throws MinkException {
		if (log.isTraceEnabled()) {
			log.trace(getClass().getName() + ".getSentItemsFolderName() start --");
		}
		try {
			EwsEmailService ews = new EwsEmailService(getServiceParams(jsonExParams));
			// No folder name is needed; only the JSON parameters select the account.
			return ews.getSentItemsFolderName();
		} catch (MinkException me) {
			throw me;
		} catch (Throwable th) {
			String msg = "Can not get sent items folder name.";
			log.error(msg, th);
			throw new MinkException(-499, msg, th);
		}
		
	}

	@Override
	public String getDeletedItemsFolderName(String jsonExParams) throws MinkException {
    	if (log.isTraceEnabled()) {
			log.trace(getClass().getName() + ".getDeletedItemsFolderName() start --");
		}
		try {
			EwsEmailService ews = new EwsEmailService(getServiceParams(jsonExParams));
			return ews.getDeletedItemsFolderName();
		} catch (MinkException me) {
			throw me;
		} catch (Throwable th) {
			String msg = "Can not get deleted items folder name.";
			log.error(msg, th);
			throw new MinkException(-499, msg, th);
		}		
	}

	@Override
	public String[] getWellKnownFolderNames(String jsonExParams) throws MinkException {
		if (log.isTraceEnabled()) {
			log.trace(getClass().getName() + ".getWellKnownFolderNames() start --");
		}
		try {
			EwsEmailService ews = new EwsEmailService(getServiceParams(jsonExParams));
			return ews.getWellKnownFolderNames();
		} catch (MinkException me) {
			throw me;
		} catch (Throwable th) {
			String msg = "Can not get well known folder names.";
			log.error(msg, th);
			throw new MinkException(-499, msg, th);
		}		
	}


}
