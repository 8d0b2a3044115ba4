/*
 * Spring interceptor that authorizes each request for the logged-in user before the handler runs.
 * preHandle first decides whether the servlet path belongs to a menu, using a menu URL list that
 * is loaded once and kept on the instance. It then asks MenuAdminService either for the user's
 * permitted menus or for a function-permission entry, passing parameters built from the session's
 * loginUser. An empty answer stops the request with a redirect or a forward. afterCompletion and
 * postHandle do nothing.
 */
package com.lanratra.mink.commons.login;

import com.lanratra.mink.asvc.dto.Menu;
import com.lanratra.mink.asvc.dto.MenuUrl;
import com.lanratra.mink.asvc.dto.User;
import com.lanratra.mink.asvc.service.MenuAdminService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.servlet.HandlerInterceptor;
import org.springframework.web.servlet.ModelAndView;

public class MenuAuthInterceptor implements HandlerInterceptor {
	
	@Resource(name = "admincenter.menuAdminService")
	private MenuAdminService menuAdminService;

	private Logger log = LoggerFactory.getLogger(MenuAuthInterceptor.class);
	
	public void afterCompletion(HttpServletRequest request, HttpServletResponse response, Object handler, Exception e)
			throws Exception {

	}

	/** 요청 URL이 메뉴 URL이면 로그인 사용자에게 부여된 메뉴인지 체크하고,
	 * 메뉴 URL이 아니면 기능 권한 테이블에 정의된 URL인지 체크한다.
	 * 권한이 없으면 메뉴 URL은 로그인 화면으로 redirect, 그 외는 not allowed 화면으로 forward 한다.
	 */
	public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler) throws Exception {
		// The context path is prepended because sendRedirect sends a path the browser follows.
		String fullUrl = request.getContextPath() + "/asvc/common/commonLoginView.miaps?";

		/* 권한 처리를 할 menu Url 조회하기. 입력 파라미터가 있다면 제거해서 가져옴. */
		List<MenuUrl> menuUrlList = getMenuUrlList();
		boolean isMenuUrl = false;
		if( menuUrlList != null && menuUrlList.size() > 0 ){
			String servletPath = request.getServletPath();
			for( int i = 0; i < menuUrlList.size(); i++ ) {
				MenuUrl menuUrl = menuUrlList.get(i);
				// The '?' is escaped because split takes a regex. Matching is by substring:
				// "/asvc/menu/list.miaps?x=1" becomes "/asvc/menu/list.miaps", which contains a
				// servlet path of "/asvc/menu/list.miaps".
				String menuUrlStr = menuUrl.getMenuUrl().split("\\?")[0];
				if( menuUrlStr.contains(servletPath) ) {
					isMenuUrl = true;
					break;
				}
			}
		}
		
		List<Menu> menuList = null;
		Map<String, Object> params = null;
		if(isMenuUrl) { // 메뉴 url일 경우
			params = makeParamObject(request);
			menuList = menuAdminService.selectListAdmincenterMenuAdminLoginUserMenu2(params);
			if( menuList.size() <= 0) {
				if(log.isWarnEnabled()){
					log.warn("AdminCenter menu can not be permitted for {}, url={}", params.get("userId").toString(), params.get("menuUrl").toString());
				}
				// Returning false after the response has been written keeps Spring from invoking
				// the handler.
				response.sendRedirect(fullUrl);
				return false;
			}	
		} else { // 메뉴 url 아닐 경우
			params = makeParamObject(request);
			menuList = menuAdminService.selectListAdmincenterMenuAdminFunctionCheck(params);
			if( menuList.size() <= 0) {
				log.info("AdminCenter menu URL is not defined in table. {}, url={}", params.get("userId").toString(), params.get("menuUrl").toString());
				request.getRequestDispatcher("/asvc/common/commonMethodNotAllowed.miaps?").forward(request, response);
				return false;
			}
		}
		return true;
	} //End preHandle()

	public void postHandle(HttpServletRequest request, HttpServletResponse response, Object handler, ModelAndView modelAndView)
			throws Exception {

	}

	private Map<String, Object> makeParamObject(HttpServletRequest request){
		
		// The session must hold loginUser with a non-null user group and user number; otherwise
		// this method throws.
		User loginUser = (User)request.getSession().getAttribute("loginUser");
		String userId  = loginUser.getUserId();
		long userNo = loginUser.getUserNo();
		String grpId   = loginUser.getUserGroup().getGrpId();
		String upGrpId = loginUser.getUserGroup().getUpGrpId();
		List<String> roleGrpIds = loginUser.getRoleGrpIdList();
		String url = request.getServletPath();
		
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userId", userId);
		params.put("userNo", userNo);
		params.put("grpId", grpId);
		params.put("upGrpId", upGrpId);
		// The role group ids go in as a list under roleGrpId; each service query receives all six
		// keys.
		params.put("roleGrpId", roleGrpIds);  
		params.put("menuUrl", url);
		
		return params;
	}

	/**
	 * menu_url 목록은 최초 조회 후 캐시되므로, 변경을 반영하려면 application 재기동이 필요하다.
	 */
	private List<MenuUrl> menuUrlList = null;
	private synchronized List<MenuUrl> getMenuUrlList(){
		// The list is loaded on first use, and synchronization means concurrent first requests see
		// a single load. A null result is not cached, so the next call queries again.
		if( menuUrlList == null ){
			menuUrlList = menuAdminService.selectMenuUrlList();
		}
		return menuUrlList;
	}
	
}
