/*
 * Pulls per-country address metadata from an address data service and saves two JSON files under
 * the web app's data directory. Both copy methods walk the country list and send one GET per
 * country to the base URL plus its two-letter code. They print a failure line for countries that
 * yield nothing. The postal copy stores each country's zip pattern, and the state copy stores a
 * map from camel-cased subdivision names to their keys. main runs the postal copy, then the state
 * copy.
 */
package com.quametix.framework.data;

import com.quametix.framework.env.Env;
import com.quametix.framework.http.HttpConfig;
import com.quametix.framework.http.util.HttpUtil;
import com.quametix.framework.i18n.CountryData;
import com.quametix.framework.i18n.StateCodeData;

import java.io.File;

import org.apache.commons.io.FileUtils;
import org.json.JSONObject;

public class DataCopier {

    /** The address data service, from the "address_data.url" setting. */
    static String addressDataUrl() {
        // Env.prop trims the value and treats blank as missing, so a blank setting also falls back
        // to this default.
        return Env.prop("address_data.url", "http://i18napis.appspot.com/address/data/");
    }

    public static void copyPostalData() throws Exception {
        HttpConfig config = new HttpConfig("");
        HttpUtil u = new HttpUtil(config);
        JSONObject json = new JSONObject();
        for (CountryData c : CountryData.countriesList()) {
            String url = addressDataUrl() + c.alpha2;
            HttpUtil.Response r = u.get(url, null);
            r.jsonContent();
            // A non-200 reply or a reply without a zip field leaves the country out of the file.
            if (r.httpCode == 200 && r.jsonContent().has("zip")) {
                String zipPtr = r.jsonContent().getString("zip");
                if (r.jsonContent().has("zipex")) {
                    String[] exs = r.jsonContent().getString("zipex").split(",");
                    for (String ex : exs) {
                        // Examples are only checked and reported; the pattern is stored even when
                        // some example fails the full-string match.
                        if (!ex.matches(zipPtr)) {
                            System.out.println("pattern not matches for " + ex + " with " + zipPtr);
                        }
                    }
                }
                json.put(c.alpha2, zipPtr);
            } else {
                System.out.println("failed " + c.alpha2 + " - " + r.httpCode);
            }
        }
        String f = Env.inst.WEB_APP_DIR + File.separator + "data/postal_code_data.json";
        FileUtils.writeStringToFile(new File(f), json.toString(2), "UTF-8");
    }

    public static void copyStateData() throws Exception {
        HttpConfig config = new HttpConfig("");
        HttpUtil u = new HttpUtil(config);
        JSONObject json = new JSONObject();
        for (CountryData c : CountryData.countriesList()) {
            String url = addressDataUrl() + c.alpha2;
            HttpUtil.Response r = u.get(url, null);
            JSONObject stateJson = null;
            JSONObject j = r.jsonContent();
            // Only countries with both subdivision fields get an entry; sub_names and sub_keys are
            // tilde-separated lists paired by position.
            if (r.httpCode == 200 && j.has("sub_names") && j.has("sub_keys")) {
                String[] names = r.jsonContent().getString("sub_names").split("~");
                String[] codes = r.jsonContent().getString("sub_keys").split("~");
                stateJson = new JSONObject();
                for (int i = 0; i < names.length; i++) {
                    stateJson.put(StateCodeData.camelizeSentence(names[i]), codes[i]);
                }
            } else {
                System.out.println("failed " + c.alpha2 + " - " + r.httpCode);
            }
            if (stateJson != null) {
                json.put(c.alpha2, stateJson);
            }
        }
        String f = Env.inst.WEB_APP_DIR + File.separator + "data/state_code_data.json";
        FileUtils.writeStringToFile(new File(f), json.toString(2), "UTF-8");
    }

    public static void main(String[] args) throws Exception {
        copyPostalData();
        copyStateData();
    }
}
