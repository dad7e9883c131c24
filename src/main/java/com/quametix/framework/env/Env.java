package com.quametix.framework.env;

import com.quametix.framework.api.ApiModel;
import com.quametix.framework.metamodel.Table;
import com.quametix.framework.util.GlobalUtil;
import com.quametix.framework.util.StringUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.json.JSONObject;

public class Env<U extends Env> {

    public static enum EnvType {
        dev, prod
    }

    /**
     * Created through createInst, so the concrete class comes from the "env.class" system
     * property, and a load or instantiation failure makes class initialization of Env itself fail.
     */
    public static final Env inst = createInst();
    public static final String serverIp = initIp();
    public static final int json_indent = 4;
    public final String BASE_DIR;

    public final String DB_DIR;
    public final String fixtures_dir;

    public final String FRM_SRC_DIR;
    public final String APP_SRC_DIR;
    public final String WEB_APP_DIR;
    public final String WEB_INF_DIR;
    public final String APP_PKG;
    public final String APP_DIR;
    public final String TEXT_DIR;

    public final String ADMIN_CONSOLE = "/admin-console";
    public final String DOCS_SUBDOMAIN = "apidocs";
    public final String IMPORTDOCS_PREFIX = "/docs/import";

    public final String META_PREFIX = "/meta/v1";
    public final String META_ACTION = "/actions";
    public final String META_TRIGGER = "/events";
    public final String META_SUBSCRIBE = "/hooks/zapier/subscribe";
    public final String META_UNSUBSCRIBE = "/hooks/zapier/unsubscribe";

    public final String appServerName;
    private final Properties envProps;
    private final EnvType envType;
    private String segmentTable;
    private String domain;

    public static final String devPrefix = "__dev__";

    public Env() {
        this(".", "com.quametix.app");
    }

    public Env(String baseDir, String appPkg) {
        BASE_DIR = baseDir;
        APP_PKG = appPkg;
        FRM_SRC_DIR = GlobalUtil.path(baseDir, "cb-fw/src");
        APP_SRC_DIR = GlobalUtil.path(baseDir, "cb-app/src");
        APP_DIR = GlobalUtil.path(APP_SRC_DIR, APP_PKG.replace('.', '/'));

        DB_DIR = GlobalUtil.path(baseDir, "db");
        fixtures_dir = GlobalUtil.path(DB_DIR, "qa");

        WEB_APP_DIR = GlobalUtil.path(baseDir, "webapp");
        WEB_INF_DIR = GlobalUtil.path(WEB_APP_DIR, "WEB-INF");

        TEXT_DIR = GlobalUtil.path(baseDir, "text");

        // Must run after WEB_APP_DIR is set, because confDir() builds the default conf path from
        // it; envType, domain and appServerName all depend on the loaded properties.
        envProps = loadEnvPropertiesFile();
        // valueOf throws if "environment.name" is missing or is not exactly "dev" or "prod", so a
        // bad conf file stops construction.
        envType = EnvType.valueOf(envProps.getProperty("environment.name"));
        domain = envProps.getProperty("domain.name");
        appServerName = envProps.getProperty("app.server.name");
    }

    private Properties loadEnvPropertiesFile() {
        BufferedInputStream inp = null;
        try {
            Properties props = new Properties();
            // The "cb.env.conf" system property overrides the default location of
            // webapp/conf/environment.conf.
            String fileName = System.getProperty("cb.env.conf");
            if (fileName == null) {
                fileName = confDir() + "/environment.conf";
            }
            File f = new File(fileName);
            System.out.println("Loading env.conf from " + f.getAbsolutePath());

            inp = new BufferedInputStream(new FileInputStream(f));
            props.load(inp);
            return props;
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        } finally {
            IOUtils.closeQuietly(inp);
        }
    }

    public String confDir() {
        return WEB_APP_DIR + "/conf";
    }

    public static <T> T v(T production, T devMode) {
        return (GlobalUtil.isServerInDevMode()) ? devMode : production;
    }

