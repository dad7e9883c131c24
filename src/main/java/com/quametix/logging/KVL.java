package com.quametix.logging;

import com.quametix.framework.env.Env;
import com.quametix.framework.jooq.JQRecord;
import com.quametix.framework.jooq.JQTable;
import com.quametix.framework.jooq.JQTableColumn;
import com.quametix.framework.metamodel.CBEnum;
import com.quametix.framework.util.GlobalUtil;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.io.FileUtils;

/**
 * Key value logger.
 * A single instance of logger is maintained per request thread.
 * A logger be created with KV pairs.
 * <b>Important</b> Log need to be closed to avoid logging messages across threads.
 * end() needs to be called to close the log record.
 */
public class KVL {

    static final ThreadLocal<KVL> loggers = new ThreadLocal<KVL>();
    DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
    private final String name;
    private FileHandler handler;

    private Date startTime;
    private String threadId;
    //To avoid the overhead of frequent copy. Using linked HashMap.
    private LinkedHashMap<String, Object> infoMap = new LinkedHashMap<String, Object>(50, 0.5f);
    private boolean logToFile = false;
    private int logSize = 150;
    private static String appVersion = "unknown";
    private static AtomicInteger id = new AtomicInteger(0);
    private String requestId;
    private boolean rollBackable = true;

    private KVL(String name, boolean logToFile) {
        this.name = name;
        this.logToFile = logToFile;
        if (this.logToFile) {
            this.handler = FileHandlerUtil.createHandler(name);
        }
    }

    /**
     * Starts/resets log record for the given name.
     * This API is idempotent and used only at the starting of a logical block of code
     */
    public static void start(String logName, boolean logToFile) {
        KVL logger = getLogger(logName, logToFile);
        logger.start();
    }

    private void start() {
        // Reusing the thread's logger keeps the earlier name and logToFile. Only the map, the
        // start time, the id and the rollback flag are reset.
        this.infoMap.clear();
        this.startTime = new Date();
        // Example id: "1700000000000-app1-http-nio-8080-exec-3-42". The counter is static, so ids
        // stay distinct across threads even within the same millisecond.
        this.requestId = startTime.getTime() + "-" + Env.inst.appServerName + "-" + this.threadId + "-" + this.id.addAndGet(1);
        this.rollBackable = true;
    }

    /**
     * This Chains a KVL, In execution of callable by initializing a new KVL.
     * @param c
     */
    public static void callInNew(Callable c) throws Exception {
        // This throws NullPointerException if the thread has no logger. The new record always goes
        // to a file under the old logger's name.
        KVL old = loggers.get();
        callInNew(old.name, true, c);
    }

    /**
     * Parameterized version of the KVL call chain
     * @param logName
     * @param logToFile
     * @param c
     */
    public static void callInNew(String logName, boolean logToFile, Callable c) throws Exception {
        KVL old = loggers.get();
        try {
            // Clearing the slot makes start() build a fresh logger instead of resetting the
            // caller's one. The finally block puts the caller's logger back even when the callable
            // throws.
            loggers.set(null);
            try {
                //Will create a new logger
                KVL.start(logName, logToFile);
                c.call();
            } finally {
                KVL.end();
            }
        } finally {
            loggers.set(old);
        }
    }

    /**
     * Puts a set of record columns into the logger
     *
     * @param rec
     * @param cols
     */
    public static <R extends JQRecord, T extends JQTable<R>> void putRec(JQRecord<R, T> rec, JQTableColumn<R, ?, ?>... cols) {
        putRec(null, rec, cols);
    }

    /**
     * Puts a set of record columns into the logger
     *
     * @param prefix
     * @param rec
     * @param cols
     */
    public static <R extends JQRecord, T extends JQTable<R>> void putRec(String prefix, JQRecord<R, T> rec, JQTableColumn<R, ?, ?>... cols) {
        KVL logger = getLogger();
        if (logger == null) {
            return; // logging is disabled
        }
        for (JQTableColumn tc : cols) {
            Object val = rec.getValue(tc);
            if (val != null) {
                if (val instanceof Date) {
                    // Dates are formatted with the logger's own pattern here. Other values go
                    // through the column's API conversion first.
                    val = logger.df.format((Date) val);
                } else {
                    val = tc.getColMeta().convToAPI(val);
                }
            }
            // With prefix "sub" and column "id", the key is "sub_id".
            String key = prefix == null ? tc.getName() : prefix + "_" + tc.getName();
            logger._put(key, val);
        }
    }

