package com.quametix.app.config;

import com.quametix.app.leads.LeadApi;
import com.quametix.app.models.Tables;
import com.quametix.framework.env.Env;
import com.quametix.framework.metamodel.SegmentConfig;
import com.quametix.framework.web.FormatterUtil;
import com.quametix.framework.metamodel.Table;

import java.util.List;

/**
 * The example application's environment: its files are under example/ and its tables are those
 * of Defns, segmented by site.
 */
public class AppEnv extends Env<AppEnv> {

    private List<Table> tables;

    /**
     * sites is the table that customers reference through $segmentFK.
     */
    public AppEnv() {
        super("example", "com.quametix.app");
        segmentTable("sites");
        FormatterUtil.configureLocaleHelper(new UsLocale());
    }

    /**
     * Synchronized, so concurrent first calls generate the tables and register the leads API only
     * once; later calls return the same list.
     */
    @Override
    protected synchronized List<Table> getTables() throws Exception {
        if (tables == null) {
            tables = Defns.genTables();
            SegmentConfig.configureSegmentCol(Tables.qsites.id);
            LeadApi.define();
        }
        return tables;
    }
}
