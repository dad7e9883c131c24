/*
 * Wraps an existing HttpClient in a DefaultHttpClient over the same connection manager and
 * parameters. First it registers an https scheme on port 443 whose SSL context accepts every
 * certificate and whose socket factory skips the host name check.
 */
package com.quametix.framework.web;

import javax.net.ssl.SSLContext;

import org.apache.http.client.HttpClient;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.conn.ssl.TrustAllStrategy;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.ssl.SSLContexts;

/**
 * For development servers with self-signed certificates: a client that accepts any certificate
 * and host name.
 */
@SuppressWarnings("deprecation")
public class WebClientDevWrapper {

    public static HttpClient wrapClient(HttpClient base) throws Exception {
        SSLContext ctx = SSLContexts.custom().loadTrustMaterial(null, TrustAllStrategy.INSTANCE).build();
        SSLSocketFactory sf = new SSLSocketFactory(ctx, SSLSocketFactory.ALLOW_ALL_HOSTNAME_VERIFIER);
        ClientConnectionManager ccm = base.getConnectionManager();
        // The registry belongs to the shared connection manager, so the base client uses this
        // scheme too.
        ccm.getSchemeRegistry().register(new Scheme("https", 443, sf));
        return new DefaultHttpClient(ccm, base.getParams());
    }
}