    public static void putChecksum(Object key, String val) {
        // A null value gives a null digest, and putting null removes the key.
        String digest = val == null ? null : DigestUtils.md5Hex(val);
        putAll(key, digest);
    }

    public static void put(Object key, Object value) {
        putAll(key, value);
    }

    public static void markAsNotRollbackable() {
        // These three methods throw NullPointerException when the thread has no logger outside
        // dev.
        getLogger().rollBackable = false;
    }

    public static void markAsRollbackable() {
        getLogger().rollBackable = true;
    }

    public static boolean isRollbackable() {
        return getLogger().rollBackable;
    }

    public static void append(Object key, Object value, char joinChar) {
        if (value == null) {
            return;
        }
        if (key == null) {
            return;
        }
        Object oldVal = get(key);
        if (oldVal != null) {
            // With "a" stored and joinChar ',', appending "b" gives "a,b".
            value = oldVal.toString() + joinChar + value;
        }
        put(key, value);
    }

    /**
     * Puts all the key,value pairs into the log record
     *
     * @param kvPairs
     */
    public static void putAll(Object... kvPairs) {
        KVL logger = getLogger();
        if (logger == null) {
            return; // logging is disabled
        }
        // An odd trailing key is stored with "" as its value. A null value removes its key.
        for (int i = 0; i < kvPairs.length; i += 2) {
            logger._put(kvPairs[i], i + 1 == kvPairs.length ? "" : kvPairs[i + 1]);
        }
    }

    public static Object get(Object key) {
        KVL logger = getLogger();
        if (logger == null) {
            return null; // logging is disabled
        }
        if (key == null) {
            return null;
        }
        // Keys are looked up by String.valueOf, so an Enum key here is looked up by its toString,
        // not by name() as _put stores it.
        return logger.infoMap.get(String.valueOf(key));
    }

    public static LinkedHashMap<String, Object> getInfoHashMap() {
        return KVL.getLogger().infoMap;
    }

    private void _put(Object key, Object value) {
        if (key == null) {
            return;
        }
        // Enums are keyed by name(), so an Enum key and its name string share one entry.
        if (key instanceof Enum) {
            key = ((Enum) key).name();
        }
        key = String.valueOf(key);
        if (value == null) {

            // A null value deletes the key instead of storing it. That way get() returning null
            // means "absent".
            infoMap.remove(key);
        } else {
            if (value instanceof CBEnum) {
                value = ((CBEnum) value).entry().apiName();
            } else if (value instanceof Date) {
                value = df.format((Date) value);
            }
            infoMap.put((String) key, value);
        }
    }

    public static void incr(Object key, long incrVal) {
        KVL logger = getLogger();
        if (logger == null) {
            return; // logging is disabled
        }
        if (key == null) {
            return;
        }
        Object val = get(key);
        if (val == null) {
            val = 0L;
        }
        // A non-Long value under the key fails in dev. Elsewhere the count restarts from zero,
        // which overwrites the old value.
        if (!(val instanceof Long)) {
            if (Env.isDev()) {
                throw new RuntimeException("The object stored for " + key + " is of type " + val.getClass());
            } else {
                //Not throwing error on production
                val = 0L;
            }
        }

        logger._put(key, (Long) val + incrVal);
    }

    public static void callTime(String keyPrefix, long startTime) {
        if (keyPrefix == null) {
            return;
        }
        incr(keyPrefix + "_count", 1);
        incr(keyPrefix + "_time", (System.currentTimeMillis() - startTime));
    }

    public static void _callTime(String countPrefix, String keyPrefix, long startTime) {
        if (countPrefix == null || keyPrefix == null) {
            return;
        }
        incr(countPrefix + "_count", 1);
        // Each call stores its own timing under a numbered key. With prefix "db" on the third
        // call, the key is "db_3".
        put(keyPrefix + "_" + get(countPrefix + "_count"), (System.currentTimeMillis() - startTime));
    }

    //Add stack trace for a key only once.
    //So, if a function is called in multiple place, you will be able to get the first stack to the point
    public static boolean addStack(String key) {
        KVL logger = getLogger();
        if (logger == null || key == null) {
            return false;
        }
        // This cast throws ClassCastException if a non-String value is already stored under the
        // key.
        String val = (String) get(key);
        if (val != null) {
            return false;
        }
        String stack = getStackForLog();
        logger._put(key, stack);
        return true;
    }

