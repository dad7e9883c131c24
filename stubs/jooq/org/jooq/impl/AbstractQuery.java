// Stand-in for jOOQ 1.6.9's org.jooq.impl.AbstractQuery (which stubs/jooq/OpenJooq.java leaves out of
// the opened classes), written from what its subclasses call. Its execute path calls the hooks of the
// private fork's ExtendedConfiguration: modify before rendering, handleException on an SQLException,
// and close once the statement is done.
package org.jooq.impl;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import org.jooq.Configuration;
import org.jooq.ConfigurationRegistry;
import org.jooq.ExtendedConfiguration;
import org.jooq.Query;
import org.jooq.exception.DetachedException;

public abstract class AbstractQuery extends AbstractQueryPart implements Query {

    private static final long serialVersionUID = 1L;
    public static final JooqLogger log = JooqLogger.getLogger(AbstractQuery.class);

    public AbstractQuery(Configuration configuration) {
        super(configuration);
    }

    @Override
    public int execute() throws SQLException, DetachedException {
        if (!isExecutable()) {
            return 0;
        }
        Configuration c = ConfigurationRegistry.provideFor(getConfiguration());
        if (c == null) {
            c = getConfiguration();
        }
        ExtendedConfiguration ext = c instanceof ExtendedConfiguration ? (ExtendedConfiguration) c : null;
        Connection con = c.getConnection();
        if (con == null) {
            throw new DetachedException("Cannot execute query. No Connection configured");
        }
        attach(c);
        PreparedStatement st = null;
        try {
            if (ext != null) {
                ext.modify(this);
            }
            String sql = create(c).render(this);
            st = prepare(c, sql);
            create(c).bind(this, st);
            return execute(c, st);
        } catch (SQLException e) {
            if (ext != null) {
                ext.handleException(e, con);
            }
            throw e;
        } finally {
            if (!keepStatementOpen()) {
                JooqUtil.safeClose(st);
                if (ext != null) {
                    ext.close(null, null, con);
                }
            }
        }
    }

    public boolean keepStatementOpen() {
        return false;
    }

    public PreparedStatement prepare(Configuration configuration, String sql) throws SQLException {
        return configuration.getConnection().prepareStatement(sql);
    }

    public int execute(Configuration configuration, PreparedStatement statement) throws SQLException {
        return statement.executeUpdate();
    }

    public boolean isExecutable() {
        return true;
    }
}
