package com.quametix.components.table.filter;

import com.quametix.framework.env.Env;
import com.quametix.framework.gen.JavaGenUtil;

import java.io.File;

/***
 * Utility to generate datatype objects to be used in javascript for manipulations. Generates filter_datatypes.js
 * from FilterDataType.
 */

public class DatatypeGen {

    /**
     * Writes the non-api Dtype definitions as a JavaScript variable named CBAdvFilterDtypes. The
     * file is overwritten on every run.
     */
    public static void main(String[] arg) throws Exception {
        String jsonOut = "var CBAdvFilterDtypes = ".concat(FilterDataType.getDtype().toString(2)).concat(";");
        File f = new File(Env.inst.WEB_APP_DIR + "/assets/app/javascripts/filter_datatypes.js");
        JavaGenUtil.write(f, jsonOut);
    }
}
