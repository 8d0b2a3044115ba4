package com.lanratra.mink.core.emul;

import com.lanratra.mink.commons.util.IOTools;
import com.lanratra.mink.commons.util.MinkConfig;
import com.lanratra.mink.core.protocol.ProtocolEncryptorHelper;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.zip.Deflater;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

/**
 * HTTP 요청을 보내기 위한 Mink Client Emulator<br>
 * 사용방법은 아래와 같다.<br>
 * 1. ClientEmulator ce = new ClientEmulator("localhost");<br>
 * 2. byte[] byteResult = ce.execute(byteMessage, true);
 */
public class ClientEmulator {
  /** 기본 Connection time out 시간<br> 1/1000 */
  private static final int connectionTimeOut = 30000;
  
  /** 기본 요청에 대한 응답 시간<br> 5분 */
  private static final int requestTimeOut = 5*60*1000;

  private static final String DEFAULT_HOST = "localhost";
  private static final String DEFAULT_PORT = "8080";
  private static final String DEFAULT_URL_PATH = "/MinkTotal/minkSvc";
  
  private String url = null;
  private String minkClientType = null; // Mink-Client-Type 헤더의 값
  private List<String> attachments = null;
  /**
   * This one value sets the request Content-Encoding and also picks the decryption for every def*
   * response, whatever the response header names.
   */
  private String enctype = "defdes"; // default enc type
  private String cookies = null;
  private String udfHeader = null;

  /** 기본 생성자 */
  public ClientEmulator() {
    this(DEFAULT_HOST, DEFAULT_PORT, DEFAULT_URL_PATH);
  }
  
  /** 
   * 생성자.<br>
   * 지정된 호스트명, 기본 포트번호, 기본 URL 경로를 이용하여<br>
   * 생성한다.
   * @param host 호스트명
   */
  public ClientEmulator(String host) {
    this(host, DEFAULT_PORT, DEFAULT_URL_PATH);
  }
  
  /**
   * 생성자.<br>
   * 지정된 호스트명, 포트번호, 기본 URL 경로를 이용하여<br>
   * 생성한다.
   * @param host 호스트명
   * @param port 포트번호
   */  
  public ClientEmulator(String host, String port) {
    this(host, port, DEFAULT_URL_PATH);
  }
 
  /**
   * 생성자.<br>
   * 지정된 호스트명, 포트번호, URL 경로를 이용하여 생성한다.
   * @param host 호스트명
   * @param port 포트번호
   * @param urlPath URL 경로명
   */  
  public ClientEmulator(String host, String port, String urlPath) {
    StringBuffer sb = new StringBuffer("http://");
    sb.append(host);
    sb.append(":");
    sb.append(port);
    sb.append(urlPath);
    this.url =  sb.toString();
  }
  
  /**
   * Mink-Client-Type 헤더를 설정한다.
   * @param type 클라이언트 타입
   */
  public void setMinkClientType(String type) {
    this.minkClientType = type;
  }
  
  /**
   * Mink-Client-Type 헤더 값을 구한다.
   * @return 클라이언트 타입 
   */
  public String getMinkClientType() {
    return this.minkClientType;
  }
  
  /**
   * 첨부파일을 설정한다.
   * @param attachs 첨부 파일명 리스트. (파일 경로 포함)
   */
  public void setAttachments(List<String> attachs) {
    this.attachments = attachs;
  }

  /**
   * 첨부파일 목록을 반환한다.
   * @return 첨부 파일명 리스트. (파일 경로 포함)
   */  
  public List<String> getAttachments() {
    return attachments;
  }
  
  /**
   * 통신시 사용할 EncType을 설정한다.
   * @param enctype EncType
   */
  public void setEnctype(String enctype) {
    this.enctype = enctype;
  }
  
  /**
   * 통신시 사용한 EncType을 반환한다.
   * @return 설정된 EncType
   */
  public String getEnctype() {
    return this.enctype;
  }
  
  /**
   * Cookie 값을 반환한다.
   * @return 설정된 Cookie 값
   */
  public String getCookies() {
    return cookies;
  }
  
  /**
   * Cookie 값을 설정한다.
   * @param cookies 설정할 Cookie 값
   */
  public void setCookies(String cookies) {
    this.cookies = cookies;
  }

