/*
 * Describes one named view of a table: its code, display name, whether it is the default, its
 * saved filter JSON, and which column configs are visible at each column position. Views are built
 * through the $vc factory and then filled by the chained $addVisibleCols and $filterContent calls.
 */
package com.quametix.components.table;

import com.quametix.framework.util.GlobalUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ViewConfig  {

    public String dispName;

    public String code;

    public boolean isDefView;

    public String filterContent;
    
    // Visible columns grouped by column index
    public Map<Integer, ArrayList<TVColConfig>> visibleCols = new HashMap();

    private ViewConfig (String code, String dispName, boolean isDefView) {
        this.dispName = dispName;
        this.code = code;
        this.isDefView = isDefView;
    }

    public static ViewConfig $vc(String code, String dispName,boolean isDefView) {
        return new ViewConfig(code,dispName,isDefView);
        }

    /**
     * Each JSON entry gives a column position and a column name. The name is resolved through the
     * table config and appended to the list for that position, so several columns can share one
     * position. A null array or an unknown column name fails the assertion.
     */
    public ViewConfig $addVisibleCols(JSONArray cols, TableViewConfig config) throws Exception {
        GlobalUtil.assert_(cols != null,"No visible column configured");
        for(int i=0;i<cols.length();i++){
            JSONObject c = cols.getJSONObject(i);
            if(c != null){
                int col = c.getInt(TVJsonKey.colIndex.key);
                if(!visibleCols.containsKey(col)){
                    visibleCols.put(col,new ArrayList());
                }
                TVColConfig colConfig = config.getCol(c.getString(TVJsonKey.colName.key));
                GlobalUtil.assert_(colConfig != null,"Visible Column is not found in all column list");
                visibleCols.get(col).add(colConfig);
            }
        }
        return this;
    }

    public ViewConfig $filterContent(String jsonContent) {
        // A null argument is stored as an empty JSON object, "{}", so filterContent is never left
        // null after this call.
        filterContent = jsonContent == null ? new JSONObject().toString() :  jsonContent ;
        return this;
    }

    public String getCriteriaDispStr() {
        return this.dispName;
    }

}
