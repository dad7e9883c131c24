/*
 * Turns any Throwable into a CBException and writes it as one SEVERE log record of ":PROP:"
 * entries plus trimmed cause traces, while also copying selected properties into KVL and
 * incrementing CloudWatch counters. getCBException walks the cause chain for a CBException or
 * AliasException, and otherwise builds a DummyException whose error code follows the HTTP status.
 * The Throwable overload of logError, logIgnoredError and logAsError all funnel into the
 * CBException version of logError. getKnownExternalCommException maps socket and request failures
 * to upstream error codes and tags the metric with the server name.
 */
package com.quametix.framework.util;

import com.quametix.aws.CloudWatchUtil;
import com.quametix.framework.api.CoreErrorCodes;
import com.quametix.framework.env.Env;
import com.quametix.framework.error.CBException;
import com.quametix.framework.error.CBParamException;
import com.quametix.framework.error.ErrorCode;
import com.quametix.framework.error.RecoveryOption;
import com.quametix.framework.error.TemporaryErrorType;
import com.quametix.framework.http.util.HttpConnUtil;
import com.quametix.framework.web.WebErrorCodes;
import com.quametix.logging.KVL;

import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.sql.Timestamp;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.jasper.JasperException;

public class ErrorUtil {

    /**
     * Formats the current time through a shared DateFmts formatter obtained with get(); the result
     * fills the time property of each error record.
     */
    private static String errorTime() {
        return DateFmts.YYYY_MM_DD_HH_MM_SS.get().format(new Timestamp(System.currentTimeMillis()));
    }

    private static final Logger log = Logger.getLogger(ErrorUtil.class.getSimpleName());


    public static void logError(Throwable th, Object... additionPropAsKeyValue) {
        CBException cbEx = getCBException(th, null);
        logError(cbEx, additionPropAsKeyValue);
    }

    /**
     * The type and recovery fields are set on whatever getCBException returns, so a CBException
     * found in the cause chain is itself modified before it is logged.
     */
    public static void logIgnoredError(Throwable th, Object... additionPropAsKeyValue) {
        CBException cbEx = getCBException(th, null);
        cbEx.tempErrorType = TemporaryErrorType.INTERNAL_NON_CRITICAL_BUG;
        cbEx.recoveryOption = RecoveryOption.IGNORED;
        logError(cbEx, additionPropAsKeyValue);
    }

    public static void logError(CBException cbExp, Object... additionalPropsAsKeyValue) {
        int httpCodeToLog = cbExp.httpCodeToLog();

        // For server errors a configured override may replace the logged code; the original goes
        // into KVL and the internal_errors counter is not incremented. For example, 503 overridden
        // to 400 logs 400 with orig_http_code 503. Only when the override yields the same code is
        // the counter bumped, under the critical dimension if KVL's critical_path is "true".
        if (httpCodeToLog >= 500) {
            Integer changedCode = Env.intProp("error.http_code_to_log.override", httpCodeToLog);
            if (!(changedCode.equals(httpCodeToLog))) {
                KVL.put("orig_http_code", httpCodeToLog);
                httpCodeToLog = changedCode;
            } else {
                cloudWatch("true".equals(KVL.get(LogProp.critical_path)), 1);
            }
        }

        if (cbExp.cloudWatchMetric != null) {
            CloudWatchUtil.incr(cbExp.cloudWatchMetric, "failure", 1);
        }

        // With skipLogging the buffer is null, so every append does nothing, but addProp still
        // runs for its KVL side effects.
        WrapBuf sb = new WrapBuf(cbExp.skipLogging ? null : new StringBuilder(1000));

        sb.append("\n::EXCEPTION_START\n");
        // Extra properties are read as key/value pairs; an odd trailing key gets a null value and
        // prints as _EMPTY_.
        for (int i = 0; i < additionalPropsAsKeyValue.length; i += 2) {
            Object val = i + 1 < additionalPropsAsKeyValue.length ? additionalPropsAsKeyValue[i + 1] : null;
            addProp(sb, additionalPropsAsKeyValue[i], val);
        }

        addProp(sb, LogProp.reason, cbExp.getMessage());
        addProp(sb, LogProp.http_code, String.valueOf(httpCodeToLog));
        addProp(sb, LogProp.error_code, cbExp.errCode.code());
        addProp(sb, LogProp.time, errorTime());
        addProp(sb, LogProp.place_of_error, cbExp.place);
        // Null rather than false keeps the property out of KVL and prints it as _EMPTY_ when
        // logging is not skipped.
        addProp(sb, LogProp.skip_logging, cbExp.skipLogging ? true : null);
        addProp(sb, "temp_error_type", cbExp.tempErrorType);
        addProp(sb, "recovery_option", cbExp.recoveryOption);
        if (cbExp.logData != null) {
            addProp(sb, LogProp.log_data, cbExp.logData.toString());
        }
        if (!cbExp.skipLogging) {
            sb.append("\nSTACK_START:");
            printPartialTracesOfCauses(cbExp, sb.buffer, false);
            sb.append("::EXCEPTION_END");
            log.log(Level.SEVERE, sb.buffer.toString());
        } else {
            // A skipped error still produces one SEVERE line with the request id and the
            // exception's serverOutLog text, but no properties or trace.
            log.log(Level.SEVERE, "\n--- ERROR_SKIPPED:" + KVL.requestId() + ":" + cbExp.serverOutLog());
        }
    }

