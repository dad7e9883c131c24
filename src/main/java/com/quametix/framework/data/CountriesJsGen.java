/*
 * Logs all region data as a JavaScript statement that assigns two-space-indented JSON to a
 * countries variable.
 */
package com.quametix.framework.data;

import com.quametix.framework.i18n.RegionData;
import com.quametix.framework.util.GlobalUtil;

public class CountriesJsGen {

    public static void main(String[] arg) throws Exception {
        String json = ("var countries = " +
                RegionData.allDataAsJson().toString(2) + ";");
        GlobalUtil.log(json);
    }
}
