/*
 * Builds a new Axis Call from the owning service on every callWs and points it at the endpoint
 * fixed at construction. It then sets the operation and SOAP action and invokes the call with the
 * given arguments. The reply comes back through toString, or as null.
 */
package com.lanratra.mink.commons.websvc;

import java.net.URL;
import java.rmi.RemoteException;

import javax.xml.namespace.QName;

import org.apache.axis.AxisFault;
import org.apache.axis.client.Call;
import org.apache.axis.description.OperationDesc;

/** The Axis client stub of CommonWsSoap: each callWs is one SOAP call to the endpoint. */
public class CommonWsSoapStub extends org.apache.axis.client.Stub implements CommonWsSoap {

	/**
	 * Keeps the service used to create each call and the endpoint every call targets.
	 */
	public CommonWsSoapStub(URL endpointURL, javax.xml.rpc.Service service) {
		this.service = service;
		this.cachedEndpoint = endpointURL;
	}

	@Override
	public String callWs(OperationDesc desc, String soapActionUri, QName operationName, Object[] param) throws RemoteException {
		try {
			Call call = (Call) service.createCall();
			call.setTargetEndpointAddress(cachedEndpoint);
			call.setOperation(desc);
			call.setUseSOAPAction(true);
			call.setSOAPActionURI(soapActionUri);
			call.setOperationName(operationName);
			setRequestHeaders(call);
			setAttachments(call);
			Object result = call.invoke(param);
			return result == null ? null : result.toString();
		} catch (AxisFault fault) {
			// SOAP faults pass through unchanged, while a failure to create the call becomes a
			// RemoteException.
			throw fault;
		} catch (javax.xml.rpc.ServiceException e) {
			throw new RemoteException("Can't create the SOAP call.", e);
		}
	}
}
