/*
 * Runs raw SQL strings against either the master database or a named slave, opening a fresh
 * connection through SimpleConnProvider for each call. The four public methods only choose the
 * provider: the no-argument constructor for master, or one built from ConnProvider.dbUrl for a
 * slave name. selectQuery and updateQuery then run the statement and close every JDBC resource
 * they opened before returning.
 */
package com.quametix.persistence;

import com.quametix.framework.sql.ConnProvider;
import com.quametix.framework.sql.ConnectionUtil;
import com.quametix.framework.util.GlobalUtil;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class AdminDBAction {
	
	/**
	 * The handler gets the open ResultSet and must finish reading it inside handleResult, because
	 * the result set is closed as soon as the handler returns.
	 */
	public static void masterSelectQuery(String sql, ConnectionUtil.RsHandler rs) throws SQLException, Exception {
        SimpleConnProvider simpleConProvider = new SimpleConnProvider();
        selectQuery(simpleConProvider, sql, rs);
    }
	
	public static void slaveSelectQuery(String slaveDBName, String sql, ConnectionUtil.RsHandler rs) throws SQLException, Exception {
	        SimpleConnProvider simpleConProvider = new SimpleConnProvider(ConnProvider
	                .dbUrl(slaveDBName));
	        selectQuery(simpleConProvider, sql, rs);
	}

    public static void masterUpdateQuery(String sql) throws SQLException {
        SimpleConnProvider simpleConProvider = new SimpleConnProvider();
        updateQuery(simpleConProvider, sql);

    }

    public static void slaveUpdateQuery(String slaveDBName, String sql ) throws SQLException {
            SimpleConnProvider simpleConProvider = new SimpleConnProvider(
                    ConnProvider.dbUrl(slaveDBName));
            updateQuery(simpleConProvider, sql);
    }

    /**
     * Exceptions from connecting, executing or the handler are logged and rethrown to the caller.
     */
    private static void selectQuery(SimpleConnProvider simpleConProv, String sql, ConnectionUtil.RsHandler rs)
            throws SQLException, Exception {
        Statement st = null;
        Connection con = null;
        ResultSet resultSet = null;
        try {

            con = simpleConProv.getConn();
            st = con.createStatement();
            resultSet = st.executeQuery(sql);
            rs.handleResult(resultSet);

        } catch (Exception e) {
            GlobalUtil.log(e);
            throw e;
        } finally {
            // Resources are closed in the reverse order of opening, and the null checks cover a
            // failure that happens before the connection, statement or result set exists.
            if (resultSet != null)
                resultSet.close();
            if (st != null)
                st.close();
            if (con != null)
                con.close();
        }
    }
    
    /**
     * Like selectQuery, a failed update is logged and reported to the caller as an SQLException.
     */
    private static void updateQuery(SimpleConnProvider simpleConProv , String sql) throws SQLException {
        Connection con = null;
        Statement st = null;
        
        try {

            con = simpleConProv.getConn();
            st = con.createStatement();
            // The update count is discarded, so callers cannot tell how many rows changed.
            st.executeUpdate(sql);

        } catch (Exception e) {
            GlobalUtil.log(e);
            // Non-SQL exceptions are wrapped so the method keeps its narrower throws clause, while
            // an SQLException passes through unchanged.
            throw e instanceof SQLException ? (SQLException) e : new SQLException(e);
        } finally {
            if (st != null)
                st.close();
            if (con != null)
                con.close();
        }

    }
}
