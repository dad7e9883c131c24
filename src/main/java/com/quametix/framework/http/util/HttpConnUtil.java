/*
 * Sends HTTP requests through HttpURLConnection and reads the response body as UTF-8 text,
 * decoding gzip when the server says so. Every request goes through createConn, which sets the
 * method, timeouts, a fixed User-Agent and any body. The status code then picks the normal or
 * error stream through getStream. sendRequest returns the text for 2xx codes and throws
 * ReqException otherwise, while invokeAndPrint copies the body to an Appendable and reports
 * success as a boolean.
 */
package com.quametix.framework.http.util;

import com.quametix.framework.util.GlobalUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.CharBuffer;
import java.util.zip.GZIPInputStream;

public class HttpConnUtil {

  /**
   * Both timeouts are in milliseconds; the no-argument constructor sets 15000 for each.
   */
  private int connTimeout;
  private int readTimeout;

  /**
   * When true, sendRequest prints the URL, body and response to standard output; invokeAndPrint
   * ignores it.
   */
  public boolean debug = false;

  public HttpConnUtil() {
    connTimeout = 15000;
    readTimeout = 15000;
  }

  public HttpConnUtil(int connTimeout_,int readTimeout_) {
    connTimeout = connTimeout_ ;
    readTimeout = readTimeout_ ;
  }


  public String sendGetRequest(String url) {
    return sendRequest(url, "GET");
  }

  public String sendPostRequest(String url) {
    return sendPostRequest(url, null);
  }

  public String sendPostRequest(String url, String body) {
    return sendRequest(url, "POST", body);
  }

  public String sendRequest(String url,String method) {
    return sendRequest(url, method, null);
  }

  public String sendRequest(String url,String method,String body) {
    HttpURLConnection conn = null;
    try {
      if(debug) {
        System.out.println("\nRequest: - " + url);
        System.out.println(body);
      }
      conn = createConn(url, method, body);
      int httpRespCode = conn.getResponseCode();
      // Only 200 to 299 count as success, so a 304 and a 404 both take the error path.
      boolean error = httpRespCode < 200 || httpRespCode > 299;
      String resp = getContentAsString(conn, error);
      if(debug) {
        System.out.println("Response:");
        System.out.println(resp);
      }
      // Thrown after the debug print so failed responses are still logged; the exception message
      // is the response body.
      if (error) {
        throw new ReqException(httpRespCode, resp);
      }
      return resp;
    }
    catch (ReqException ex) {
      throw ex;
    }
    catch (Exception ex) {
      throw GlobalUtil.asRtExp(ex);
    }
    finally{
      if(conn != null) {
        conn.disconnect();
      }
    }
  }

  /**
   * Unlike sendRequest, this copies the body even on an error status and returns false instead of
   * throwing; it does not disconnect.
   */
  public boolean invokeAndPrint(String url,String method,String body,Appendable out) throws Exception {
    HttpURLConnection conn = createConn(url, method, body);
    int httpRespCode = conn.getResponseCode();
    boolean error = httpRespCode < 200 || httpRespCode > 299;
    appendContent(getStream(conn,error), out);
    return !error;
  }

  private HttpURLConnection createConn(String url,String method,String body) throws Exception {
    HttpURLConnection conn = (HttpURLConnection)(new URL(url).openConnection());
    conn.setRequestMethod(method);
    conn.setConnectTimeout(connTimeout);
    conn.setReadTimeout(readTimeout);
    conn.setRequestProperty("User-Agent", "QuameTix");
    conn.setUseCaches(false);
    if(body != null) {
      conn.setDoOutput(true);
      conn.getOutputStream().write(body.getBytes(GlobalUtil.UTF_8));
      conn.getOutputStream().flush();
    }
    return conn;
  }




  public static String getContentAsString(HttpURLConnection conn, boolean error) throws Exception {
    StringBuilder buf = new StringBuilder();
    appendContent(getStream(conn,error), buf);
    return buf.toString();
  }

  /**
   * Throws when the normal stream is null; an error status with no error body reads as empty.
   */
  private static InputStream getStream(HttpURLConnection conn, boolean error) throws IOException {
    InputStream resp = error ? conn.getErrorStream() : conn.getInputStream();
    if(resp == null) {
      if(error) {
        // An empty stream lets an error status with no error body still yield a ReqException, with
        // an empty message.
        return new ByteArrayInputStream(new byte[0]);
      }
      throw new RuntimeException("Got Empty Response ");
    }
    if("gzip".equalsIgnoreCase(conn.getContentEncoding())) {
      resp = new GZIPInputStream(resp);
    }
    return resp;
  }

  public static void appendContent(InputStream is, Appendable out) throws Exception {
    InputStreamReader inp = new InputStreamReader(is, GlobalUtil.UTF_8);
    try {
      int bytesRead;
      char[] buffer = new char[1024];
      CharBuffer cb = CharBuffer.wrap(buffer);
      // The CharBuffer wraps the same array, so each pass appends exactly the bytesRead chars just
      // read; read returns -1 at the end.
      while ((bytesRead = inp.read(buffer, 0, buffer.length)) >= 0) {
        out.append(cb, 0, bytesRead);
      }
    } finally {
      is.close();
    }
  }

  public static class ReqException extends RuntimeException{
    public final int statusCode;
    public ReqException(int statusCode_,String msg){
      super(msg);
      statusCode = statusCode_;
    }
  }


}
