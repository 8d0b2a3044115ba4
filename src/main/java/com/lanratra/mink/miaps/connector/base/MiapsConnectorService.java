package com.lanratra.mink.miaps.connector.base;

import com.lanratra.mink.commons.exection.MinkException;
import com.lanratra.mink.miaps.connector.vo.MiapsConnectorConf;
import com.lanratra.mink.miaps.connector.vo.MiapsConnectorEnv;
import com.lanratra.mink.miaps.connector.vo.MiapsConnectorItem;
import com.lanratra.mink.miaps.connector.vo.MiapsConnectorItemExt;
import com.lanratra.mink.miaps.connector.vo.MiapsConnectorParam;
import com.lanratra.mink.miaps.connector.vo.MiapsConnectorTemplate;

import egovframework.rte.fdl.cmmn.EgovAbstractServiceImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * <p>설  명 : Connector 실행 시 필요한 정보를 DB에서 조회하여 반환하는 클래스
 * <pre>
 *  MIAPS 구성항목(Item) 마다 Connector 관련 정보를 DB에 저장한다.
 *  Connector 관련 정보는 Connector 환경설정(MiapsConnectorEnv) 객체에 담아 전달한다.
 *
 *  [조회하는 환경설정 정보]
 *  1. Connector에 설정된 Item 자체 정보(MiapsConnectorItem)
 *  2. Connector에 설정된 Item의 환경설정(MiapsConnectorConf)
 *  3. Connector에 설정된 Item의 Parameter 목록(MiapsConnectorParam)
 *  4. Connector에 설정된 ItemExt 정보(MiapsConnectorItemExt)
 *  5. Connector에 설정된 Item 상위 레벨의 환경설정 정보(MiapsConnectorConf)
 *  6. Connector Template정보(MiapsConnectorTemplate)
 *  7. Connector Template의 설정 정보(MiapsConnectorConf). 상위 템플릿 정보도 포함된다.
 *
 * #### Item에 설정된 Template이 없을 경우 ####
 * Item에 설정된 Template이 없을 경우 Item의 부모를 따라가면서
 * Item에 Template이 설정된 경우 Template을 사용한다.
 *
 * #### Item에 환경정보가 누락된 경우 ####
 * Item의 환경관련 코드 실행시 필요한 정보가 없는 경우 처리 방식
 * a. 부모 Item에서 로딩을 시도하여 환경관련된 문자열이 취득될 경우 해당 문자열을 사용한다.
 * b. 설정된 Template에서 로딩을 시도하여 해당 문자열이 취득될 경우 해당 문자열을 사용한다.
 * c. Template이 가진 상위 Template를 따라 올라가면서 해당 문자열을 찾는다.
 *
 *
 * </pre>
 *
 */
@Service("server.miapsConnectorService")
public class MiapsConnectorService extends EgovAbstractServiceImpl {
	
	private Logger log = LoggerFactory.getLogger(MiapsConnectorService.class);
	
	@Resource(name = "server.miapsConnectorDao")
	private MiapsConnectorDao dao = null;

	/**
	 * Looks the item up by its id only; the item number is then taken from the loaded row.
	 */
	public MiapsConnectorEnv getConnectorEnvironment(String itemId) throws MinkException {
		return getConnectorEnvironment(itemId, null);
	}
	
	public MiapsConnectorEnv getConnectorEnvironment(Long itemNo) throws MinkException {
		return getConnectorEnvironment(null, itemNo);
	}
	
	/**
	 * Any failure, including an item that does not exist, is logged and rethrown as MinkException
	 * with code -601 naming both keys.
	 */
	protected MiapsConnectorEnv getConnectorEnvironment(String itemId, Long itemNo) throws MinkException {
	
		MiapsConnectorEnv env = new MiapsConnectorEnv();
		
		try {
			HashMap<String, Object> params = new HashMap<String, Object>();
			
			// A blank id is left out of the query keys; with both keys missing the item query gets
			// an empty map.
			if (StringUtils.isNotBlank(itemId)) {
				params.put("itemId", itemId);
			}
			if (itemNo != null) {
				params.put("itemNo", itemNo);
			}
			
			// 구성항목을 구한다.
			MiapsConnectorItem item = dao.selectMiapsConnectorItem(params);
			// A null item is not checked here; its first use below throws and ends in the -601
			// exception.
			env.setItem(item);
			
			// 구성항목의 환경설정 정보를 구한다.
			if (itemNo == null) {
				// The conf, parameter and ext queries are keyed by item number, so a lookup by id
				// must fill it in from the loaded item.
				params.put("itemNo", item.getItemNo());
			}
			List<MiapsConnectorConf> itemConf = dao.selectMiapsConnectorItemConf(params);
			if (itemConf == null) {
				// An empty list instead of null lets the parent and template merges append
				// entries.
				itemConf = new ArrayList<MiapsConnectorConf>();
			}
			// Ancestor settings merge in before template settings, so a value from the nearest
			// ancestor wins over any template value.
			findParentItemConf(itemConf, item.getUpItemNo());
			env.setItemConf(itemConf);
			
			// Connector Parameter 목록을 구한다.
			List<MiapsConnectorParam> itemParam = dao.selectMiapsConnectorItemParam(params);
			env.setItemParam(itemParam);
			
			List<MiapsConnectorItemExt> itemExt = dao.selectMiapsConnectorItemExt(params);
			env.setItemExt(itemExt);
			
			Long itemTmplNo = item.getTmplNo();
			// A null or non-positive template number means none is set; the inherited number,
			// possibly still null, is written back onto the item.
			if (itemTmplNo == null || itemTmplNo <= 0) {
				itemTmplNo = findParentItemTemplate(item.getUpItemNo());
				item.setTmplNo(itemTmplNo);
			}
			
			// Connector 템플릿을 구한다.
			params.clear();
			// Clearing drops the item keys so the template query sees only tmplNo.
			params.put("tmplNo", itemTmplNo);
			MiapsConnectorTemplate tmpl = dao.selectMiapsConnectorTemplate(params);
			env.setTmpl(tmpl);
			
			verifyItemConf(itemConf, tmpl);
			
		} catch (Exception e) {
			String msg = new StringBuilder("Can not load connector execution environment. itemId=").append(itemId)
					.append(", itemNo=").append(itemNo).toString();
			log.error(msg, e);
			throw new MinkException(-601, msg, e);
		}
		
		return env;
	}
	
