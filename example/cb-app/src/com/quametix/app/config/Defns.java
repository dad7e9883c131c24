/*
 * Each underscore method describes one table through the fluent calls on the Table it is given.
 * genTables passes this class to TableUtil.createModels and returns the resulting list, which
 * AppEnv.getTables caches after its first call.
 */
package com.quametix.app.config;

import com.quametix.framework.metamodel.EnumColumn;
import com.quametix.framework.metamodel.Table;
import com.quametix.framework.metamodel.TableUtil;

import java.util.List;

/**
 * The example application's tables, in the order they are created.
 */
public class Defns {

    public static List<Table> genTables() throws Exception {
        return TableUtil.createModels(Defns.class, Table.class);
    }

    void _sites(Table t) {
        t.$id().$auto();
        t.$name();
        t.$int("currency");
    }

    void _customers(Table t) {
        t.$id().$auto();
        // Customers is the only table here that carries the segment key for the per-site
        // segmenting that AppEnv sets up.
        t.$segmentFK();
        t.$demodata(false);
        t.$name();
        t.$email();
        t.$int("currency");
        t.$money("balance");
        t.$string("tax_id").$maxChars(200).$encrypted(true);
        t.$created_at();
        t.$deletable();
    }

    void _leads(Table t) {
        t.$id().$auto();
        t.$externalGenId();
        t.$name();
        t.$email();
        // Both create paths require a country, which matches this not-null, two-character column.
        t.$string("country").$fixedLength(2).$notNull();
        t.$date("follow_up_on");
        t.$int("currency");
        t.$money("budget");
        EnumColumn status = t.$enum("status");
        status.addEntry("new", 1);
        status.addEntry("contacted", 2);
        status.addEntry("won", 3);
        t.$created_at();
    }

    void _jobs(Table t) {
        t.$id().$auto();
        t.$string("name").$maxChars(100).$notNull();
        // Codes 1, 2 and 3 must stay equal to JobsPicker's PENDING, PICKED and DONE, because
        // JobsPicker writes and queries these numbers directly.
        EnumColumn status = t.$enum("status").$notNull();
        status.addEntry("pending", 1);
        status.addEntry("picked", 2);
        status.addEntry("done", 3);
        t.$string("picked_by").$maxChars(100);
        t.$timestamp("done_at");
    }
}
