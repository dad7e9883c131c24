/*
 * String column that accepts only absolute http or https URLs with a non-blank host, and with a
 * port from ValidateErrorCodes.supportedPorts if a port is given.
 */
package com.quametix.framework.metamodel;

import com.quametix.framework.validation.ValidateErrorCodes;
import com.google.common.base.Strings;

import java.net.URI;
import java.net.URL;

public class HttpURLCol extends StringCol {

    public HttpURLCol(String colName) {
        super(colName);
    }

    @Override
    public void validate(String urlAsStr, String paramName) {
        super.validate(urlAsStr, paramName);

        URI uri = null;
        // URI parsing catches syntax errors. A relative reference such as "example.com/x" parses
        // but has no scheme, so it gets EMPTY_SCHEME below.
        try {
            uri = new URI(urlAsStr);
        } catch (Exception ex) {
            throw ValidateErrorCodes.PARAM_WRONG_FORMAT.err(paramName).cause(ex);
        }

        String proto = uri.getScheme();

        if (proto == null) {
            throw ValidateErrorCodes.EMPTY_SCHEME.err(paramName);
        }

        // Case is ignored, so "HTTPS" passes and "ftp" fails with UNSUPPORTED_SCHEME naming the
        // scheme.
        if ((0 != "http".compareToIgnoreCase(proto)) && (0 != "https".compareToIgnoreCase(proto))) {
            throw ValidateErrorCodes.UNSUPPORTED_SCHEME.err(paramName, proto);
        }
        URL url = null;
        // Also parsed as a URL, because the port is read from that object.
        try {
            url = new URL(urlAsStr);
        } catch (Exception ex) {
            throw ValidateErrorCodes.PARAM_WRONG_FORMAT.err(paramName).cause(ex);
        }
        String host = uri.getHost();

        if (Strings.isNullOrEmpty(host) || host.trim().isEmpty()) {
            throw ValidateErrorCodes.ILLEGAL_DOMAIN.err(paramName, "Empty");
        }

        // getPort gives -1 when no port is written, so scheme-default URLs always pass this check.
        int port = url.getPort();
        if (port != -1 && !ValidateErrorCodes.supportedPorts.contains(port)) {
            throw ValidateErrorCodes.UNSUPPORTED_PORT.err(paramName);
        }

    }

}
