/*
 * Calls a remote SOAP operation that sets a directory password for a user. callWsSetADPassword
 * builds a CommonWsSoapProxy for the configured address, describes the operation with
 * getOperationParamSetAdPwd, and passes the user id and new password as positional arguments. Any
 * reply other than a case-insensitive SUCCESS is treated as a failure.
 */
package com.lanratra.mink.commons.websvc;

import com.lanratra.mink.commons.util.MinkConfig;

import java.util.Map;

import javax.xml.namespace.QName;

import org.apache.axis.constants.Style;
import org.apache.axis.constants.Use;
import org.apache.axis.description.OperationDesc;
import org.apache.axis.description.ParameterDesc;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SampleSoapMan {
	
	private Logger log = LoggerFactory.getLogger(this.getClass());

	/**
	 * Read once, when the class is loaded; a missing config entry leaves it null, and the proxy
	 * then ends up with no stub.
	 */
	private static final String SOAP_ADDRESS = MinkConfig.getConfig().get("daesang.soap.address.dev");
	private static final String SOAP_SET_ADPWD_ACTION_URI = "http://soap.example/SetADPassword";
	
	/**
	 * Soap Parameter List : userID, userPW
	 * @return
	 */
	private OperationDesc getOperationParamSetAdPwd() {
    	OperationDesc oper = new OperationDesc();
    	ParameterDesc param = null;
    	
		oper.setName("SetADPassword");
		
        // Both parameters are xsd:string inputs in the operation's namespace, and their order here
        // must match the order of the argument array in callWsSetADPassword.
        param = new ParameterDesc(new QName("http://soap.example/", "userID"), ParameterDesc.IN, new QName("http://www.w3.org/2001/XMLSchema", "string"), String.class, false, false);
    	param.setOmittable(true);
    	oper.addParameter(param);
    	
        param = new ParameterDesc(new QName("http://soap.example/", "userPW"), ParameterDesc.IN, new QName("http://www.w3.org/2001/XMLSchema", "string"), String.class, false, false);
    	param.setOmittable(true);
    	oper.addParameter(param);
    	
        // The reply is a single string element named SetADPasswordResult, mapped to
        // java.lang.String.
        oper.setReturnType(new QName("http://www.w3.org/2001/XMLSchema", "string"));
        oper.setReturnClass(String.class);        
    	oper.setReturnQName(new QName("http://soap.example/", "SetADPasswordResult"));		
    	
        // Wrapped document/literal style sends the parameters as child elements of one
        // SetADPassword element.
        oper.setStyle(Style.WRAPPED);
        oper.setUse(Use.LITERAL);
        
        return oper;
	}	
	
	public void callWsSetADPassword(Map<String, String> paramMap) throws Exception {
		try {
			CommonWsSoapProxy proxy = null;
			CommonWsSoap wsSoap = null;
			// A new proxy and stub are built on every call, and the service name SetADPassword
			// replaces the proxy default.
			proxy = new CommonWsSoapProxy(SOAP_ADDRESS, "SetADPassword");
			wsSoap = proxy.getCommonWsSoap();
			QName operationName = new QName("http://soap.example/", "SetADPassword");
			// I_USER becomes userID and N_PASSWORD becomes userPW; a missing key yields a null
			// argument.
			String arrWsParam[] = {paramMap.get("I_USER"), paramMap.get("N_PASSWORD")};
			// If the proxy could not build a stub, wsSoap is null and this line throws
			// NullPointerException, which the catch below logs and rethrows.
			String resultSoap = wsSoap.callWs(getOperationParamSetAdPwd(), SOAP_SET_ADPWD_ACTION_URI, operationName, arrWsParam);
			// equalsIgnoreCase accepts success in any letter case and is false for a null reply,
			// so a null reply also fails, with the message resultSoap = null.
			if (!"SUCCESS".equalsIgnoreCase(resultSoap)) {
				throw new Exception("resultSoap = " + resultSoap);
			}
		} catch (Exception e) {
			// Every failure, including the non-SUCCESS one thrown above, is logged once here and
			// rethrown unchanged.
			log.error(e.getMessage(), e);
			throw e;
		}		
	}
	
}
