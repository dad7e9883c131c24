/*
 * Builds and owns the Tomcat JDBC pools for the master database and any slave databases, and
 * chooses which pool serves each connection request. initialize reads the master URL and
 * credentials, builds the provider and passes it to init. The constructor creates three master
 * pools (transactional, non-transactional and export), and initSlaves later adds a
 * non-transactional pool and an export pool for each slave name. getConn, _getTxnConn and
 * _getPseudoTxnConn pick a pool from thread state kept by Txn and QueryMode, and closeAll shuts
 * every pool down.
 */
package com.quametix.persistence;

import com.quametix.framework.env.Env;
import com.quametix.framework.sql.ConnProvider;
import com.quametix.framework.util.GlobalUtil;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.tomcat.jdbc.pool.DataSource;
import org.apache.tomcat.jdbc.pool.PoolProperties;

/**
 * Manages connection pools using the Tomcat JDBC pool
 */
public class PooledConnProvider extends ConnProvider {
    /**
     * initSlaves appends one DBInstance for each configured slave name to the slaves list here.
     */
    public static final DBClusterInstance mainCluster = new DBClusterInstance();

    public static void initialize() throws Exception {
        initialize(dbUrl(Env.reqStrProp("db.master")), dbUser("master"), dbPass("master"));
    }
    
    public static void initialize(String dbPrimary, String userName, String password) throws Exception {
        init(new PooledConnProvider(dbPrimary, userName, password));
    }
    private DataSource txnDataSource = null;
    /**
     * Keyed by slave name in the order initSlaves registers them. QueryModeHelper uses this key
     * order when no explicit slave list is configured.
     */
    Map<String, DataSource> slaveDataSources = new LinkedHashMap<String, DataSource>();
    /**
     * Uses the same keys as slaveDataSources, but each pool's URL carries the cursor-fetch
     * parameters added by appendExportParams.
     */
    Map<String, DataSource> slaveExportSources = new LinkedHashMap<String, DataSource>();    
    private DataSource masterNonTxnDataSource = null;
    private DataSource exportDataSource = null;
    
    private PooledConnProvider(String dbPrimary, String userName, String password) throws Exception {
        txnDataSource = createDataSource(dbPrimary, userName, password, "master.txn", true);
        masterNonTxnDataSource = createDataSource(dbPrimary, userName, password, "master.nontxn", false);
        // The export pool uses separate export credentials and a URL with cursor-fetch parameters,
        // so the driver fetches large reads in batches.
        exportDataSource = createExportDataSource(dbPrimary, 
                dbUser("export"), dbPass("export"), "master.export", false);
    }            
    
    public void initSlaves() {
        String[] urls = Env.getSlaveNames();
        if(urls == null) {
            return;
        }
        for(String slaveDB: urls) {
            String url = dbUrl(slaveDB);
            mainCluster.slaves.add(new DBInstance(slaveDB));
            slaveDataSources.put(slaveDB, 
                    createDataSource(url, dbUser("slave"), dbPass("slave"), "slave.nontxn", false));            
            slaveExportSources.put(slaveDB, 
                    createExportDataSource(url, dbUser("slave"), 
                            dbPass("slave"), "slave.export", false)); 
        }
    }
       
    private DataSource createDataSource(String dbUrl, String userName, String password, String dbType, boolean isTxn) {
        PoolProperties p = commonProps(dbUrl, userName, password, dbType);
        // Transactional pools hand out connections with auto-commit off, so their work must be
        // committed explicitly. The other pools commit each statement automatically.
        p.setDefaultAutoCommit(!isTxn);
        DataSource ds = new DataSource();
        ds.setPoolProperties(p);
        return ds;
    }

    private DataSource createExportDataSource(String dbUrl, String user, String password, String dbType, boolean isTxn) {
        dbUrl = appendExportParams(dbUrl); 
        DataSource ds = createDataSource(dbUrl, user, password, dbType, isTxn);
        ds.getPoolProperties();
        return ds;
    }
    
    /**
     * Adds cursor fetching and a fetch size to a JDBC URL using the right separator. "db" becomes
     * "db?useCursorFetch=true&defaultFetchSize=N" and "db?a=b" becomes
     * "db?a=b&useCursorFetch=...". A URL already ending in ? or & gets the parameters appended
     * directly. N is the value returned by Env.v(1000, 4).
     */
    private static String appendExportParams(String dbUrl) {
        String params = "useCursorFetch=true&defaultFetchSize=" 
                + Env.v(1000, 4);
        if(dbUrl.endsWith("?") || dbUrl.endsWith("&")) {
            dbUrl += params;
        }else if(dbUrl.contains("?")) {
            dbUrl += ("&" + params);
        }else {
            dbUrl += ("?" + params);
        }
        return dbUrl;
    }

