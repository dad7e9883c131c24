/*
 * Health checks for a status endpoint. schedulesOkay reads the shared jobMap of job name to last
 * pick time in milliseconds and returns each time as a readable date in a JSON object. It throws
 * as soon as any entry is older than MAX_SCHEDULE_DELAY. connectionOkay runs a one-row select on a
 * column's table and asserts on the result.
 */
package com.quametix.framework.health;

import com.quametix.framework.env.Env;
import com.quametix.framework.error.ErrorCode;
import com.quametix.framework.jooq.JQTableColumn;
import com.quametix.framework.jooq.SqlUtils;
import com.quametix.framework.util.GlobalUtil;
import com.quametix.framework.web.FormatterUtil;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.jooq.Record;
import org.jooq.Result;
import org.json.JSONObject;

public class AppStatus {
  /**
   * Concurrent because it is a static map shared across threads.
   */
  public static final Map<String, Long> jobMap = new ConcurrentHashMap<String, Long>();
  /**
   * Equals 300,000 milliseconds.
   */
  public static final long MAX_SCHEDULE_DELAY = 5 * 60 * 1000; // 5 minutes

  public static JSONObject schedulesOkay() throws Exception {
    long curTime = System.currentTimeMillis();
    JSONObject obj = new JSONObject();
    for (Map.Entry<String, Long> entry : jobMap.entrySet()) {
      Long lastJobScheduledTime = entry.getValue();
      String prettyDate = FormatterUtil.prettyDate(new Timestamp(lastJobScheduledTime));
      obj.put("last_scheduled_time_" + entry.getKey(), prettyDate);
      // Example: a job last seen 300,001 ms ago throws. The JSON built so far is discarded, and
      // entries not yet visited are never checked.
      if ((curTime - lastJobScheduledTime) > MAX_SCHEDULE_DELAY) {
        throw GlobalUtil.rtExp(" last time the " + entry.getKey() + " picked jobs was " + prettyDate);
      }
    }
    return obj;
  }

  public static void connectionOkay(JQTableColumn c) throws SQLException {
    // limit(1) keeps the probe to one row. Any SQL failure propagates to the caller as the signal
    // that the connection is down.
    Result<Record> rec = SqlUtils.Sql().select(c).from(c.getTable()).limit(1).fetch();
    GlobalUtil.assert_(rec.getField(c) != null);
  }

  /**
   * Error code with one string argument and code 500; the message is the argument itself, via the
   * {0} pattern.
   */
  public static final ErrorCode.SingleArg<String> STATUS_FAILURE = ErrorCode.singleArg("status_failure", 500, "{0}");

  /**
   * Read through Env.reqStrProp on every call, not cached here.
   */
  public static String authKey() {
    return Env.reqStrProp("status.key");
  }
}
