/*
 * Sends one request file from a directory to a Mink server and saves the server's reply beside it.
 * Settings such as client type, URL path, encryption flag, enctype and attachments are held in
 * fields until run is called, then copied onto a new ClientEmulator. run loads the application
 * context first, takes the server domain and port from system properties, and builds both file
 * paths from the directory. Every failure is printed and ends the run early, so no exception
 * leaves run.
 */
package com.lanratra.mink.core.emul;

import com.lanratra.mink.commons.util.ApplicationContextUtil;
import com.lanratra.mink.commons.util.MinkConfig;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Launcher {
  
  private String clientType = null;
  private String urlPath = null;
  private boolean encrypt = true;
  private String enctype = "defdes";
  /**
   * This same list object is handed to the emulator, so attachments added before run are all sent
   * after the message body.
   */
  private List<String> attachments = new ArrayList<String>();
  
  /**
   * Mink-Client-Type 얻기
   * @return String Mink-Client-Type
   */
  public String getClientType() {
    return clientType;
  }

  /**
   * Mink-Client-Type 설정
   * @param clientType Mink-Client-Type
   */
  public void setClientType(String clientType) {
    this.clientType = clientType;
  }

  /**
   * UrlPath 얻기
   * @return String UrlPath
   */
  public String getUrlPath() {
    return urlPath;
  }

  /**
   * UrlPath 설정
   * @param urlPath UrlPath
   */
  public void setUrlPath(String urlPath) {
    this.urlPath = urlPath;
  }

  /**
   * 암호화 여부 확인
   * @return boolean 암호화 여부
   */
  public boolean getEncrypt() {
    return this.encrypt;
  }
  
  /**
   * 암호화 여부를 설정한다.
   * @param encrypt 암호화 여부
   */
  public void setEncrypt(boolean encrypt) {
    this.encrypt = encrypt;
  }
  
  /**
   * EncType 얻기
   * @return String EncType
   */
  public String getEnctype() {
    return enctype;
  }

  /**
   * EncType 설정
   * @param enctype EncType
   */
  public void setEnctype(String enctype) {
    this.enctype = enctype;
  }
  
  /**
   * 첨부파일 추가
   * @param attachment 첨부파일 경로
   */
  public void addAttachment(String attachment) {
    // Null and empty paths are dropped so they never reach the emulator as file names.
    if (attachment != null && attachment.length() > 0) {
      attachments.add(attachment);
    }
  }
  
  public Launcher() {
    System.out.println("===== Launcher is created.");
  }
  
  private byte[] runEmulator(String domain, String port, String reqFilePath) throws Exception {
    System.out.println("===== ClientEmulator will be run.");
    System.out.println("===== Domain: " + domain + ", port: " + port);
    System.out.println("===== Request: " + reqFilePath);
    System.out.println("===== ClientType: " + clientType);
    System.out.println("===== URLPath: " + urlPath);
    System.out.println("===== Encrypt: " + encrypt);
    ClientEmulator emul = null;
    // With no URL path set, the two-argument constructor falls back to the emulator's default
    // path.
    emul = (urlPath == null) ? new ClientEmulator(domain, port) : new ClientEmulator(domain, port, urlPath);
    if (clientType != null) {
      emul.setMinkClientType(clientType);
    }
    // Set only when non-empty; otherwise the emulator's attachment list stays null and no
    // attachment boundary header or trailer is written.
    if (attachments.size() > 0) {
      emul.setAttachments(attachments);
    }
    // Skipping a null enctype lets the emulator keep its own default.
    if (enctype != null) {
      emul.setEnctype(enctype);
    }
    return emul.executeFile(reqFilePath, encrypt);
  }
  
  private void saveResult(byte[] result, String resFilePath) throws IOException {
    System.out.println("===== Saving result to a file.");
    // FileOutputStream replaces any existing file at this path.
    BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(resFilePath));
    try {
      out.write(result);
    } finally {
      out.close();
    }
    System.out.println("===== Result is saved." + resFilePath);
  }
  
  public void run(String dir, String reqFile) {
    // Application Context 초기화
    try {
      ApplicationContextUtil.loadApplicationContext();
    } catch (Exception e) {
      e.printStackTrace();
      return;
    }
    // 설정 출력
    System.out.println(MinkConfig.getConfig().toString());

    String domain = System.getProperty("mink.server.domain");
    String port = System.getProperty("mink.server.port");
    // The regex matches one backslash, so "C:\\req" becomes "C:/req/" after the trailing slash is
    // added.
    dir = dir.replaceAll("\\\\", "/");
    if (dir.lastIndexOf("/") != (dir.length() - 1)) {
      dir += "/";
    }
    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
    String timestamp = sdf.format(new Date());
    String reqFilePath = dir + reqFile;
    // For reqFile "a.xml" this gives "a.xml-result-" plus a 14-digit timestamp plus ".xml", so
    // repeated runs write separate files.
    String resFilePath = dir + reqFile + "-result-" + timestamp + ".xml";

    byte[] result = null;
    try {
      // If the request fails, nothing is saved.
      result = runEmulator(domain, port, reqFilePath);
    } catch (Exception e) {
      e.printStackTrace();
      return;
    }

    try {
      saveResult(result, resFilePath);
    } catch (IOException e) {
      e.printStackTrace();
    }
  }
}