    public static void cloudWatch(boolean isCritical, int count) {
        String dimension = isCritical ? "critical" : "non_critical";
        CloudWatchUtil.incr("internal_errors", dimension, count);
    }

    /**
     * The stack trace is refilled at this point before the exception is logged as an ordinary
     * error.
     */
    public static void logAsError(String msg) {
        RuntimeException exp = GlobalUtil.rtExp(msg);
        exp.fillInStackTrace();
        logError(exp);
    }

    /**
     * LogProp keys not flagged skipInSplunkLogForError are copied into KVL only when the value is
     * non-null and KVL has no value yet, so an earlier value wins; plain String keys go only to
     * the buffer.
     */
    private static void addProp(WrapBuf sb, Object propName, Object propValue) {
        if (propName instanceof LogProp && !((LogProp) propName).skipInSplunkLogForError) {
            if (propValue != null && KVL.get(propName) == null) {
                KVL.put(propName, propValue);
            }
        }
        sb.append("\n:PROP:").append(propName);
        if (propValue == null) {
            propValue = "_EMPTY_";
        }
        sb.append(":").append(propValue).append(":::");
    }

    /**
     * Prints at most 10 exceptions of the cause chain, each as a CAUSED_BY header with class and
     * message followed by a trimmed trace; com.quametix class names are shortened to simple names.
     */
    public static void printPartialTracesOfCauses(Throwable th, StringBuilder sb, boolean firstLineOnly) {

        for (int loops = 0; th != null && loops < 10; th = th.getCause(), loops++) {
            // skip wrapper exceptions and report their cause instead
            if (th instanceof GlobalUtil.WrapperRTException || (th instanceof JasperException && th.getCause() instanceof JasperException) || th instanceof DummyException) {
                // A wrapper is replaced by its cause so the header names the real exception; the
                // loop then advances from that cause, so a wrapper and its cause use up one of the
                // 10 steps.
                th = th.getCause() != null ? th.getCause() : th;
            }

            String className = th.getClass().getName();
            if(className.startsWith("com.quametix"))
                className = th.getClass().getSimpleName();
            String msg = th.getMessage();

            // Parameter errors prefix the message with the parameter name.
            if (th instanceof CBParamException) {
                msg = ((CBParamException) th).paramName + " - " + msg;
            }

            String info = className + (msg != null ? ":" + msg : "");
            sb.append("\n\nCAUSED_BY: ").append(info).append(" :::\n");
            printPartialTrace(th, sb, firstLineOnly);

        }
    }

    /**
     * Prints frames until one matches a knownStacks entry by class-name suffix and method; that
     * frame is printed and the rest dropped. With firstLineOnly only the top frame is printed.
     */
    private static void printPartialTrace(Throwable t, StringBuilder out, boolean firstLineOnly) {
        StackTraceElement[] elements = t.getStackTrace();
        for (StackTraceElement el : elements) {
            out.append("--\t").append(el.toString()).append('\n');
            if(firstLineOnly) break;
            for (String[] knownStack : knownStacks) {
                if (el.getClassName().endsWith(knownStack[0]) && el.getMethodName().equals(knownStack[1])) {
                    return;
                }
            }
        }
    }

