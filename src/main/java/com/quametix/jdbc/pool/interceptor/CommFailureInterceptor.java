package com.quametix.jdbc.pool.interceptor;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.SQLException;

import org.apache.tomcat.jdbc.pool.ConnectionPool;
import org.apache.tomcat.jdbc.pool.JdbcInterceptor;
import org.apache.tomcat.jdbc.pool.PooledConnection;

/**
 * Pool interceptor that drops a connection from the pool once a call on it fails with a
 * communication failure (SQL state class 08), so a broken connection is not handed out again. It
 * also answers unwrap(PooledConnection.class) with the pool's entry of the connection, which the
 * transactions (Txn) check for a discarded connection.
 */
public class CommFailureInterceptor extends JdbcInterceptor {

    /**
     * Set by reset() from the pool.
     */
    private PooledConnection pooled;

    @Override
    public void reset(ConnectionPool parent, PooledConnection con) {
        this.pooled = con;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        // unwrap and isWrapperFor with PooledConnection.class are answered here and never reach
        // the driver.
        if (pooled != null && args != null && args.length == 1 && args[0] == PooledConnection.class) {
            if (method.getName().equals("unwrap")) {
                return pooled;
            } else if (method.getName().equals("isWrapperFor")) {
                return true;
            }
        }
        try {
            return super.invoke(proxy, method, args);
        } catch (Throwable ex) {
            if (pooled != null && isCommFailure(ex)) {
                // Marking the entry discarded stops the pool from handing it out again once it
                // comes back.
                pooled.setDiscarded(true);
            }
            throw ex;
        }
    }

    static boolean isCommFailure(Throwable th) {
        // The whole cause chain is checked, so a wrapped SQLException with a state such as "08S01"
        // still counts.
        for (; th != null; th = th.getCause()) {
            if (th instanceof SQLException && ((SQLException) th).getSQLState() != null
                    && ((SQLException) th).getSQLState().startsWith("08")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Marks the pooled connection behind con as discarded when ex is a communication failure; a
     * connection that does not come from the pool is left alone.
     */
    public static void discardedIfNeeded(Exception ex, Connection con) throws SQLException {
        // isWrapperFor is checked first, so a connection without this interceptor is never
        // unwrapped.
        if (con != null && isCommFailure(ex) && con.isWrapperFor(PooledConnection.class)) {
            con.unwrap(PooledConnection.class).setDiscarded(true);
        }
    }
}
