/*
 * Drives a web app over HTTP for tests, keeping one client and one cookie store for the session so
 * that cookies set at login carry into later calls. Before login, callers set urlPrefix, the
 * login, logout and CSRF routes, and the credentials. login posts the credentials, loads the CSRF
 * route and pulls the token from its HTML into csrf, which postParams and postFile can then send
 * as _csrf_token. U is the subclass type, so login can return it for chained calls.
 */
package com.quametix.framework.web;

import com.quametix.framework.util.GlobalUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

/**
 * Base client for HTTP based app testing (APIs and UI).
 */
public class HttpAppClient<U extends HttpAppClient> {
	public HttpAppClient(boolean unverifiedCertificate) throws Exception {
		httpclient = new DefaultHttpClient();
		// With the flag set, the client is replaced by whatever WebClientDevWrapper.wrapClient
		// returns.
		if (unverifiedCertificate)
			httpclient = WebClientDevWrapper.wrapClient(httpclient);
		// Create a local instance of cookie store
		localContext = new BasicHttpContext();
		cookieStore = new BasicCookieStore();
		// Bind custom cookie store to the local context
		localContext.setAttribute("http.cookie-store", cookieStore);
	}

	protected HttpClient httpclient;
	protected HttpContext localContext;
	protected CookieStore cookieStore;
	protected boolean loggedIn = false;

	public String csrf;
	protected Route.SRoute loginRoute;
	protected Route.SRoute logoutRoute;
	protected Route.SRoute csrfExtractRoute;
	protected String loginEmailId;
	protected String passwd;

	// Compile regular expression
	private static final Pattern csrfPattern = Pattern.compile("meta.*csrf-token.*content=\"([^\"]*)\"");

	@SuppressWarnings({ "unchecked" })
	public U login() throws Exception {
		HttpPost login = new HttpPost(url(loginRoute));
		// The CSRF token is left out because none has been extracted yet; a fixed login_token is
		// sent both as a form field and as a cookie.
		postParams(login, false, "email", loginEmailId, "password", passwd, "login_token", "dummy");
		login.addHeader("X-Requested-With", "XMLHttpRequest");
		login.addHeader("Cookie", "login_token=dummy");
		execNCheckStatus(login, true);
		// The client is marked logged in before the CSRF fetch, so logout still runs if that fetch
		// fails.
		loggedIn = true;
		HttpResponse resp = exec(csrfExtractRoute, false, true);
		String content = EntityUtils.toString(resp.getEntity());
		extractCSRF(content);
		return (U) this;
	}

	@SuppressWarnings("unchecked")
	private U extractCSRF(String content) {
		Matcher m = csrfPattern.matcher(content);
		// The page must contain a csrf-token meta tag with a content attribute, or group throws
		// IllegalStateException; for <meta name="csrf-token" content="abc"> the token is abc.
		m.find();
		csrf = m.group(1);
		return (U) this;
	}

	public HttpResponse exec(Route.SRoute route, boolean print, boolean checkStatus) throws Exception {
		return exec(url(route), print, checkStatus);
	}

	public HttpResponse exec(String path, boolean print, boolean checkStatus) throws Exception {
		HttpGet getOps = new HttpGet(path);
		return exec(getOps, print, checkStatus);
	}

	public HttpResponse execNCheckStatus(HttpUriRequest req, boolean print) throws Exception {
		return exec(req, print, true);
	}

	public HttpResponse exec(HttpUriRequest req, boolean print, boolean checkStatus) throws Exception {
		log("\n\nInvoking " + req.getURI().toString() + "...\n\n");
		HttpResponse resp = httpclient.execute(req, localContext);
		if (print)
			resp.getEntity().writeTo(System.out);
		if (checkStatus) {
			int statusCode = resp.getStatusLine().getStatusCode();
			// Only codes 200 to 299 pass; a 302 or a 404, for example, fails the assertion.
			GlobalUtil.assert_(statusCode > 199 && statusCode < 300, "Wrong status code " + statusCode);
		}
		return resp;
	}

	/**
	 * Helper method to login/logout for the test. Login, then invokes some
	 * code, then logs out and shuts down the connection manager
	 *
	 * @param c Simple code callback
	 * @throws Exception
	 */
	protected void loginLogout(Callable c) throws Exception {
		// Logout and connection shutdown run in finally, so they happen even when login or the
		// callback throws; the client cannot be reused afterwards.
		try {
			login();
			c.call();
		} finally {
			logout();
			httpclient.getConnectionManager().shutdown();
		}
	}

	public void logout() {
		try {
			// Failures are printed and swallowed, and loggedIn stays true.
			if (!loggedIn)
				return;
			HttpGet siteSelect = new HttpGet(url(logoutRoute));
			execNCheckStatus(siteSelect, false);
			loggedIn = false;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public void log(String message) {
		GlobalUtil.log(message);
	}

	public String urlPrefix;

	public String url(Route.SRoute r) {
		return url(r.path());
	}

	public String url(String path) {
		// Plain concatenation with no slash added, so urlPrefix or path must supply the separator.
		return urlPrefix + path;
	}

	public void postParams(HttpPost post, boolean includeCSRF, String... args) throws Exception {
		List<NameValuePair> nvps = new ArrayList<>();
		// args alternate name and value, so ("a","1","b","2") posts a=1&b=2; an odd count throws
		// ArrayIndexOutOfBoundsException at the last name.
		for (int i = 0; i < args.length; i += 2) {
			nvps.add(new BasicNameValuePair(args[i], args[i + 1]));
		}
		if (includeCSRF) {
			nvps.add(new BasicNameValuePair("_csrf_token", csrf));
		}

		post.setEntity(new UrlEncodedFormEntity(nvps, "UTF-8"));
	}

	public HttpResponse postFile(String url, String fileParamName, File fileToUpload, boolean includeCSRF,
			String... paramValPairs) throws Exception {
		MultipartEntity reqEntity = new MultipartEntity();
		FileBody f = new FileBody(fileToUpload);
		reqEntity.addPart(fileParamName, f);
		if (includeCSRF) {
			reqEntity.addPart("_csrf_token", new StringBody(csrf));
		}
		for (int i = 0; i < paramValPairs.length; i += 2) {
			reqEntity.addPart(paramValPairs[i], new StringBody(paramValPairs[i + 1]));
		}
		HttpPost filePost = new HttpPost(url);
		filePost.setEntity(reqEntity);
		// The status is not checked here; the caller inspects the response.
		return exec(filePost, false, false);
	}

}
