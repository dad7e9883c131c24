/*
 * Converts table, column and variable names between their plural, singular, camel-case and
 * underscore forms for the code generators. It also places generated files under the app's models
 * folder and its base and meta subfolders, writing them as UTF-8.
 */
package com.quametix.framework.gen;

import com.quametix.framework.env.Env;
import com.quametix.framework.metamodel.Column;
import com.quametix.framework.util.GlobalUtil;
import com.quametix.framework.util.Inflector;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

/**
 * Names and files for the code generators: table "customer_addresses" gives the class
 * "CustomerAddress", the variable "customerAddress" and the column/parameter "customer_address".
 */
public class JavaGenUtil {

    public static String firstCharUpper(String s) {
        // An empty string is returned as is, since charAt(0) would throw on it.
        return s.isEmpty() ? s : Character.toUpperCase(s.charAt(0)) + s.substring(1);
    }

    public static String singularize(String s) {
        return Inflector.singularize(s);
    }

    public static String pluralize(String s) {
        String lc = s.toLowerCase();
        // The check runs on a lower-cased copy but the result keeps the original case, so
        // "Company" becomes "Companies" while "key" becomes "keys". The length test keeps a lone
        // "y" from reading charAt(-1).
        if (lc.endsWith("y") && lc.length() > 1 && "aeiou".indexOf(lc.charAt(lc.length() - 2)) < 0) {
            return s.substring(0, s.length() - 1) + "ies";
        }
        // Sibilant endings take "es": "box" becomes "boxes", "church" becomes "churches" and "bus"
        // becomes "buses". Every other word just gets "s".
        if (lc.endsWith("s") || lc.endsWith("x") || lc.endsWith("z") || lc.endsWith("ch") || lc.endsWith("sh")) {
            return s + "es";
        }
        return s + "s";
    }

    /** "customer_address" -> "CustomerAddress" */
    public static String toCamelCase(String s) {
        return Inflector.camelize(s, true);
    }

    /** (" ", "first_name") -> "First Name" */
    public static String toCamelCaseWithFiller(String filler, String s) {
        StringBuilder buf = new StringBuilder();
        for (String part : s.split("_")) {
            // Empty parts come from leading, trailing or doubled underscores. They are skipped so
            // the filler never doubles: ("_", "_first__name") gives "First_Name".
            if (part.isEmpty()) {
                continue;
            }
            if (buf.length() > 0) {
                buf.append(filler);
            }
            buf.append(firstCharUpper(part));
        }
        return buf.toString();
    }

    /** "customerAddress" -> "customer_address" */
    public static String toUnderScores(String s) {
        return Inflector.underscorize(s);
    }

    /** "customer_address" -> "CustomerAddress" */
    public static String toClazName(String s) {
        return toCamelCase(s);
    }

    /** "customer_address" -> "customerAddress" */
    public static String getVarName(String s) {
        return Inflector.camelize(s, false);
    }

    /** "updateable" -> "isUpdateable" */
    public static String getBoolMethod(String s) {
        return "is" + firstCharUpper(s);
    }

    /** "customer_addresses" -> "customer_address" */
    public static String getTableNameAsColName(String tableName) {
        // Gives the singular table name, which names columns, index parameters and variables that
        // refer to the table.
        return singularize(tableName);
    }

    /** "customer_addresses" -> "customer_address_idx" */
    public static String getTableNameAsIdxParamName(String tableName) {
        return getTableNameAsColName(tableName) + "_idx";
    }

    /** a column of "customer_addresses" -> "customerAddress" */
    public static String getTableNameAsVarName(Column c) {
        return getVarName(getTableNameAsColName(c.parMeta.getName()));
    }

    /** the column "city" of "customer_addresses" -> "customer_address_city" */
    public static String getFullNameAsColName(Column c) {
        // The table part is singular and the column name is appended after an underscore.
        return getTableNameAsColName(c.parMeta.getName()) + "_" + c.getColName();
    }

    public static String getModelsDir() {
        return GlobalUtil.path(Env.inst.APP_DIR, "models");
    }

    public static String getBaseModelsDir() {
        return GlobalUtil.path(getModelsDir(), "base");
    }

    public static String getMetaModelsDir() {
        return GlobalUtil.path(getModelsDir(), "meta");
    }

    public static File getModelFile(String fileName) {
        return new File(getModelsDir(), fileName);
    }

    public static void write(File f, String content) throws IOException {
        // Replaces any existing content of the file with the UTF-8 encoding of content.
        FileUtils.writeStringToFile(f, content, GlobalUtil.UTF_8);
    }

    public static void write(String dir, String name, String ext, String content) throws IOException {
        // (getBaseModelsDir(), "Customer", "java") writes the file Customer.java in the
        // models/base folder.
        write(new File(dir, name + "." + ext), content);
    }
}