  /**
   * 사용자 정의 HTTP Header 값을 반환한다.
   * @return 설정된 사용자 정의 HTTP Header
   */
  public String getUdfHeader() {
    return udfHeader;
  }
  
  /**
   * 사용자 정의 HTTP Header 값을 설정한다.<br>
   * Header는 "Header=value&name=Sample&addr=city" 형식에 맞춰야 하고,
   * 한글을 포함해야 하면 값에 해당하는 부분만 URL Encode 처리해서 넘겨야 한다.
   * @param udfHeader 설정할 사용자 정의 HTTP Header
   */
  public void setUdfHeader(String udfHeader) {
    this.udfHeader = udfHeader;
  }
  
  /**
   * Mink 서버로 메시지를 보내고 결과를 받아오는 실행 메쏘드
   * @param byteMsg Mink 메시지
   * @param encrypt 암호화 여부
   * @return 응답 메시지
   * @throws Exception 처리 과정중 발생한 예외
   */
  public byte[] execute(byte[] byteMsg, boolean encrypt) throws Exception {
    HttpURLConnection conn = null;
    BufferedOutputStream outStream = null;
    BufferedInputStream inStream = null;
    
    URL url = new URL(this.url);
    
    conn = (HttpURLConnection)url.openConnection();
    conn.setRequestMethod("POST");
    conn.setDoOutput(true);
    conn.setDoInput(true);
    conn.setUseCaches(false);
    conn.setDefaultUseCaches(false);
    
    conn.setRequestProperty("User-Agent", "Mozilla/4.0");
    conn.setRequestProperty("Content-Type", "application/vnd.syncml+xml; charset=UTF-8");

    if (cookies != null && !"".equals(cookies)) {
      conn.setRequestProperty("Cookie", cookies);
    }
    // This header tells the server that attachment parts follow the message. Its value must match
    // the boundary and end-marker strings written below.
    if (attachments != null && attachments.size() > 0) {
      conn.setRequestProperty("Mink-Attachment-Boundary", "Mink-Attachment");
    }
    
    // 암호화
    if (encrypt) {
      // encode() sets Content-Length from the compressed, encrypted size. All request properties
      // must be set before connect(), because HttpURLConnection rejects header changes once
      // connected.
      byteMsg = encode(conn, byteMsg);
    } else {
      conn.setRequestProperty("Content-Length", Integer.toString(byteMsg.length));
    }
    
    if (minkClientType != null) {
      conn.setRequestProperty("Mink-Client-Type", minkClientType);
    }
    // 사용자 정의 헤더: "name=value&name=value" 형식, 값은 URL Decode 처리
    if (udfHeader != null) {
      // An empty value followed by another pair is sent as a single space, e.g. "a=&b=1" becomes
      // "a= &b=1".
      String serializeParams = this.udfHeader.replaceAll("=&", "= &");
      String[] paramsArr = serializeParams.split("&");
      for (int idx=0; idx<paramsArr.length; idx++) {
        // The limit of 2 keeps any '=' inside the value. Every pair must contain '=', or pArr[1]
        // does not exist.
        String[] pArr = paramsArr[idx].split("=", 2);
        conn.setRequestProperty(pArr[0], URLDecoder.decode(pArr[1], MinkConfig.getConfig().getDefaultEncoding()));
      }
    }
    conn.setConnectTimeout(connectionTimeOut);
    conn.setReadTimeout(requestTimeOut);
    
    // message
    conn.connect();
    outStream = new BufferedOutputStream(conn.getOutputStream());
    outStream.write(byteMsg);
    
    // attachments
    if (attachments != null && attachments.size() > 0) {
      for (String path : attachments) {
        writeAttachment(outStream, path);
      }
      // 파일 전송이 끝났음을 알리는 특정 문자열 붙이기!
      // \r\n--Mink-Attachment--\r\n
      writeEndOfAttachment(outStream);
    }
    
    outStream.flush();
    outStream.close();
    outStream = null;
    
    // response
    int responseCode = conn.getResponseCode();
    // Only 200 is accepted; any other status, including other 2xx codes, becomes an exception.
    if (responseCode != 200) {
      throw new Exception("Invalid response code: " + responseCode);
    }

    // response header
    Map<String, List<String>> headers = conn.getHeaderFields();
    // HttpURLConnection reports the status line under a null key, so it prints as "null = HTTP/1.1
    // 200 OK".
    Iterator<String> it = headers.keySet().iterator();
    String headerKey = null; 
    List<String> headerData = null;
    for (; it.hasNext();) {
      headerKey = it.next();
      headerData = headers.get(headerKey);
      for (String headerValue: headerData) {
        System.out.println(headerKey + " = " + headerValue);
      }
    }
    
    // This is -1 when the server sends no length. readContent then falls back to a 1024-byte
    // buffer.
    int responseContentLength = conn.getContentLength();
    System.out.println("Response content length = " + Integer.toString(responseContentLength));

    // 암호화에 따른 inputstream 처리
    String enctype = conn.getHeaderField("Content-Encoding");
    System.out.println("Response Content-Encoding = " + enctype);
    // def* responses are decrypted and then inflated. gzip responses are gunzipped first and still
    // go through the same decrypt and inflate steps.
    if ("defdes".equals(enctype) ||
        "defaes".equals(enctype) ||
        "defaes128".equals(enctype) ||
        "defaes256".equals(enctype)) {
      // 암호화되어 있는 inputstream을 복호화한다.
      inStream = decode(conn.getInputStream(), responseContentLength);
    } else if ("gzip".equalsIgnoreCase(enctype)) {
      // GZIP 압축이다.
      GZIPInputStream gzip = new GZIPInputStream(conn.getInputStream());
      // 복호화한다.
      inStream = decode(gzip, responseContentLength);
    } else {
      inStream = new BufferedInputStream(conn.getInputStream());
    }
    
    // inputstream -> byte array
    byte[] result;
    try {
      result = readContent(inStream, 4096);
    } finally {
      inStream.close();
    }
    
    return result;
  }
  
