package com.quametix.app.config;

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
}
