/*
 * Spring MVC endpoints for administering mail server records and email accounts, each delegating
 * to MailService or EmailAccountService. The list endpoint builds one parameter map from the
 * request, adds the total count, passes the map through PageUtil and then to the list query, and
 * returns an HTML view. The other endpoints return the "jsonReport" view. Write endpoints turn the
 * service result into a message via MinkUtil.getResultMsg, with "C", "U" or "D" marking create,
 * update or delete.
 */
package com.lanratra.mink.asvc.controller;

import com.lanratra.mink.asvc.dto.EmailAccount;
import com.lanratra.mink.asvc.dto.Mailserver;
import com.lanratra.mink.asvc.service.EmailAccountService;
import com.lanratra.mink.asvc.service.MailService;
import com.lanratra.mink.asvc.util.PageUtil;
import com.lanratra.mink.commons.util.MinkUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.codehaus.jackson.map.ObjectMapper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.multiaction.MultiActionController;

@Controller
public class MailController extends MultiActionController {

  /**
   * Uses getClass() rather than a literal class, so a subclass logs under its own name.
   */
  private Logger logger = LoggerFactory.getLogger(this.getClass());

  /**
   * The service beans are injected by bean name; the public setters also allow wiring them by
   * hand.
   */
  @Resource(name = "admincenter.mailService")
  private MailService mailService;

  @Resource(name = "admincenter.emailAccountService")
  private EmailAccountService emailAccountService;

  /**
   * Used only by mailserverListView, to turn one detail record into a JSON string inside the
   * model.
   */
  @Resource(name = "admincenter.objectMapper")
  private ObjectMapper objectMapper;

  public MailService getMailService() {
    return mailService;
  }

  public void setMailService(MailService mailService) {
    this.mailService = mailService;
  }

  public EmailAccountService getEmailAccountService() {
    return emailAccountService;
  }

  public void setEmailAccountService(EmailAccountService emailAccountService) {
    this.emailAccountService = emailAccountService;
  }

  public ObjectMapper getObjectMapper() {
    return objectMapper;
  }

  public void setObjectMapper(ObjectMapper objectMapper) {
    this.objectMapper = objectMapper;
  }

  @RequestMapping("/asvc/mail/mailserverListView.miaps")
  public ModelAndView mailserverListView(HttpServletRequest request, HttpServletResponse response
         , Mailserver mailserver)
      throws Exception {

    logger.debug("\n### {}.mailserverListView() Start ###", this.getClass().getName());

    ModelAndView mv = new ModelAndView("asvc/mail/mailserverListView");

    // 검색조건 세팅
    Map<String, Object> params = new HashMap<String, Object>();
    // Parameters missing from the request are stored as null; no defaults are applied here.
    String pageNum   = request.getParameter("pageNum");
    String searchKey = request.getParameter("searchKey");
    String searchValue = request.getParameter("searchValue");
    params.put("pageNum", pageNum);
    params.put("searchKey", searchKey);
    params.put("searchValue", searchValue);

    // 이메일서버 카운트 가져오기.
    int count = mailService.getSelectAdmincenterMailserverCount(params);
    // The count is put into params before the paging call, so the map already holds it when
    // PageUtil.setPageParams and the list query read it.
    params.put("count", count);
    logger.debug("   count : {} ", count);

    // 페이지 설정
    PageUtil.setPageParams(params);

    // 이메일서버 리스트 가져오기
    List<Mailserver> mailserverList = mailService.searchSelectListAdmincenterMailserver(params);
    logger.debug("   mailserverList size : {} ", mailserverList.size());

    // 이메일서버 ID가 있으면 상세정보를 JSON으로 넘기기
    if (mailserver != null && StringUtils.isNotBlank(mailserver.getMailserverId())) {
      logger.debug("   mailserverId : {} ", mailserver.getMailserverId());

      Mailserver mailserverDtl = mailService.getSelectAdmincenterMailserver(mailserver);

      if(mailserverDtl != null) {
        // The record is sent as a pre-serialized JSON string, unlike mailserverDetail, which adds
        // the object itself. If the lookup finds nothing, no "mailserver" key is added at all.
        mv.addObject("mailserver", objectMapper.writeValueAsString(mailserverDtl));
      }

      logger.debug("   mailserverDtl : {} ", mailserverDtl);
    }

    // The whole params map is returned as "search", so the view sees the search fields, the count
    // and whatever the paging step added.
    mv.addObject("search", params);
    mv.addObject("mailserverList", mailserverList);

    logger.debug("### {}.mailserverListView() End ###", this.getClass().getName());

    return mv;
  }

  @RequestMapping("/asvc/mail/mailserverDetail.miaps")
  public ModelAndView mailserverDetail(HttpServletRequest request, HttpServletResponse response
      ,Mailserver mailserver)  throws Exception {

    logger.debug("\n### {}.mailserverDetail() Start ###", this.getClass().getName());
    logger.debug("   MailserverId : {}", mailserver.getMailserverId());

    // The lookup uses the bound Mailserver as its key. A null result is still put into the model.
    Mailserver mailserverDtl = mailService.getSelectAdmincenterMailserver(mailserver);

    logger.debug("   Mailserver : {}", mailserverDtl);

    ModelAndView mv = new ModelAndView("jsonReport");
    mv.addObject("mailserver", mailserverDtl);

    logger.debug("### {}.mailserverDetail() End ###", this.getClass().getName());

    return mv;
  }

