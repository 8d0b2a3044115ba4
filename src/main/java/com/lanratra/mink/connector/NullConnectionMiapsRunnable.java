/*
 * Finds and calls a service method by reflection for a runnable that works without a database
 * connection. Lookup prefers a public method taking one Map and falls back to one taking a Map and
 * an Object. Invocation likewise tries the one-argument call first and then passes the connection
 * as the second argument. Failures pass on any MinkException they carry; anything else becomes
 * MinkException code -506 for lookup or -507 for execution.
 */
package com.lanratra.mink.connector;

import com.lanratra.mink.commons.exection.MinkException;
import com.lanratra.mink.core.protocol.Attachment;
import com.lanratra.mink.miaps.MiapsServiceRunnable;

import java.lang.reflect.Method;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * MINK MIAPS 서비스 Runnable
 *
 */
public class NullConnectionMiapsRunnable extends MiapsServiceRunnable
{
	private Logger log = LoggerFactory.getLogger(NullConnectionMiapsRunnable.class);

	public NullConnectionMiapsRunnable(DataConvertor converter) {
		super(converter);
	}


	@Override
	protected Method loadMethod(Object objClass, String methodName) throws MinkException {
		// The attachments argument is passed as null, and the three-argument overload does not
		// read it.
		return loadMethod(objClass, methodName, null);
	}

	@Override
	protected Method loadMethod(Object objClass, String methodName, Attachment[] attachs)
		throws MinkException
	{
		// service(Map) 형태를 먼저 찾고, 없으면 service(Map, Object) 형태를 찾는다.
		Method method = null;
		try {
			method = objClass.getClass().getMethod(methodName, new Class[]{Map.class});
		}
		catch(Exception e) {
			try {
				// Reached only when no public one-argument Map method of that name exists;
				// getMethod also finds inherited public methods.
				method = objClass.getClass().getMethod(methodName, new Class[]{Map.class, Object.class});
			}
			catch(Exception e2) {
				log.error(e.getMessage(), e);
				if (e instanceof MinkException) {
					throw (MinkException) e2;
				}

				Throwable cause = e2.getCause();
				if (cause instanceof MinkException) {
					throw (MinkException) cause;
				}

				String msg = "Can't load method for " + methodName;
				log.error(msg, e2);
				throw new MinkException(-506, msg, e2);
			}
		}

		return method;
	}

	@Override
	protected Object executeMethod(Object objClass, Method method, Map<String, String> param,
			Object connection) throws MinkException
	{
		return executeMethod(objClass, method, param, connection, null);
	}

	@Override
	protected Object executeMethod(Object objClass, Method method, Map<String, String> param,
			Object connection, Attachment[] attachs) throws MinkException
	{
		Object result = null;
		try {
			// A wrong argument count makes invoke throw IllegalArgumentException before the body
			// runs, so a two-parameter method fails here harmlessly and is then called once with
			// the connection.
			result = method.invoke(objClass, new Object[]{param});
		}
		catch(Exception e) {
			try {
				result = method.invoke(objClass, new Object[]{param, connection});
			}
			catch(Exception e2) {
				log.error(e.getMessage(), e);
				// the error of the call whose argument count fits the method
				Exception failed = method.getParameterTypes().length == 1 ? e : e2;
				if (failed instanceof MinkException) {
					throw (MinkException) failed;
				}

				// Exceptions thrown by the service itself arrive wrapped in
				// InvocationTargetException, so its cause is checked for a MinkException to pass
				// on unchanged.
				Throwable cause = failed.getCause();
				if (cause instanceof MinkException) {
					throw (MinkException) cause;
				}

				String msg = "Can't execute method for " + method.getName();
				log.error(msg, failed);
				throw new MinkException(-507, msg, failed);
			}
		}

		return result;
	}
}
