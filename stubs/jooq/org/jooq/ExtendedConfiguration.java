// Stand-in for org.jooq.ExtendedConfiguration of the private jOOQ fork: a configuration with hooks
// that the query execution path (org.jooq.impl.AbstractQuery in stubs/jooq) calls.
package org.jooq;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public interface ExtendedConfiguration extends Configuration {

    /** Called before the query is rendered. */
    void modify(Query query);

    /** Called once the query is done with its connection. */
    void close(ResultSet rs, Statement st, Connection con);

    /** Called when executing the query throws an SQLException. */
    void handleException(SQLException e, Connection con);
}