    private PoolProperties commonProps(String dbUrl, String userName, String password, String dbType) {
        PoolProperties p = new PoolProperties();
        p.setUrl(dbUrl);

        p.setDriverClassName("com.mysql.jdbc.Driver");
        p.setUsername(userName);
        p.setPassword(password);
        p.setJmxEnabled(false);

        p.setTestWhileIdle(false);
        // Each borrowed connection is checked with this query. The check is skipped if the same
        // connection already passed within the 15000 ms validation interval set below.
        p.setValidationQuery("select 1");
        p.setTestOnBorrow(true);
        p.setTestOnReturn(false);

        p.setDefaultTransactionIsolation(Connection.TRANSACTION_READ_COMMITTED);

        p.setLogAbandoned(false);
        p.setRemoveAbandoned(true);
        p.setJdbcInterceptors("com.quametix.jdbc.pool.interceptor.CommFailureInterceptor");
        // A borrower waits up to 10 seconds for a free connection before the pool gives up.
        p.setMaxWait(10000);
        
        // The array must hold at least four values, read in order as initial size, minimum idle,
        // maximum active and abandoned-connection timeout. The key is "db." plus the pool type,
        // for example db.master.txn.
        int[] initializerValues = Env.getDBInitializeValues("db." + dbType);
        
        p.setInitialSize(initializerValues[0]);
        p.setMinIdle(initializerValues[1]);
        p.setMaxActive(initializerValues[2]);
        p.setRemoveAbandonedTimeout(initializerValues[3]);

        p.setValidationInterval(15000);

        // Every 15 seconds the evictor closes connections idle for more than 30 seconds, keeping
        // at least the minimum idle count.
        p.setTimeBetweenEvictionRunsMillis(15000);
        p.setMinEvictableIdleTimeMillis(30000);
        return p;
    }
    
    /**
     * Requires the registered provider to be a PooledConnProvider. close(true) also closes
     * connections that are currently borrowed.
     */
    public static void closeAll() {
        PooledConnProvider prov = (PooledConnProvider) ConnProvider.getInst();
        prov.txnDataSource.close(true);
        prov.masterNonTxnDataSource.close(true);
        prov.exportDataSource.close(true);
        for(DataSource ds: prov.slaveDataSources.values()) {
        	ds.close(true);
        }
        
        for(DataSource ds: prov.slaveExportSources.values()) {
        	ds.close(true);
        }
    }
    
    public Connection getConn() throws SQLException {
        // A transaction bound to this thread always keeps its own connection. Otherwise a selected
        // slave name routes to that slave's pool, and with no slave selected the master
        // non-transactional pool is used.
        Txn t = Txn.txnHolder.get();
        if(t != null) {
            return t.getConnection();
        }else if(QueryMode.currentSlaveDB() == null) {
        	return masterNonTxnDataSource.getConnection();
        } else if(QueryMode.currentSlaveDB() != null) {
            return getSlaveTxnConn(QueryMode.CURRENT_SLAVE_DB.get());
        }else{
        	return masterNonTxnDataSource.getConnection();
        }
    }

    /**
     * The name must be one registered by initSlaves, since a lookup by any other name finds no
     * pool.
     */
    public Connection getSlaveTxnConn(String dbName) throws SQLException {
        return slaveDataSources.get(dbName).getConnection();
    }
    
    static Connection _getTxnConn() throws SQLException {
        return ((PooledConnProvider) getInst()).txnDataSource.getConnection();
    }
    
    /**
     * Serves export work from the export pool of the slave selected on this thread, or from the
     * master export pool when no slave is selected.
     */
    static Connection _getPseudoTxnConn() throws SQLException {
        String slave = QueryMode.CURRENT_SLAVE_DB.get();
        if(slave != null) {
            return ((PooledConnProvider) getInst()).
                    slaveExportSources.get(slave).getConnection() ;
        }
        return ((PooledConnProvider) getInst()).exportDataSource.getConnection() ;
    }

    
    public void printConnProps() {
    	GlobalUtil.log("============== ATTENTION ==============");
    	GlobalUtil.log("Txn Datasource ");
    	GlobalUtil.log("==============");                    
    	printPoolProps((PoolProperties) txnDataSource.getPoolProperties());
    	
    	GlobalUtil.log("Non Txn Datasource");
    	GlobalUtil.log("===================");
    	printPoolProps((PoolProperties) masterNonTxnDataSource.getPoolProperties());
    	
    	GlobalUtil.log("Export Non Txn Datasource");
    	GlobalUtil.log("==========================");
    	printPoolProps((PoolProperties) exportDataSource.getPoolProperties());
    	
    	GlobalUtil.log("Slave DB");
    	GlobalUtil.log("==========");
    	for (Map.Entry<String, DataSource> ds: slaveDataSources.entrySet()) {
    		GlobalUtil.log(ds.getKey());
    		GlobalUtil.log("------------- ");
    		printPoolProps((PoolProperties) ds.getValue().getPoolProperties());
    	}
    	
    	GlobalUtil.log("Slave export DB");
    	GlobalUtil.log("================");
    	for (Map.Entry<String, DataSource> ds: slaveExportSources.entrySet()) {
    		GlobalUtil.log(ds.getKey());
    		GlobalUtil.log("---------------");
    		printPoolProps((PoolProperties) ds.getValue().getPoolProperties());
    	}
    }
    
    /**
     * Logs the URL, user name and pool sizing, but not the password.
     */
    private void printPoolProps(PoolProperties props) {
    	GlobalUtil.log("URL " + props.getUrl() + "");
    	GlobalUtil.log("username " + props.getUsername());
    	GlobalUtil.log("Initial Size " + props.getInitialSize());
    	GlobalUtil.log("Min Idle Conn " + props.getMinIdle());
    	GlobalUtil.log("Max Active " + props.getMaxActive());
    	GlobalUtil.log("Remove Abandon timeout " + props.getRemoveAbandonedTimeout());
    	GlobalUtil.log("");
    }
    
    /**
     * Prints the appendExportParams output for a URL with no query, an empty query, one parameter
     * and a trailing ampersand.
     */
    public static void main(String[] args) {
        System.out.println(appendExportParams("afsfs"));
        System.out.println(appendExportParams("afsfs?"));
        System.out.println(appendExportParams("afsfs?afs=bb"));
        System.out.println(appendExportParams("afsfs?afs=bb&"));
    }
}