  @RequestMapping("/asvc/mail/mailserverInsert.miaps")
  public ModelAndView mailserverInsert(HttpServletRequest request, HttpServletResponse response
                                      ,Mailserver mailserver)  throws Exception {

    logger.debug("\n### {}.mailserverInsert() Start ###", this.getClass().getName());

    ModelAndView mv = new ModelAndView("jsonReport");

    // The service result is cast to Mailserver; success is judged only by it being non-null. For
    // example, a null result gives getResultMsg(0, "C") and anything else gives getResultMsg(1,
    // "C").
    Mailserver resultMailserver = (Mailserver) mailService.insertAdmincenterMailserver(mailserver);

    logger.debug("   result : {}", resultMailserver);

    mv.addObject("msg", MinkUtil.getResultMsg((resultMailserver == null ? 0 : 1), "C") );
    mv.addObject("mailserver", resultMailserver);

    return mv;
  }

  @RequestMapping("/asvc/mail/mailserverUpdate.miaps")
  public ModelAndView mailserverUpdate(HttpServletRequest request, HttpServletResponse response
                                      ,Mailserver mailserver)  throws Exception {

    logger.debug("\n### {}.mailserverUpdate() Start ###", this.getClass().getName());

    ModelAndView mv = new ModelAndView("jsonReport");

    logger.debug("   mailserver : {}", mailserver);

    int result = mailService.updateAdmincenterMailserver(mailserver);

    logger.debug("   result : {}", result);

    // The service's int is passed on unchanged. The response echoes the submitted mailserver, not
    // a record read back after the update.
    mv.addObject("msg", MinkUtil.getResultMsg(result, "U") );
    mv.addObject("mailserver", mailserver);

    return mv;

  }

  @RequestMapping("/asvc/mail/mailserverDelete.miaps")
  public ModelAndView mailserverDelete(HttpServletRequest request, HttpServletResponse response)
      throws Exception {

    logger.debug("\n### {}.mailserverDelete() Start ###", this.getClass().getName());

    ModelAndView mv = new ModelAndView("jsonReport");

    // The parameter may repeat, so several servers can be deleted in one request. Per the Servlet
    // API, the array is null when the parameter is absent.
    String[] mailserverIds = request.getParameterValues("mailserverIds");
    int result = mailService.deleteAdmincenterMailserver(mailserverIds);

    // No record is returned, only the message built from the service's result count.
    mv.addObject("msg", MinkUtil.getResultMsg(result, "D"));

    return mv;

  }

  /**
   * mailserver Id 중복체크 메서드
   *
   * @param request
   * @param response
   * @return ModelAndView
   * @throws Exception
   */
  @RequestMapping("/asvc/mail/mailserverIdValidate.miaps")
  public ModelAndView mailserverIdValidate(HttpServletRequest request, HttpServletResponse response)
      throws Exception {

    logger.debug("\n### {}.mailserverIdValidate() Start ###", this.getClass().getName());

    String mailserverId = request.getParameter("mailserverId");

    logger.debug("   MailserverId : {}", mailserverId);

    // The raw count goes back to the client as "cnt"; no duplicate threshold is applied here, so
    // the caller decides what a given count means.
    int cnt = mailService.getSelectAdmincenterDuplicatedMailserverIdCnt(mailserverId);

    logger.debug("   cnt : {}", cnt);

    ModelAndView mv = new ModelAndView("jsonReport");
    mv.addObject("cnt", cnt);

    logger.debug("### {}.mailserverIdValidate() End ###", this.getClass().getName());

    return mv;
  }

  // mail account Method #########################################

  @RequestMapping("/asvc/mail/mailAccountInsert.miaps")
  public ModelAndView mailAccountInsert(HttpServletRequest request, HttpServletResponse response
                                       ,EmailAccount emailAccount) throws Exception {

    logger.debug("\n### {}.mailAccountInsert() Start ###", this.getClass().getName());

    ModelAndView mv = new ModelAndView("jsonReport");

    // Same pattern as mailserverInsert: the cast result's null-ness alone picks 0 or 1 for the "C"
    // message.
    EmailAccount resultEmailAccount = (EmailAccount) emailAccountService.insertAdmincenterEmailAccount(emailAccount);

    logger.debug("   result : {}", resultEmailAccount);

    mv.addObject("msg", MinkUtil.getResultMsg((resultEmailAccount == null ? 0 : 1), "C") );
    mv.addObject("emailAccount", resultEmailAccount);

    return mv;
  }

  @RequestMapping("/asvc/mail/mailAccountUpdate.miaps")
  public ModelAndView mailAccountUpdate(HttpServletRequest request, HttpServletResponse response
                                       ,EmailAccount emailAccount) throws Exception {

    logger.debug("\n### {}.mailAccountUpdate() Start ###", this.getClass().getName());

    ModelAndView mv = new ModelAndView("jsonReport");

    int result = emailAccountService.updateAdmincenterEmailAccount(emailAccount);

    logger.debug("   result : {}", result);

    // Unlike mailserverUpdate, the account itself is not echoed back; only the message is
    // returned.
    mv.addObject("msg", MinkUtil.getResultMsg(result, "U") );

    return mv;
  }

  @RequestMapping("/asvc/mail/mailAccountDelete.miaps")
  public ModelAndView mailAccountDelete(HttpServletRequest request, HttpServletResponse response
                                       ,EmailAccount emailAccount) throws Exception {

    logger.debug("\n### {}.mailAccountDelete() Start ###", this.getClass().getName());

    ModelAndView mv = new ModelAndView("jsonReport");

    // The bound EmailAccount is passed whole, so the service decides which of its fields identify
    // the rows to delete, unlike mailserverDelete, which takes an array of ids.
    int result = emailAccountService.deleteAdmincenterEmailAccount(emailAccount);

    logger.debug("   result : {}", result);

    mv.addObject("msg", MinkUtil.getResultMsg(result, "D") );

    return mv;
  }

}
