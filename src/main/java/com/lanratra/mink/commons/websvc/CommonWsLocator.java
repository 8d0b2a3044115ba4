package com.lanratra.mink.commons.websvc;

import com.lanratra.mink.commons.util.MinkConfig;

import java.net.MalformedURLException;
import java.net.URL;

import javax.xml.rpc.ServiceException;

/**
 * The Axis service locator of CommonWs: it gives a CommonWsSoapStub bound to an endpoint, by
 * default the one configured under daesang.soap.address.dev.
 */
public class CommonWsLocator extends org.apache.axis.client.Service implements CommonWs {

	private static final long serialVersionUID = 1L;

	@Override
	public String getCommonWsSoapAddress() {
		return MinkConfig.getConfig().get("daesang.soap.address.dev");
	}

	@Override
	public CommonWsSoap getCommonWsSoap() throws ServiceException {
		try {
			return getCommonWsSoap(new URL(getCommonWsSoapAddress()), "CommonWsSoap");
		} catch (MalformedURLException e) {
			throw new ServiceException(e);
		}
	}

	@Override
	public CommonWsSoap getCommonWsSoap(URL portAddress, String serviceName) throws ServiceException {
		CommonWsSoapStub stub = new CommonWsSoapStub(portAddress, this);
		stub.setPortName(serviceName);
		return stub;
	}
}
