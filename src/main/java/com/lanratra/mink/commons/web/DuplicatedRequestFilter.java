/*
 * Drops repeated requests that carry the same identifier in a configured header within a
 * configured time window. init reads four parameters and, when the filter is active and not
 * session-scoped, builds one shared IdRepository; otherwise each HTTP session gets its own
 * repository under a fixed attribute name. For each request doFilter picks the repository, purges
 * expired ids and records the header value. A value already recorded ends the request without
 * calling the chain. Requests lacking the header, or arriving while the filter is inactive, pass
 * straight through.
 */
package com.lanratra.mink.commons.web;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.commons.collections4.map.PassiveExpiringMap;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;

/**
 * 같은 request가 중복으로 들어올 경우 이를 방지해 주는 필터
 */
public class DuplicatedRequestFilter implements Filter {
	
	Logger log = LoggerFactory.getLogger(DuplicatedRequestFilter.class);
	
	// Session에 IdRepository 객체를 넣을 때 이름.
	private final static String REPO_SES_ID_NM = "miaps-request-id-repository";
	
	boolean activated = false;
	String  headerKey = "";
	/**
	 * Serves both as the id lifetime in milliseconds and as the purge interval; zero or below
	 * disables the filter.
	 */
	int     intervalTime = -1;
	
	// true이면 HttpSession에 두고 false이면 필터(서버)에 둔다.
	boolean useSession = false;	
	
	/**
	 * Shared repository, created only when the filter is active and not session-scoped; it stays
	 * null otherwise.
	 */
	IdRepository idRepository = null;

	public void init(FilterConfig filterConfig) throws ServletException {

		headerKey      = filterConfig.getInitParameter("header-key");
		String strActivated    = filterConfig.getInitParameter("activated");
		String strIntervalTime = filterConfig.getInitParameter("interval-time");
		String strUseSession   = filterConfig.getInitParameter("use-session");

		// Anything other than "true" (case ignored), including a missing parameter, yields false.
		try { activated = Boolean.parseBoolean(strActivated);
		} catch(Exception e) { activated = false;  }

		// A missing or non-numeric value leaves -1, which isFilterActive treats as disabled.
		try { intervalTime = Integer.parseInt(strIntervalTime); 
		} catch(Exception e) { intervalTime = -1; }
		
		try { useSession = Boolean.parseBoolean(strUseSession); 
		} catch(Exception e) { useSession = false; }
	
		// A header name that is blank after trimming also disables the filter.
		if(headerKey != null) headerKey = headerKey.trim();
		
		if(isFilterActive() && !useSession) {
			// 필터 내에서 계속 유지되는 서버 단위 저장소
			idRepository = new IdRepository(intervalTime);
		}
		
		if(log.isInfoEnabled()) {
			StringBuilder sb = new StringBuilder();
			sb.append("[DuplicatedRequestFilter] Filter is initialized {");
			sb.append("activated: ").append(activated).append(", ");
			sb.append("headerKey: ").append(headerKey).append(", ");
			sb.append("intervalTime: ").append(intervalTime).append(", ");
			sb.append("useSession: ").append(useSession).append(", ");
			sb.append("isFilterActive: ").append(isFilterActive()).append(", ");
			sb.append("idRepository(by server): ").append(idRepository == null ? "[]" : idRepository.toContentsString());
			log.info(sb.toString());
		}
	}
	
	
	/**
	 * 필터 사용의 조건이 맞는지 (활성화 되어있는지) 체크
	 */
	private boolean isFilterActive() {
		if(!activated || intervalTime <= 0 || headerKey == null || headerKey.length() <= 0) return false;
		return true;
	}
	
	
	/**
	 * 현재 트랜잭션과 연계되는 IdRepository를 반환한다.  
	 * @param request
	 * @return
	 */
	private IdRepository getIdRepository(HttpServletRequest request) {

		IdRepository repo = null;
		if(useSession) {
			// In session mode getSession creates a session when none exists, so every filtered
			// request ends up with one.
			repo = IdRepository.getIdRepositoryFromSession(request, intervalTime);
			if(log.isDebugEnabled()) log.debug("[DuplicatedRequestFilter] IdRepository from HttpSession... repo={}", repo);			
		} else {
			repo = idRepository;
			if(log.isDebugEnabled()) log.debug("[DuplicatedRequestFilter] IdRepository from Server... repo={}", repo);			
		}
		
		// Guard for a missing repository; the one created here is returned without being stored
		// anywhere.
		if(repo == null) {
			repo = new IdRepository(intervalTime);
			if(log.isDebugEnabled()) log.debug("[DuplicatedRequestFilter] New IdRepository is created????...");			
		}

		return repo;
	}
	
	
	/**
	 * Filter conditions are
	 *   activated: true
	 *   intervalTime: greater than 0
	 *   headerKey: is not empty
	 *   no key in request header
	 *   no duplicated key of ID repository
	 */
	@Override
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
		
