/*
 * Assembles a URL string from a path, an optional prefix and query parameters. Setters can be
 * called in any order and only gen reads them: path replaces the path, pathComponent extends it,
 * and p adds to the query string as it goes; main logs a sample run through print.
 */
package com.quametix.framework.web;

import com.quametix.framework.util.GlobalUtil;

import org.apache.commons.lang3.StringUtils;

/**
 * <p> Builds a url from an optional prefix, a path and query parameters</p>
 */
public class URLBuilder {

  /**
   * <p>Sample build</p>
   * <pre>
   * if (callBack != null)
   *   opUrl = buf.path(opUrl).p(callBack, url).gen();
   *	</pre>
   *
   */
  private final StringBuilder buf = new StringBuilder();
  /**
   * True until the first parameter is added, so '&' goes only between pairs.
   */
  private boolean initial = true;
  private String path;
  private String urlPrefix;

  public URLBuilder path(String path) {
    this.path = path;
    return this;
  }

  public URLBuilder pathComponent(String pathComponent) {
	// A null component leaves the path unchanged.
	if(pathComponent == null){
	  return this;
	}
    pathComponent = "/" + JspUtils.escPath(pathComponent);
	path = (path == null ? pathComponent : path + pathComponent);
    return this;
  }
  
  public URLBuilder urlPrefix(String prefix) {
    urlPrefix = prefix;
    return this;
  }

  public URLBuilder p(String param, String value) {
    if (param == null || value == null) {
      return this;
    }

    if (!initial) {
      buf.append('&');
    }
    initial = false;
    buf.append(JspUtils.escQuery(param)).append('=').append(JspUtils.escQuery(value));
    return this;
  }


  public String gen() {
    // With no path only the query string is returned, with no '?' before it.
    if (path == null) {
      return buf.toString();
    }

    String url = path;
    if (urlPrefix != null) {
      if (path.charAt(0) == '/' && urlPrefix.charAt(urlPrefix.length() - 1) == '/') {
        url = urlPrefix + path.substring(1);
      } else if (path.charAt(0) != '/' && urlPrefix.charAt(urlPrefix.length() - 1) != '/') {
        url = urlPrefix + '/' + path;
      } else {
        url = urlPrefix + path;
      }
    }

    url = url.trim();

    if (url.indexOf('?') == -1) {
      url = url + '?';
    }

    if (url.charAt(url.length() - 1) != '?') {
      url = url + '&';
    }

    return url + buf.toString();
  }

  private URLBuilder print() {
    GlobalUtil.log(pad(urlPrefix, 20) + " - " + pad(path, 20) + " - " + pad(buf.toString(), 10) + " = " + gen());
    return this;
  }

  private String pad(String val, int size) {
    if (val == null) {
      val = "";
    }
    return StringUtils.rightPad(val, size);
  }

  public static void main(String[] args) {
    URLBuilder buf = new URLBuilder();
    buf.p("a", "b").print().p("d", "e").print().path("http://abcd").print().path("http://abcd?").print().path("/def").print().urlPrefix("http://abcd").print().urlPrefix("http://abcd/").print().path("def").print().urlPrefix("http://abcd").print().urlPrefix(null).path("http://abcd?abc=def").path("/ss").pathComponent("fsf ssd%/ff").print();
  }
}
