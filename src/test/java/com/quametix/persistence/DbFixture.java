/*
 * Both entry points install a connection provider, simple or pooled, and then run the shared init.
 * init starts KVL, sets up the jOOQ configuration and, on its first call only, drops every
 * application table and recreates the tables from schema.sql. Later calls, whether from other test
 * classes or a switch to pooled connections, keep the rows already inserted.
 */
package com.quametix.persistence;

import com.quametix.app.models.Site;
import com.quametix.framework.env.Env;
import com.quametix.framework.jooq.JQConfigProvider;
import com.quametix.framework.metamodel.Table;
import com.quametix.framework.sql.ConnProvider;
import com.quametix.framework.sql.ConnectionUtil;
import com.quametix.logging.KVL;

import java.io.File;
import java.util.List;

import org.apache.commons.io.FileUtils;

/**
 * Joins the framework to the example application's database as a program does, and creates the
 * example's tables from its db/schema.sql once per run.
 */
public class DbFixture {

    private static boolean schemaLoaded = false;

    public static void simple() throws Exception {
        ConnProvider.init(new SimpleConnProvider());
        init();
    }

    public static void pooled() throws Exception {
        PooledConnProvider.initialize();
        init();
    }

    /**
     * Synchronized so that two callers cannot both see schemaLoaded as false and build the schema
     * twice.
     */
    private static synchronized void init() throws Exception {
        KVL.start("test", false);
        JQConfigProvider.init();
        List<Table> tables = Env.appTables();
        if (!schemaLoaded) {
            for (Table t : tables) {
                ConnectionUtil.update("drop table if exists " + t.getName());
            }
            String schema = FileUtils.readFileToString(new File(Env.inst.DB_DIR, "schema.sql"), "UTF-8");
            // Statements are split on every semicolon, and only those containing "create table"
            // are run, so any other statement in the file is skipped.
            for (String sql : schema.split(";")) {
                if (sql.contains("create table")) {
                    ConnectionUtil.update(sql);
                }
            }
            schemaLoaded = true;
        }
    }

    public static Site site(String name) throws Exception {
        Site s = new Site().name(name);
        s.dbInsert();
        return s;
    }
}
