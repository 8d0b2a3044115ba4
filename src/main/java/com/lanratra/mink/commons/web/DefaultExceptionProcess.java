/*
 * Spring exception resolver that logs any handler exception at error level and renders the
 * configured view, with the exception and its message in the model as exception and
 * exceptionMessage.
 */
package com.lanratra.mink.commons.web;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.servlet.HandlerExceptionResolver;
import org.springframework.web.servlet.ModelAndView;

/**
 * 전역 예외 처리  Controller
 * exception-mapping
 */
public class DefaultExceptionProcess implements HandlerExceptionResolver
{
	private Logger logger = LoggerFactory.getLogger(this.getClass());

	private String view = null;

	public DefaultExceptionProcess() { }

	/**
	 * 전역 예외 처리  Controller 에러 view 지정
	 * @param view
	 */
	public void setView(String view) {
		this.view = view;
	}

	@Override
	public ModelAndView resolveException(HttpServletRequest request, HttpServletResponse response, Object obj, Exception exception) {

		logger.debug("\n### {}.resolveException() Start ###", getClass().getName());
		logger.error("exception", exception);

		// A non-null ModelAndView tells Spring this resolver handled the exception, so later
		// resolvers are not consulted.
		ModelAndView mv = new ModelAndView(this.view);
		mv.addObject("exception", exception);
		mv.addObject("exceptionMessage", exception.getMessage());

		logger.debug("view : {}", this.view);
		logger.debug("\n### {}.resolveException() End ###", getClass().getName());

		return mv;
	}

}
