/*
 * Collects create-table statements behind a fixed header comment and writes them to a file under
 * DB_DIR.
 */
package com.quametix.framework.gen;

import com.quametix.framework.env.Env;

import java.io.File;

import org.apache.commons.io.FileUtils;

public class SchemaGenerator {
    StringBuilder schemaBuf = new StringBuilder();

    public SchemaGenerator() {
        schemaBuf.append("/* \n");
        schemaBuf.append(" * ").append("This is a auto generated file from the model definition.");
        schemaBuf.append("\n */");
        schemaBuf.append("\n\n\n");
    }

    public void tableCreated(String createTableSQL) throws Exception {
        schemaBuf.append(createTableSQL);
        schemaBuf.append("\n\n\n");
    }

    /**
     * Writes the whole buffer as UTF-8 and replaces any existing file of that name.
     */
    public void generateSchemaFile(String schemaFileName) throws Exception {
        File schemaFile = new File(Env.inst.DB_DIR + "/" + schemaFileName);
        FileUtils.write(schemaFile, schemaBuf.toString(), "UTF-8");
    }
}
