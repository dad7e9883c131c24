/*
 * Builds one space-separated log line of bare tokens or key="value" pairs, escaping quotes and
 * newlines so each record stays on a single line. The finished text is returned with a trailing
 * newline or published to a FileHandler.
 */
package com.quametix.logging;

import com.quametix.framework.util.DateFmts;

import java.util.Date;

public class LogRecordBuffer {
    public StringBuilder buf;
    private String logTime;

    public LogRecordBuffer(int logSize) {
        this.buf = new StringBuilder(logSize);
    }

    public LogRecordBuffer a(String s) {
        buf.append(conv(s)).append(' ');
        return this;
    }

    public LogRecordBuffer a(String key, long value) {
        a(key, String.valueOf(value));
        return this;
    }

    public LogRecordBuffer a(String key, Object value) {
        if (value instanceof Enum) {
            value = ((Enum) value).name();
        }
        buf.append(conv(key)).append('=').append('"').append(conv(String.valueOf(value))).append('"').append(' ');
        return this;
    }

    private String conv(String val) {
        // For example a"b becomes a-quot-b, so the surrounding quotes stay the only value
        // delimiters.
        if (val.indexOf('\"') != -1) {
            //Replace any " with -quot- to avoid confusion
            val = val.replace("\"", "-quot-");
        }
        if (val.indexOf('\n') != -1) {
            val = val.replace("\n", "\\n");
        }
        return val;
    }

    public LogRecordBuffer start() {
        clear();
        // The time is taken once and reused, so repeated start calls stamp the same time until
        // timeOfLog sets another.
        if (logTime == null) {
            timeOfLog(new Date());
        }
        a(logTime);
        return this;
    }

    public void timeOfLog(Date dt) {
        logTime = DateFmts.YYYY_MM_DD_T_HH_MM_SS_SSS.get().format(dt);
    }

    public LogRecordBuffer clear() {
        buf.setLength(0);
        return this;
    }

    public String logMsg() {
        // The newline is added only when missing, so calling logMsg twice still ends in one line
        // break.
        if (buf.length() > 0 && buf.charAt(buf.length() - 1) != '\n') {
            buf.append('\n');
        }
        return buf.toString();
    }

    public LogRecordBuffer log(FileHandler fh) {
        fh.publish(logMsg());
        return this;
    }

}
