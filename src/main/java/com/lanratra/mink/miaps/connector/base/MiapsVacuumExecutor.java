/*
 * An executor that does nothing: initialize has no body, getAnonymousParameters returns null, and
 * handleRequest leaves the results object unchanged.
 */
package com.lanratra.mink.miaps.connector.base;

import com.lanratra.mink.commons.exection.MinkException;
import com.lanratra.mink.core.protocol.Attachment;
import com.lanratra.mink.miaps.connector.vo.MiapsConnectorParam;
import com.lanratra.mink.miaps.connector.vo.MiapsConnectorResult;

import java.util.List;
import java.util.Map;

/**
 * <p>설  명 : 요청을 받아도 아무 작업을 하지 않는 빈 Connector 실행 클래스
 * 
 */
public class MiapsVacuumExecutor extends MiapsConnectorExecutor {

	@Override
	protected void initialize() {
	    
	}
	
	@Override
	protected List<MiapsConnectorParam> getAnonymousParameters(Map<?, ?> params) {
		// Returns null, not an empty list.
		return null;
	}

	@Override
	protected void handleRequest(MiapsConnectorResult results, String connectorId, Map<String, Object> params,
			Attachment[] attachs, Object connection) throws MinkException {
		
	}

}
