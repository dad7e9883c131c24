/*
 * Command-line entry point that starts KVL logging in dev mode and installs a SimpleConnProvider
 * on ConnProvider. It then runs the generation step chosen by the first argument. -db-models gets
 * table definitions from com.quametix.app.config.Defns and passes them to DBModelCreator with
 * schema.sql, while -action-models calls ActionUtil.regenerateAll(true). Any other first argument
 * throws IllegalArgumentException.
 */
package com.quametix.framework.env.dev;

import com.quametix.framework.gen.ActionUtil;
import com.quametix.framework.gen.DBModelCreator;
import com.quametix.framework.metamodel.Table;
import com.quametix.framework.sql.ConnProvider;
import com.quametix.logging.KVL;
import com.quametix.persistence.SimpleConnProvider;

import java.lang.reflect.Method;
import java.util.List;

public class ModelGenerator {

    public static void main(String[] args) throws Exception {
    	KVL.start("dev", false);
    	new ModelGenerator();
        if (args == null || args.length == 0) {
            throw new IllegalArgumentException("Pass any one of: -db-models, -action-models, -load-fixture");
        }
        ConnProvider.init(new SimpleConnProvider());

        if (args[0].equals("-db-models")) {
            System.out.println("creating models ");
            // genTables is found by name and invoked with a null target, so it must be a static
            // method with no parameters that returns a List of Table.
            Class<?> c = Class.forName("com.quametix.app.config.Defns");
            Method m = c.getDeclaredMethod("genTables");
            List<Table> tables = (List<Table>) m.invoke(null);
            DBModelCreator dmc = new DBModelCreator();
            dmc.createModels(tables, "schema.sql");
        } else if (args[0].equals("-action-models")) {
            ActionUtil.regenerateAll(true);
        } else {
            throw new IllegalArgumentException("incorrect arg [" + args[0] + "]");
        }
    }
}