    /**
     * Ends the current log.
     * This will flush the message and starts a new log
     */
    public static void end() {
        KVL logger = getLogger();
        if (logger == null) {
            return; // logging is disabled
        }
        logger._end();
    }

    /**
     * This throws NullPointerException if start() never ran on this logger. end() leaves the
     * thread's logger in place.
     */
    private void _end() {
        long timeTaken = System.currentTimeMillis() - this.startTime.getTime();
        LogRecordBuffer buf = createBuf();
        String st = df.format(this.startTime);
        buf.a(st);
        buf.a("time_taken", timeTaken).a("log_name", this.name).a("thread_id", this.threadId);
        appendProps(buf);
        if (this.logToFile) {
            buf.log(this.handler);
        } else {
            GlobalUtil.log(buf.logMsg());
        }
    }

    public static String genPropLog() {
        KVL logger = getLogger();
        if (logger == null) {
            return "";
        }
        LogRecordBuffer buf = logger.createBuf();
        logger.appendProps(buf);
        return buf.buf.toString();
    }

    private void appendProps(LogRecordBuffer buf) {

        buf.a("request_id", this.requestId());
        buf.a("app_version", this.appVersion);
        for (Map.Entry<String, Object> entry : infoMap.entrySet()) {
            buf.a(entry.getKey(), entry.getValue());
        }
        updateSize(buf);
    }

    public static void setAppVersion() throws Exception {
        // release tag read from the file
        File tagFile = new File(Env.inst.BASE_DIR + "/tag.txt");
        if (tagFile.exists()) {
            KVL.appVersion = FileUtils.readFileToString(tagFile).trim();
        }
    }

    private LogRecordBuffer createBuf() {
        return new LogRecordBuffer(this.logSize);
    }

    private void updateSize(LogRecordBuffer buf) {
        int newSize = buf.buf.length();
        //Ignore if the message is too large
        if (newSize > this.logSize && newSize < 1000) {
            logSize = newSize + 10;
        }
    }

    public static KVL getLogger() {
        KVL logger = (KVL) loggers.get();
        // Dev fails fast when the thread has no logger. Elsewhere callers get null and must check
        // for it.
        if (logger == null && Env.isDev()) {
            throw new RuntimeException("No logger configured");
        }
        return logger;
    }

    public static String requestId() {
        KVL logger = getLogger();
        return logger != null ? logger.requestId : "";
    }

    private static KVL getLogger(String name, boolean logToFile) {
        KVL curLogger = loggers.get();
        if (curLogger == null) {
            curLogger = new KVL(name, logToFile);
            loggers.set(curLogger);
            // Quotes are stripped so the thread name can't break the quoted key="value" output.
            curLogger.threadId = Thread.currentThread().getName().replace("\"", "");
        }
        return curLogger;
    }


    private static String getStackForLog() {
        try {
            StringBuilder buf = new StringBuilder(250);
            StackTraceElement[] stEls = Thread.currentThread().getStackTrace();
            int appStackIdx = 0;

            //Find the first stack element related to the app.
            for (int i = 0; i < stEls.length; i++) {
                StackTraceElement stEl = stEls[i];
                if (stEl.getClassName().startsWith(Env.inst.APP_PKG)) {
                    appStackIdx = i;
                    break;
                }
            }
            // Take 4 frames from the first app frame. If no app frame is found, take 6 frames from
            // the top, clamped to the stack length.
            int endIdx = appStackIdx + (appStackIdx > 0 ? 4 : 6);
            if (stEls.length < endIdx) {
                endIdx = stEls.length;
            }
            for (int i = appStackIdx; i < endIdx; i++) {
                appendStEl(stEls[i], buf);
            }
            return buf.toString();
        } catch (Exception ex) {
            return "Exception during stack creation " + ex;
        }
    }

    private static void appendStEl(StackTraceElement stEl, StringBuilder buf) {
        String className = stEl.getClassName();
        //quick heuristic to get just the class name by discarding the pkg.
        int idx = className.lastIndexOf('.');
        if (idx != -1) {
            // The substring keeps the dot, so with "--" before it the output reads like
            // "--.Foo.bar(12)".
            className = className.substring(idx);
        }
        buf.append("--").append(className).append('.').append(stEl.getMethodName()).append('(').append(stEl.getLineNumber()).append(')');
    }

    public static void main(String[] args) {
        for (int i = 0; i < 10; i++) {
            KVL.start("abc", false);
            String r = KVL.requestId();
            System.out.println(r);
            KVL.end();
        }
    }
}
