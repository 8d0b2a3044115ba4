/*
 * JAX-RPC service contract that hands out CommonWsSoap stubs, either at a built-in SOAP address or
 * at a caller-given URL and service name.
 */
package com.lanratra.mink.commons.websvc;

public interface CommonWs extends javax.xml.rpc.Service {
	
	public java.lang.String getCommonWsSoapAddress();

    public com.lanratra.mink.commons.websvc.CommonWsSoap getCommonWsSoap() throws javax.xml.rpc.ServiceException;

    public com.lanratra.mink.commons.websvc.CommonWsSoap getCommonWsSoap(java.net.URL portAddress, java.lang.String serviceName) throws javax.xml.rpc.ServiceException;

}
