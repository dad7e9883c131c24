package com.quametix.framework.api;

import com.quametix.framework.metamodel.StringCol;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The JSON body of an API response.
 */
public class ApiResponseObj extends JSONObject {

    /** Key under which a resource carries its internal database id. */
    public static final String DB_ID = "db_id";

    /**
     * Returns this so calls can be chained, and the result keeps the ApiResponseObj type, which
     * JSONObject.put would not.
     */
    public ApiResponseObj _put(String name, JSONObject resource) {
        put(name, resource);
        return this;
    }

    public ApiResponseObj put(StringCol col, String val) {
        put(col.getApiName(), val);
        return this;
    }

    /** Strips the internal database ids from a resource and the resources within it. */
    public static void removeDbId(JSONObject obj) {
        // Removed before the key loop starts, so the loop only walks the keys that are left.
        obj.remove(DB_ID);
        for (String key : obj.keySet()) {
            Object val = obj.get(key);
            if (val instanceof JSONObject) {
                removeDbId((JSONObject) val);
            } else if (val instanceof JSONArray) {
                // Objects inside an array are stripped too; other elements of the array are left
                // as they are.
                for (Object o : (JSONArray) val) {
                    if (o instanceof JSONObject) {
                        removeDbId((JSONObject) o);
                    }
                }
            }
        }
    }
}