  /** 첨부파일 전송을 위한 Boundary Byte[] */
  private static final byte[] boundary = "--Mink-Attachment\r\n".getBytes();
  /**
   * 첨부파일을 전송한다.
   * @param out 첨부파일이 쓰여질 OutputStream
   * @param filePath 첨부 파일명. (파일 경로 포함)
   */
  private void writeAttachment(OutputStream out, String filePath) throws IOException {
    // Only the last path element goes into the part headers, e.g. "/tmp/a/b.txt" is sent as
    // name="b.txt".
    File file = new File(filePath);
    String fileName = file.getName();
    String contentType = "Content-Type: application/octet-stream" +
      "; name=" + "\"" + fileName + "\"" + "\r\n";
    String disposition = "Content-Disposition: " + "attachment" + "; " + 
      "filename" + "=" + "\"" + fileName + "\"" + "\r\n";
    
    // Part layout is CRLF, boundary, two header lines, a blank line, then the raw file bytes with
    // no encoding.
    out.write("\r\n".getBytes());
    out.write(boundary);
    out.write(contentType.getBytes("UTF-8"));
    out.write(disposition.getBytes("UTF-8"));
    out.write("\r\n".getBytes());
    
    byte[] buffer = new byte[4096];
    int readCount = -1;
    
    InputStream in = new BufferedInputStream(new FileInputStream(file));

    try {
      while ((readCount = in.read(buffer)) >= 0) {
        out.write(buffer, 0, readCount);
      }       
    } finally {
      if(in != null) try { in.close(); } catch(Exception e) {}
    } 
  }
  
  /**
   * 첨부파일 전송이 끝났음을 알린다
   * @param out 첨부파일이 쓰여질 OutputStream
   */
  private void writeEndOfAttachment(OutputStream out) throws IOException {
    out.write("\r\n--Mink-Attachment--\r\n".getBytes());
  }
  
  /**
   * Mink 서버로 메시지를 보내고 결과를 받아오는 실행 메쏘드
   * @param strMsg Mink 메시지
   * @param encrypt 암호화 여부
   * @return 응답 메시지
   * @throws Exception 처리 과정중 발생한 예외
   */
  public byte[] execute(String strMsg, boolean encrypt) throws Exception {
    // The message is encoded as UTF-8, matching the charset named in Content-Type.
    return this.execute(strMsg.getBytes("UTF-8"), encrypt);
  }
  
  /**
   * Mink 서버로 메시지를 보내고 결과를 받아오는 실행 메쏘드
   * @param filePath 메시지 파일 경로
   * @param encrypt 암호화 여부
   * @return 응답 메시지
   * @throws Exception 처리 과정중 발생한 예외
   */
  public byte[] executeFile(String filePath, boolean encrypt) throws Exception {
    byte[] byteContent = IOTools.readFileBytes(filePath);
    return this.execute(byteContent, encrypt);
  }
  
