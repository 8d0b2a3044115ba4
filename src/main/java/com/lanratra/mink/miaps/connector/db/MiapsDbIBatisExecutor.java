package com.lanratra.mink.miaps.connector.db;

import com.lanratra.mink.commons.exection.MinkException;
import com.lanratra.mink.commons.util.ApplicationContextUtil;
import com.lanratra.mink.commons.util.MiapsResultConverter;
import com.lanratra.mink.core.protocol.Attachment;
import com.lanratra.mink.miaps.connector.vo.MiapsConnectorParam;
import com.lanratra.mink.miaps.connector.vo.MiapsConnectorResult;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>설  명 : iBatis 쿼리를 실행하는 MIAPS Connector Executor 클래스
 * <pre>
 *  설정된 서비스 Bean의 메소드를 호출하여 iBatis 방식의 SQL을 실행한다.
 *
 * ○ 쿼리 실행 결과가 리스트일 경우
 *  리스트 전체를 하나의 결과 문자열로 변환하여 반환한다.
 *
 * ○ 쿼리 실행 결과가 리스트의 리스트일 경우
 *  각 하위 리스트를 별도의 결과로 변환하여 반환한다.
 *  두 번째 결과부터는 connectorId-1, connectorId-2 ... 이름으로 저장된다.
 *
 * ○ 쿼리 실행 결과가 Map 클래스의 인스턴스일 경우
 *  Map을 결과 문자열로 변환하여 반환한다.
 *
 * ○ 쿼리 실행 결과가 문자열(String) 이거나 그 외의 다른 객체일 경우
 *  문자열은 그대로, 그 외의 객체는 .toString() 값이 반환된다.
 *
 * </pre>
 *
 */
public class MiapsDbIBatisExecutor extends MiapsDbExecutor {

	private Logger log = LoggerFactory.getLogger(MiapsDbIBatisExecutor.class);
	
	/**
	 * Connector 환경설정(MiapsConnectorConf)에서 쿼리를 실행하는 서비스의 Bean 이름을 설정하는 KEY 이름 
	 * dbconnector.ibatis.serviceBeanId
	 * 
	 */
	protected static final String KEY_SERVICE_BEAN_ID = "dbconnector.ibatis.serviceBeanId";
	
	/**
	 * Connector 환경설정(MiapsConnectorConf)에서 실행 클래스를 정의하는 KEY 이름
	 * dbconnector.ibatis.serviceClassName
	 * <p>쿼리를 실행하는 서비스 Bean의 클래스 이름
	 * 
	 */
	protected static final String KEY_SERVICE_CLASS_TYPE = "dbconnector.ibatis.serviceClassName";
	
	/**
	 * Connector 환경설정(MiapsConnectorConf)에서 서비스 메소드 이름을 정의하는 KEY 이름
	 * dbconnector.ibatis.serviceMethodName
	 * <p>쿼리를 수행하는 iBatis 서비스 클래스의 메소드 이름을 설정한다.
	 * 
	 */
	protected static final String KEY_SERVICE_METHOD_NAME = "dbconnector.ibatis.serviceMethodName";
	
	@Override
	protected List<MiapsConnectorParam> getAnonymousParameters(Map<?, ?> params) {
		// This executor defines no anonymous parameters.
		return null;
	}

	@Override
	protected void handleRequest(MiapsConnectorResult results, String connectorId, Map<String, Object> params,
			Attachment[] attachs, Object connection) throws MinkException {
		
		String result = null;
		
		try {
			// 1. 실행 대상 Service의 객체를 구한다.
			String serviceBeanId = getConnectorConfigure(KEY_SERVICE_BEAN_ID, params);
			// The class name and the bean id together select the bean; a missing class name fails
			// in Class.forName.
			String serviceClassType = getConnectorConfigure(KEY_SERVICE_CLASS_TYPE, params);
			String serviceMethodName = getConnectorConfigure(KEY_SERVICE_METHOD_NAME, params);
			
			Class<?> clazz = Class.forName(serviceClassType);
			Object serviceClass = ApplicationContextUtil.getBean(serviceBeanId, clazz);
			
			// 2. 호출할 메소드를 구한다.
			Method method = loadMethod(serviceClass, serviceMethodName);
			
			// 3. 메소드를 호출한다.
			Object res = executeMethod(serviceClass, method, params);

			// A null result, which includes every void method, adds no result entry.
			if (res == null) {
				return;
			} else if (res instanceof List) {
				// Only the first element is checked: if it is a List, every element must be one,
				// and each becomes its own result. Example: three inner lists give connectorId,
				// connectorId-1 and connectorId-2. An empty list is converted as a single result.
				if (!((List<?>) res).isEmpty() && ((List<?>) res).get(0) instanceof List) {
					int size = ((List<?>) res).size();

					for (int i=0; i<size; i++) {
						result = (String) MiapsResultConverter.convertStrFromList((List) ((List<?>) res).get(i));
						results.addResult(connectorId + (i == 0 ? "" : "-" + i), result);
					}
					return;
				} else {
					result = (String) MiapsResultConverter.convertStrFromList((List) res);
					results.addResult(connectorId, result);
				}
			} else {
				if (res instanceof String) {
					result = (String) res;
				} else if (res instanceof Map) {
					result = (String) MiapsResultConverter.convertStrFromMap((Map) res);
				} else {
					result = res.toString();
				}
				results.addResult(connectorId, result);
			}
		} catch (Exception e) {
			String msg = new StringBuilder("Can not execute iBatis config. connectorId=")
					.append(connectorId).toString();
			log.error(msg, e);
			// Errors, including exceptions thrown inside the service method, are recorded in
			// results rather than thrown.
			processException(results, e);
		}
	}
	
	/**
	 * 쿼리 함수를 Loading한다.
	 * @param serviceClass 서비스 클래스 객체
	 * @param methodName 실행할 메소드의 이름
	 * @return Method
	 * @throws Exception 메소드 로딩 실패시 예외 전송
	 */
	private Method loadMethod(Object serviceClass, String methodName) throws Exception {
		// The method must be public and declare exactly one parameter of type Map; a parameter
		// typed HashMap or Object is not found.
		return serviceClass.getClass().getMethod(methodName, Map.class);
	}
	
	/**
	 * 쿼리 함수를 실행한다.
	 * @param serviceClass 쿼리 함수를 수행할 메소드가 있는 서비스 클래스의 인스턴스
	 * @param method 쿼리 함수를 수행할 메소드
	 * @param params 예약어 처리된 매개변수
	 * @return Object 쿼리의 수행 결과
	 * @throws Exception 메소드 호출 실패시 예외 전송
	 */
	private Object executeMethod(Object serviceClass, Method method, Map<String, Object> params) throws Exception {
		// 1. 매개변수에서 예약어를 제거한다.
		stripParams(params);
		
		// 2. 메소드를 호출한다.
		Object result = null;
		result = method.invoke(serviceClass, params);
		
		// A void method's result is always reported as null.
		if (void.class.equals(method.getReturnType())) {
			return null;
		}
		return result;
	}
}