    /**
     *
     * void str = v("scan-time", "5009", "1"); => returns 5009 for production
     * 1 for dev mode or property which is defined in property file
     *
     * void str = v("scan-time", 5009L, 1L); => returns 5009 for production
     * 1 for dev mode
     *
     * void bool = v("try-it", false, true); => returns false for production
     * true for dev mode
     *
     * @param propName the name of the property
     * @param production the production value of the property
     * @param devMode the dev mode value of the property
     * @return
     */
    public static <T> T v(String propName, T production, T devMode) {
        // The type check and the parsing below use whichever value is non-null, preferring the
        // production value, so both arguments are expected to share one boxed type.
        T objToCheck = production != null ? production : devMode;
        if (objToCheck == null) {
            throw new RuntimeException("Both values cannot be null");
        }
        Class c = objToCheck.getClass();

        if (GlobalUtil.isServerInDevMode()) {
            // The supported-type check is only enforced in dev mode; in prod an unsupported type
            // falls through to the "Unhandled type" exception, but only when the property is set.
            GlobalUtil.assert_(vtypes.contains(c));
        }
        // A property that is present always wins over both defaults, whatever the mode; prop()
        // trims it and returns null for blank values.
        String val = Env.prop(propName);
        if (val == null) {
            return v(production, devMode);
        }

        if (c == Integer.class) {
            // Numeric parsing throws NumberFormatException on malformed values instead of falling
            // back to a default.
            return (T) new Integer(val);
        } else if (c == Long.class) {
            return (T) new Long(val);
        } else if (c == Boolean.class) {
            // Boolean.valueOf gives true only for "true" in any case, so any other text reads as
            // false.
            return (T) Boolean.valueOf(val);
        } else if (c == Double.class) {
            return (T) new Double(val);
        } else if (c == Float.class) {
            return (T) new Float(val);
        } else if (c == String.class) {
            return (T) val;
        }
        throw new RuntimeException("Unhandled type " + c.getName() + " for property " + propName);
    }

    /**
     * Declared after inst, so any call from createInst or the constructor that reaches the
     * dev-mode assert would still see this list as null.
     */
    private static final List vtypes = Arrays.asList(Integer.class, Long.class, Boolean.class, Double.class, Float.class, String.class);

    public static String domain() {
        return inst.domain;
    }

    public static String segmentTable() {
        return inst.segmentTable;
    }

    public static boolean isProd() {
        return inst.envType == EnvType.prod;
    }

    public static boolean isDev() {
        return inst.envType == EnvType.dev;
    }

    public static EnvType envType() {
        return inst.envType;
    }

    public static String encoding() {
        return "UTF-8";
    }

    /**
     * Returns the required property with the given name. Exception is thrown if
     * property is not available
     *
     * @param propName
     * @return
     */
    public static String reqStrProp(String propName) {
        String val = Env.prop(propName);
        if (val == null) {
            // The message is only the property name, so the name is what shows up in logs.
            throw new RuntimeException(propName);
        }
        return val.trim();
    }

    /**
     *
     * returns true if the property's value is equal to "true" else false
     *
     * @param propName
     * @param defaultVal
     * @return
     */
    public static boolean bool(String propName, boolean defaultVal) {
        String val = prop(propName);
        if (val == null) {
            return defaultVal;
        }
        // The match is case-sensitive: "True" or "TRUE" yields false, unlike v(), which uses
        // Boolean.valueOf.
        return val.equals("true");
    }

    public static boolean isBetaFeatureEnabled(String betaFeatureName) {
        // Beta features are off in production and on in dev unless "betafeature.<name>.enabled"
        // says otherwise.
        return Env.v(("betafeature." + betaFeatureName + ".enabled"), false, true);
    }

    /**
     *
     * parse the property's value and returns integer value else returns default
     * value
     *
     * @param propName
     * @param defaultVal
     * @return
     */
    public static Integer intProp(String propName, Integer defaultVal) {
        String val = prop(propName);
        if (val == null) {
            return defaultVal;
        }
        return Integer.parseInt(val);
    }

    /**
     * The slave databases, from the comma separated "db.slaves"; null when there are none.
     */
    public static String[] getSlaveNames() {
        return strArrayProp("db.slaves", ",");
    }

    /**
     * Return the initialization values for db
     *
     * @param prop
     * @return
     */
    public static int[] getDBInitializeValues(String prop) {
        String value = prop(prop);
        // Throws NullPointerException if the property is absent, because there is no default here.
        String[] propValues = value.split(",");
        // Exactly four comma-separated integers are required, for example "1, 2, 3, 4" gives
        // {1,2,3,4}.
        GlobalUtil.assert_(propValues.length == 4);
        int[] values = new int[4];
        int i = 0;
        for (String v : propValues) {
            values[i] = Integer.parseInt(v.trim());
            i++;
        }
        return values;
    }

    /**
     *
     * parse the property's value and returns long value else returns default
     * value
     *
     * @param propName
     * @param defaultVal
     * @return
     */
    public static Long longProp(String propName, Long defaultVal) {
        String val = prop(propName);
        if (val == null) {
            return defaultVal;
        }
        return Long.parseLong(val);
    }

    /**
     *
     * split the property's value which has comma separator
     *
     * @param propName
     * @param separator
     * @return
     */
    public static String[] strArrayProp(String propName, String separator) {
        String val = prop(propName);
        if (val == null) {
            return null;
        }
        // The separator parameter is ignored; values are always split on commas.
        String[] valArr = val.split(",");
        List<String> newArr = new ArrayList<String>(valArr.length);
        for (int i = 0; i < valArr.length; i++) {
            String item = valArr[i];
            // Blank entries are dropped, so " a, ,b " gives ["a","b"], and a list with no
            // non-blank entry returns null rather than an empty array.
            item = StringUtils.stripToNull(item);
            if (item != null) {
                newArr.add(item);
            }
        }
        return newArr.isEmpty() ? null : newArr.toArray(new String[newArr.size()]);
    }