    /**
     * Marker type for synthesized exceptions; printPartialTracesOfCauses reports its cause instead
     * of it.
     */
    private static class DummyException extends CBException {
        public DummyException(ErrorCode.NoArgs errCode) {
            super(errCode, null, (Object[]) null);
        }
    }

    /**
     * Null status is treated as 500. 404 maps to PAGE_NOT_FOUND, 403 to NOT_AUTHORIZED_POST, 500
     * and above to INTERNAL_ERROR, and every other status to BAD_REQUEST; for example, 401 yields
     * BAD_REQUEST.
     */
    private static CBException createDummyException(Throwable th, Integer statusCode) {
        if (statusCode == null) {
            statusCode = 500;
        }
        ErrorCode.NoArgs code = WebErrorCodes.BAD_REQUEST;
        if (statusCode == 404) {
            code = WebErrorCodes.PAGE_NOT_FOUND;
        } else if (statusCode == 403) {
            code = WebErrorCodes.NOT_AUTHORIZED_POST;
        } else if (statusCode >= 500) {
            code = CoreErrorCodes.INTERNAL_ERROR;
        }

        CBException ex = new DummyException(code);
        if (th != null) {
            ex.cause(th);
        }
        return ex;
    }

    /**
     * Lets a type that is not a CBException supply its own CBException equivalent when it is found
     * in a cause chain.
     */
    public interface AliasException {
        CBException getAsCBException();

    }

    /**
     * Returns the first CBException, or the conversion of the first AliasException, from th down
     * its cause chain; statusCode matters only when neither is found, and a null th gives a dummy
     * with no cause.
     */
    public static CBException getCBException(Throwable th, Integer statusCode) {

        for (Throwable cur = th; cur != null; cur = cur.getCause()) {
            if (cur instanceof CBException) {
                return (CBException) cur;
            } else if (cur instanceof AliasException) {
                return (((AliasException) cur).getAsCBException());
            }
        }
        return createDummyException(th, statusCode);
    }

    // stack frames after which the rest of a trace is not printed
    private static final String[][] knownStacks = {
            {
                    "JspServletWrapper", "handleJspException"
            },
            {
                    "ApplicationFilterChain", "internalDoFilter",
            },
            {
                    "HttpJspBase", "service",
            }

    };


    /**
     * StringBuilder holder whose appends do nothing when the buffer is null.
     */
    private static class WrapBuf {
        StringBuilder buffer;

        public WrapBuf(StringBuilder buffer) {
            this.buffer = buffer;
        }

        public WrapBuf append(Object s) {
            if (buffer != null) {
                buffer.append(s);
            }
            return this;
        }
    }


    /**
     * The first level of the chain that matches wins: socket, unknown-host and timeout exceptions,
     * including subclasses, become UPSTREAM_SERVER_TIMEOUT, a ReqException becomes
     * UPSTREAM_SERVER_FAILURE, and an existing CBException or alias is used as is. With no match a
     * status-500 dummy is created.
     */
    public static CBException getKnownExternalCommException(Throwable th, String serverName) {
        Class[] knownExceptions = {SocketException.class, UnknownHostException.class, SocketTimeoutException.class};
        Throwable cur = th;
        CBException cbEx = null;
        outer:
        while (cur != null) {
            for (Class claz : knownExceptions) {
                if (claz.isAssignableFrom(cur.getClass())) {
                    cbEx = new CBException(CoreErrorCodes.UPSTREAM_SERVER_TIMEOUT, serverName).cause(cur);
                    break outer;
                }
            }
            if (cur instanceof HttpConnUtil.ReqException) {
                cbEx = new CBException(CoreErrorCodes.UPSTREAM_SERVER_FAILURE, serverName).cause(cur);
                break;
            } else if (cur instanceof CBException) {
                cbEx = ((CBException) cur);
                break;
            } else if (cur instanceof AliasException) {
                CBException dummyEx = ((AliasException) cur).getAsCBException();
                cbEx = dummyEx;
                break;
            }

            cur = cur.getCause();
        }

        if (cbEx == null) {
            cbEx = createDummyException(th, null);
        }

        // Set on every result, including an existing CBException, so logError later counts a
        // failure under this server name.
        cbEx.cloudWatchMetric = serverName;
        return cbEx;
    }
}
