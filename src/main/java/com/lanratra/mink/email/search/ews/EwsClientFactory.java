/*
 * Builds and holds one EWS ExchangeService per instance. The constructor picks the protocol
 * version and sets the credentials and endpoint URL; after that, getExchangeService hands out that
 * same service and close releases it. getTimeZone stands apart and turns a Java time zone ID into
 * an EWS Olson time zone definition.
 */
package com.lanratra.mink.email.search.ews;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.TimeZone;

import microsoft.exchange.webservices.data.core.ExchangeService;
import microsoft.exchange.webservices.data.core.enumeration.misc.ExchangeVersion;
import microsoft.exchange.webservices.data.credential.WebCredentials;
import microsoft.exchange.webservices.data.property.complex.time.OlsonTimeZoneDefinition;
import microsoft.exchange.webservices.data.property.complex.time.TimeZoneDefinition;

public class EwsClientFactory {
	private ExchangeService service = null;

	// システム共通の設定情報.
	private static final String defaultTimeZoneId = "Asia/Seoul";
	private static final String defaultTimeZoneName = "Korea Standard Time";
	
	
	public EwsClientFactory(String endPoint, String ewsId, String ewsPwd, String ewsDomain) throws URISyntaxException {
		this(endPoint, ewsId, ewsPwd, ewsDomain, null);
	}
	
	public EwsClientFactory(String endPoint, String ewsId, String ewsPwd, String ewsDomain, String exchangeVersion) throws URISyntaxException {

		// Matched case-insensitively; null or any other text, such as "2013", falls through to
		// Exchange2010_SP2.
		if ("2007_SP1".equalsIgnoreCase(exchangeVersion)) {
			this.service = new ExchangeService(ExchangeVersion.Exchange2007_SP1);
		} else if ("2010".equalsIgnoreCase(exchangeVersion)) {
			this.service = new ExchangeService(ExchangeVersion.Exchange2010);			
		} else if ("2010_SP1".equalsIgnoreCase(exchangeVersion)) {
			this.service = new ExchangeService(ExchangeVersion.Exchange2010_SP1);			
		} else if ("2010_SP2".equalsIgnoreCase(exchangeVersion)) {
			this.service = new ExchangeService(ExchangeVersion.Exchange2010_SP2);			
		} else {
			// if nothing version information.
			this.service = new ExchangeService(ExchangeVersion.Exchange2010_SP2);			
		}
		
		if (ewsDomain != null && ewsDomain.startsWith("@")) {
			// id@domain_name format
			service.setCredentials(new WebCredentials(ewsId + ewsDomain, ewsPwd));
		} else {
			service.setCredentials(new WebCredentials(ewsId, ewsPwd, ewsDomain));
		}
		
		// A malformed endpoint throws URISyntaxException here, after the credentials are already
		// set on the service.
		this.service.setUrl(new URI(endPoint));	
	}
	
	public ExchangeService getExchangeService() {
		return this.getExchangeService(defaultTimeZoneId);
	}
	
	/**
	 * Get ExchangeService
	 * @param timeZoneId currently not applied to the service.
	 * @return the ExchangeService
	 */
	public ExchangeService getExchangeService(String timeZoneId) {
 		return this.service;
	}
	
	public TimeZoneDefinition getTimeZone(String timeZoneId) {
		// Unknown IDs are not rejected, because TimeZone.getTimeZone returns GMT for them.
		TimeZone timeZone = TimeZone.getTimeZone(timeZoneId);
		return new OlsonTimeZoneDefinition(timeZone);
	}
	
	public void close() {
		if (this.service != null) {
			this.service.close();
		}
	}

}