	/**
	 * Walks up the parents until one has a positive template number. It stops on a null or 0
	 * parent number or a missing row; the parent chain must not loop.
	 */
	private Long findParentItemTemplate(Long parentItemNo) throws Exception {
		if (parentItemNo == null || parentItemNo == 0) {
			return null;
		}
		
		HashMap<String, Object> params = new HashMap<String, Object>();
		
		params.put("itemNo", parentItemNo);
		MiapsConnectorItem parentItem = dao.selectMiapsConnectorItem(params);
		
		if (parentItem == null) {
			return null;
		}
		
		Long tmplNo = parentItem.getTmplNo();
		if (tmplNo == null || tmplNo <= 0) {
			// 자신도 템플릿이 설정되어 있지 않을 경우 상위 항목에서 템플릿을 구한다.
			return findParentItemTemplate(parentItem.getUpItemNo());
		}
		
		return tmplNo;
	}
	
	/**
	 * Merges every ancestor's settings into itemConf, nearest first. Only a null parent number
	 * ends the walk; 0 is queried like any other number.
	 */
	private void findParentItemConf(List<MiapsConnectorConf> itemConf, Long upItemNo) throws Exception {
		if (upItemNo == null) {
			return;
		}
		
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("itemNo", upItemNo);
		
		List<MiapsConnectorConf> upItemConf = dao.selectMiapsConnectorItemConf(params);
		
		if (upItemConf != null) {
			for (MiapsConnectorConf conf : upItemConf) {
				adjustItemConf(itemConf, conf);
			}
		}
		
		MiapsConnectorItem item = dao.selectMiapsConnectorItem(params);
		if (item != null) {
			findParentItemConf(itemConf, item.getUpItemNo());
		}
	}
	
	/**
	 * Names match ignoring case. A blank item value takes a non-blank parent value, and a name the
	 * item lacks is appended. Example: item a="" and parent A=x gives a=x; parent b=y adds b=y.
	 */
	private void adjustItemConf(List<MiapsConnectorConf> itemConf, MiapsConnectorConf conf) {
		boolean found = false;
		for (MiapsConnectorConf ic : itemConf) {
			if (ic.getConfName().equalsIgnoreCase(conf.getConfName())) {
				if (StringUtils.isBlank(ic.getConfValue()) && StringUtils.isNotBlank(conf.getConfValue())) {
					ic.setConfValue(conf.getConfValue());
				}
				found = true;
				break;
			}
		}
		if (!found) {
			itemConf.add(conf);
		}
	}
	
	/**
	 * Fills blank values from the template, appends template settings the list lacks, then repeats
	 * for the upper template, so nearer templates win.
	 */
	private void verifyItemConf(List<MiapsConnectorConf> itemConf, MiapsConnectorTemplate tmpl) throws Exception {
		if (itemConf == null || tmpl == null || tmpl.getTmplNo() <= 0) {
			return;
		}
		
		HashMap<String, Object> params = new HashMap<String, Object>();
		
		params.put("tmplNo", tmpl.getTmplNo());
		List<MiapsConnectorConf> tmplConf = dao.selectMiapsConnectorTmplConf(params);
		
		MiapsConnectorConf tc = null;
		
		for (MiapsConnectorConf ic : itemConf) {
			// Matched entries are taken out so that only names absent from itemConf remain to be
			// appended.
			tc = removeTmplConfFrom(tmplConf, ic.getConfName());
			
			if (StringUtils.isBlank(ic.getConfValue()) && tc != null && StringUtils.isNotBlank(tc.getConfValue())) {
				ic.setConfValue(tc.getConfValue());
			}
		}
		
		if (tmplConf.size() > 0) {
			for (MiapsConnectorConf c : tmplConf) {
				itemConf.add(c);
			}
		}
		
		Long upTmplNo = tmpl.getUpTmplNo();
		if (upTmplNo != null && upTmplNo > 0) {
			params.put("tmplNo", upTmplNo);
			MiapsConnectorTemplate upTmpl = dao.selectMiapsConnectorTemplate(params);
			
			verifyItemConf(itemConf, upTmpl);
		} else {
			return;
		}
		
	}
	
	/**
	 * The match is exact and case-sensitive, unlike the parent merge. Only the first match is
	 * removed; breaking right after remove keeps the loop from failing on the changed list.
	 */
	private MiapsConnectorConf removeTmplConfFrom(List<MiapsConnectorConf> tmplConf, String confNm) {
		MiapsConnectorConf found = null;
		for (MiapsConnectorConf tc : tmplConf) {
			if (confNm.equals(tc.getConfName())) {
				tmplConf.remove(tc);
				found = tc;
				break;
			}
		}
		
		return found;
	}
}
