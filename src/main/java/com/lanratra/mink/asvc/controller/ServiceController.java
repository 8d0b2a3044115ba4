/*
 * Renders the service list page for one request path; the handler reads nothing from the request
 * and adds no model data, so the view receives an empty model.
 */
package com.lanratra.mink.asvc.controller;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.multiaction.MultiActionController;

@Controller
public class ServiceController extends MultiActionController {

		
	private Logger logger = LoggerFactory.getLogger(this.getClass());
	
	/**
	 * Any HTTP method is accepted, because the mapping names only a path.
	 */
	@RequestMapping("/asvc/service/serviceListView.miaps")
	public ModelAndView serviceListView ( 
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		// The message is built by concatenation even when debug logging is off.
		logger.debug(" ===> "+this.getClass().getName()+" ===> serviceListView()");
		
		
		ModelAndView mv = new ModelAndView("asvc/service/serviceListView");
		
		
		return mv;
	}
}
