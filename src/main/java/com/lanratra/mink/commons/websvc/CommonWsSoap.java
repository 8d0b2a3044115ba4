/*
 * Remote interface for one generic SOAP call: the caller supplies the Axis operation description,
 * SOAP action, operation name and positional arguments, and gets a string back.
 */
package com.lanratra.mink.commons.websvc;

import java.rmi.Remote;
import java.rmi.RemoteException;

import javax.xml.namespace.QName;

import org.apache.axis.description.OperationDesc;

public interface CommonWsSoap extends Remote {
	
	public abstract String callWs(OperationDesc desc, String soapActionUri, QName operationName, Object[] param) throws RemoteException;

}
