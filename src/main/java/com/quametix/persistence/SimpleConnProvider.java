/*
 * Connection provider that opens a fresh, unpooled MySQL connection on every request through
 * DriverManager. It uses either explicit settings or the URL and "master" credentials from
 * ConnProvider. initConnProvider installs a default instance as the global provider, and main is a
 * standalone check that streams a table.
 */
package com.quametix.persistence;

import com.quametix.framework.sql.ConnProvider;
import com.mysql.jdbc.Driver;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class SimpleConnProvider extends ConnProvider {
    private String dbUrl = null;
    private String userName = null;
    private String password = null;

    static {
        // Runs once at class load; a registration failure surfaces as a class-initialization
        // error, making the class unusable.
        try {
            DriverManager.registerDriver(new Driver());
        } catch (Exception exp) {
            throw new RuntimeException("problem while loading JDBC driver", exp);
        }
    }

    public SimpleConnProvider() {
        this(ConnProvider.dbUrl(), ConnProvider.dbUser("master"), ConnProvider.dbPass("master"));
    }

    public SimpleConnProvider(String dbUrl) {
        this(dbUrl, ConnProvider.dbUser("master"), ConnProvider.dbPass("master"));
    }

    public SimpleConnProvider(String dbUrl, String userName, String password) {
        this.dbUrl = dbUrl;
        this.userName = userName;
        this.password = password;
    }

    public static void initConnProvider() {
        ConnProvider.init(new SimpleConnProvider());
    }

    public Connection getConn() throws SQLException {
        // There is no caching or pooling: every call opens a new physical connection that the
        // caller must close.
        return DriverManager.getConnection(dbUrl, userName, password);
    }

    public static void main(String[] args) throws SQLException {
        SimpleConnProvider connProv = new SimpleConnProvider("jdbc:mysql://localhost:3306/quametix_dev?defaultFetchSize=1000&useCursorFetch=true", "root", null);
        Connection conn = connProv.getConn();
        Statement s = conn.createStatement();
        System.out.println(s.getFetchSize());
        ResultSet rs = s.executeQuery("select * from tp_integ_logs");
        StringBuilder buf = new StringBuilder();
        int index = 0;
        while (rs.next()) {
            rs.getObject(1);
            // Progress markers land just before and at each thousand-row boundary: 0, 990, 1000,
            // 1990, 2000 and so on, then the final count.
            if(index % 1000 == 990) {
                System.out.println(index);
            }

            if(index % 1000 == 0) {
                System.out.println(index);
            }
            buf.append(index++);
        }

        System.out.println(index);
    }
}