    /**
     *
     * returns the string of property which has given default value
     *
     * @param propName
     * @param defaultVal
     * @return
     */
    public static String prop(String propName, String defaultVal) {
        String prop = prop(propName);
        return prop != null ? prop : defaultVal;
    }

    /**
     * Returns the property with the given name. If property is not available
     * null is returned
     *
     * @param propName
     * @return
     */
    public static String prop(String propName) {
        return org.apache.commons.lang3.StringUtils.trimToNull(inst._prop(propName));
    }

    protected String _prop(String propName) {
        // System properties take precedence over the environment file.
        String value = System.getProperty(propName);
        if (value == null) {
            value = envProps.getProperty(propName);
        }
        return value;
    }

    public static String prefixDev(String tok) {
        // Only in dev is the "__dev__" prefix added, keeping dev and prod names apart.
        return isDev() ? (devPrefix + tok) : tok;
    }

    /**
     * Fluent setter for subclasses; U is the subclass type, so calls can chain.
     */
    protected U segmentTable(String table) {
        this.segmentTable = table;
        return (U) this;
    }

    private static Env createInst() {
        try {
            ClassLoader loader = Thread.currentThread().getContextClassLoader();
            String clsName = System.getProperty("env.class", "com.quametix.app.config.AppEnv");
            Class c = loader.loadClass(clsName);
            // Needs a public no-arg constructor; the class is loaded through the context class
            // loader.
            Env e = (Env) c.newInstance();
            return e;
        } catch (Exception ex) {
            throw GlobalUtil.asRtExp(ex);
        }
    }

    /**
     * Subclasses override this and the other hooks that throw UnsupportedOperationException.
     */
    protected List<Table> getTables() throws Exception {
        throw new UnsupportedOperationException();
    }

    public static List<Table> appTables() throws Exception {
        return inst.getTables();
    }

    public void callDocs(String path, HttpServletRequest req, HttpServletResponse resp) throws Exception {
        // no op
    }

    public static boolean isInited() {
        // Always true once Env has initialized, because a failed createInst throws during class
        // initialization.
        return inst != null;
    }

    private static String initIp() {
        try {
            InetAddress addr = InetAddress.getLocalHost();
            return addr.getHostAddress();
        } catch (Exception ex) {
            throw GlobalUtil.asRtExp(ex);
        }
    }

    public ApiModel createApiModel(HttpServletRequest req) throws Exception {
        throw new UnsupportedOperationException();
    }

    /**
     * The model of an API request; an application with its own ApiModel overrides this.
     */
    public ApiModel createApiModel(HttpServletRequest req, HttpServletResponse resp) throws Exception {
        return new ApiModel(req, resp);
    }

    public String apiDocPrefix(boolean absolute) {
        throw new UnsupportedOperationException();
    }

    public String importDocPrefix(boolean absolute) {
        throw new UnsupportedOperationException();
    }

    public static String fullConfFilePath(String confFile) {
        return new File(inst.confDir() + "/" + confFile).getAbsolutePath();
    }

    public static JSONObject readJsonConf(String confFile) {
        try {
            return new JSONObject(FileUtils.readFileToString(new File(fullConfFilePath(confFile))));
        } catch (Exception ex) {
            throw GlobalUtil.asRtExp(ex);
        }
    }

    /**
     * Reads the text from config
     *
     * @param moduleName name of the module
     * @param actionName name of the file
     * @return
     * @throws IOException
     */
    public static List<String> readMetaText(String moduleName, String actionName) throws IOException {
        File f = new File(Env.textConfigPath(moduleName, actionName));
        if (!f.exists()) {
            // A missing file yields null rather than an empty list.
            return null;
        }
        return FileUtils.readLines(f);
    }

    /**
     * Reads a Json file under the module's meta directory
     *
     * @param ModuleName name of the module
     * @param FileName name of the file
     * @return
     */
    public static JSONObject readMetaConf(String ModuleName, String FileName) {
        try {
            return new JSONObject(FileUtils.readFileToString(new File(Env.metaPath(ModuleName, FileName))));
        } catch (Exception ex) {
            throw GlobalUtil.asRtExp(ex);
        }
    }

    public static String metaPath(String moduleName, String fileName) {
        return GlobalUtil.path(GlobalUtil.path(Env.inst.WEB_APP_DIR, moduleName), "meta/" + fileName);
    }

    public static String textConfigPath(String moduleName, String FileName) {
        return GlobalUtil.path(GlobalUtil.path(Env.inst.TEXT_DIR, moduleName), FileName);
    }
}
