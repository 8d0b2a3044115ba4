/*
 * Holds an endpoint, a service name and a CommonWsSoap stub that is built lazily through
 * CommonWsLocator. The constructor tries to build the stub at once, and getCommonWsSoap retries
 * while it is still null, so callers must still expect null. setEndpoint and the init step keep
 * the stub's endpoint address property equal to _endpoint.
 */
package com.lanratra.mink.commons.websvc;

import java.net.MalformedURLException;
import java.net.URL;

public class CommonWsSoapProxy {
	private String _endpoint = null;
	private String _servicename = null;
	private com.lanratra.mink.commons.websvc.CommonWsSoap commonWsSoap = null;
	
	public CommonWsSoapProxy(String endpoint) {
		// The one-argument form uses the service name CommonWsSoap.
		this(endpoint, "CommonWsSoap");
	}
	
	/**
	 * The stub is built right away. If that fails, commonWsSoap stays null and getCommonWsSoap
	 * tries again.
	 */
	public CommonWsSoapProxy(String endpoint, String servicename) {
		_endpoint = endpoint;
		_servicename = servicename;
		_initCommonWsSoapProxy();
	}
	
	private void _initCommonWsSoapProxy() {
		try {
            // A null or malformed endpoint throws MalformedURLException here. That exception, like
            // a ServiceException, leaves commonWsSoap null.
            commonWsSoap = (new CommonWsLocator()).getCommonWsSoap(new URL(_endpoint), _servicename);
            // The stub is cast to javax.xml.rpc.Stub below, so the locator's stub must implement
            // that interface.
            if (commonWsSoap != null) {
                // The stub's endpoint address property is overwritten with the endpoint given to
                // this proxy.
                if (_endpoint != null)
                	((javax.xml.rpc.Stub)commonWsSoap)._setProperty("service.endpoint.address", _endpoint);
                else
                    _endpoint = (String)((javax.xml.rpc.Stub)commonWsSoap)._getProperty("service.endpoint.address");
            }

        } catch (javax.xml.rpc.ServiceException serviceException) {
        } catch (MalformedURLException e) {
			e.printStackTrace();
		}		
	}
	
	public String getEndpoint() {
		return _endpoint;
	}
	
    public void setEndpoint(String endpoint) {
    	_endpoint = endpoint;
        // With no stub yet, only the field changes, and the next getCommonWsSoap builds the stub
        // from this new endpoint.
        if (commonWsSoap != null)
            ((javax.xml.rpc.Stub)commonWsSoap)._setProperty("service.endpoint.address", _endpoint);
    }
	
    public com.lanratra.mink.commons.websvc.CommonWsSoap getCommonWsSoap() {
        // Each call made while the stub is null repeats the full locator and URL step.
        if (commonWsSoap == null)
            _initCommonWsSoapProxy();
        return commonWsSoap;
    }

}