		// Lets log lines from this request show the requested session id. Each exit path removes
		// the key before the chain runs, so downstream logs do not carry it.
		MDC.put("sessionId", ((HttpServletRequest)request).getRequestedSessionId());

		if(log.isTraceEnabled()) log.trace("[DuplicatedRequestFilter] Filter is called...");
		
		if(!isFilterActive()) {
			if(log.isTraceEnabled()) log.trace("[DuplicatedRequestFilter] Filter is not activated. Request can be executed....");
			MDC.remove("sessionId");
			chain.doFilter(request, response);
			return;
		}
		
		IdRepository repo = getIdRepository((HttpServletRequest)request);
		// Bulk purge, at most once per interval, so ids that never come back do not pile up in the
		// map.
		repo.refresh();
		
		if(log.isTraceEnabled()) log.trace("[DuplicatedRequestFilter] idRepository={}", (repo == null ? "[]" : repo.toContentsString()));
		
		String uuid = ((HttpServletRequest)request).getHeader(headerKey);
		if(uuid != null) uuid = uuid.trim();
		
		if(log.isDebugEnabled()) log.debug("[DuplicatedRequestFilter] {} = {}", headerKey, uuid);
		
		if(uuid != null && uuid.length() > 0) {
			// The check and the recording happen in one synchronized call, so of two concurrent
			// requests with the same id on the same repository only the first proceeds. A
			// duplicate returns without this filter setting any status or body.
			if(repo.isDuplicated(uuid)) {
				if(log.isWarnEnabled()) log.warn("[DuplicatedRequestFilter] Duplicated request!!!! This request is ignored. {} = {}", headerKey, uuid);
				MDC.remove("sessionId");
				return;
			}
			if(log.isDebugEnabled()) log.debug("[DuplicatedRequestFilter] No duplicated request. Request can be executed.{} = {}", headerKey, uuid);			
			MDC.remove("sessionId");
			chain.doFilter(request, response);
			return;
		}
		
		if(log.isTraceEnabled()) log.trace("[DuplicatedRequestFilter] {} is not exists in request headers....", headerKey);

		MDC.remove("sessionId");
		chain.doFilter(request, response);
	}
	

	@Override
	public void destroy() {
		// Only the shared repository is cleared; repositories held in sessions live as long as
		// their sessions.
		if(idRepository != null) idRepository.clear();
	}


	
	/**
	 * Time-limited set of seen ids backed by PassiveExpiringMap, where each entry expires
	 * timeToLiveMillis after it was put; instance methods lock on the repository.
	 */
	protected static class IdRepository {
		
		private long                         timeToLiveMillis;
		private long                         lastClearTime;
		private PassiveExpiringMap<String, Object> repo;

		/**
		 * invalid request id will be remove in this time.
		 * @param timeToLiveMillis
		 */
		IdRepository(long timeToLiveMillis) {
			repo = new PassiveExpiringMap<String, Object>(timeToLiveMillis);
			this.timeToLiveMillis = timeToLiveMillis;			
			lastClearTime = System.currentTimeMillis();
		}
		
		synchronized void clear() {
			repo.clear();
		}
		
		synchronized void refresh() {
			long currTime = System.currentTimeMillis();
			// With timeToLiveMillis 3000 and lastClearTime 10000, calls before 13000 do nothing
			// and the first call at or after 13000 purges.
			if((lastClearTime + timeToLiveMillis) <= currTime) {
				// keySet() 호출 시 만료된 항목이 제거된다.
				repo.keySet();
				lastClearTime = currTime;
			}
		}
		/**
		 * uuid를 key로 하는 Map을 뒤져서 duplicated id가 있는지 체크한다.
		 * @param uuid
		 * @return true: duplicated, false: not duplicated 
		 */
		synchronized boolean isDuplicated(String uuid) {
			if(repo.containsKey(uuid)) return true;
			// The stored timestamp is not read back, because the map tracks expiry itself. With a
			// 3000 ms lifetime, id a put at t=0 is a duplicate at t=1000 but is accepted again at
			// t=3500.
			repo.put(uuid, System.currentTimeMillis());
			return false;
		}

		public synchronized String toContentsString() {
			return repo.toString();
		}

		/**
		 * 세션에서 IdRepository를 가져오고, 없으면 생성하여 세션에 저장한다. 
		 * @param request
		 * @param intervalTime 
		 * @return
		 */
		public static synchronized IdRepository getIdRepositoryFromSession(HttpServletRequest request, long intervalTime) {
			// The static synchronized lock keeps two concurrent first requests of one session from
			// each creating and storing a separate repository.
			HttpSession   ses  = request.getSession();
			IdRepository repo = (IdRepository)ses.getAttribute(REPO_SES_ID_NM);
			if(repo == null) {
				repo = new IdRepository(intervalTime);
				ses.setAttribute(REPO_SES_ID_NM, repo);
			}
			return repo;
		}
		
	}
	
}