  /**
   * Mink 서버로 메시지를 보내고 결과를 받아오는 실행 메쏘드
   * @param classPath 메시지 파일 경로
   * @param encrypt 암호화 여부
   * @return 응답 메시지
   * @throws Exception 처리 과정중 발생한 예외
   */
  public byte[] executeClassPath(String classPath, boolean encrypt) throws Exception {
    InputStream in = null;
    try {
      in = this.getClass().getResourceAsStream(classPath);
      byte[] byteContent = IOTools.readContent(in, 4096);
      return this.execute(byteContent, encrypt);
    } finally {
      if (in != null) in.close();
    }
  }

  /**
   * 바이트 배열 데이터를 전송할 Encoding Type에 따라 암호화한다.
   * @param conn Server와 연결한 Connection
   * @param data 암호화할 데이터
   */
  private byte[] encode(HttpURLConnection conn, byte[] data) throws Exception {
    byte[] btResult = null;

    // This header carries the size before compression, e.g. 10000 here even if the encrypted body
    // is 3000 bytes.
    conn.setRequestProperty("Uncompressed-Content-Length", Integer.toString(data.length));
    conn.setRequestProperty("Accept-Encoding", "gzip,deflate,defdes,defaes,defaes128,defaes256");
    conn.setRequestProperty("Content-Encoding", enctype);

    // 전송 데이터 - DEFLATE 압축
    Deflater compressor = new Deflater();
    ByteArrayOutputStream bos = new ByteArrayOutputStream(data.length);
    try {
      compressor.setLevel(Deflater.BEST_COMPRESSION);
      compressor.setInput(data);
      compressor.finish();

      byte[] buf = new byte[2048];
      // This loop drains the output 2048 bytes at a time until all input, including the finish()
      // trailer, has been written.
      while (!compressor.finished()) {
        int count = compressor.deflate(buf);
        bos.write(buf, 0, count);
      }
    } finally {
      compressor.end();
    }
    btResult = ProtocolEncryptorHelper.encrypt(bos.toByteArray(), null, enctype);
    conn.setRequestProperty("Content-Length",
        Integer.toString(btResult.length));

    data = null;

    return btResult;
  }

  /**
   * 암호화된 데이터를 복호화한다.
   * @param inStream 전송 데이터
   * @param length   읽을 데이터의 Buffer 크기
   */
  private BufferedInputStream decode(InputStream inStream, int length) throws Exception {
    // inputstream -> byte array (암호화되어 있다.)
    byte[] btDes3;
    try {
      btDes3 = readContent(inStream, length);
    } finally {
      inStream.close();
    }
    // Decryption uses this instance's enctype field, not the Content-Encoding the server returned.
    byte[] btNomal = ProtocolEncryptorHelper.decrypt(btDes3, null, null, enctype);
    ByteArrayInputStream btDes3Obj = new ByteArrayInputStream(btNomal);

    // DEFLATE 압축되어 있다.
    InputStream inputResult = new InflaterInputStream(btDes3Obj);
    
    return new BufferedInputStream(inputResult);
  }

  /**
   * Stream을 읽어서 Byte 배열로...<br>
   * 기본 Buffer Size = 1024
   * @param in Stream
   * @return Stream으로부터 읽은 데이터
   * @throws IOException Stream 연결 관련 예외
   */
  private byte[] readContent(InputStream in, int bufferSize) throws IOException {
    ByteArrayOutputStream bout = new ByteArrayOutputStream();
    bufferSize = bufferSize <= 0 ? 1024 : bufferSize;
    byte[] buf = new byte[bufferSize];

    int c = 0;
    int b = 0;
    // The loop ends only at end of stream, because c resets to 0 each time the buffer fills. An
    // empty stream yields a zero-length array.
    while (c < buf.length) {
      if ((b = in.read(buf, c, buf.length - c)) < 0) break;
      c += b;

      // With bufferSize 4096 and 10000 bytes, two full blocks are written here and the last 1808
      // bytes after the loop.
      if (c == bufferSize) {
        bout.write(buf);
        buf = new byte[bufferSize];
        c = 0;
      }
    }
    if (0 != c) {
      bout.write(buf, 0, c);
    }
    return bout.toByteArray();
  }
}
