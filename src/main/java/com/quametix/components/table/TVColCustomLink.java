/*
 * Builds a link URL from a path and filters held by an AdvFilterUrlBuilder, adding fixed query
 * parameters and per-row parameters read from the current row. gen reads row values from a
 * TempTVCell and link reads them from a DataProvider; otherwise both follow the same steps.
 */
package com.quametix.components.table;

import com.quametix.components.table.filter.AdvFilterUrlBuilder;
import com.quametix.components.table.filter.FilterOperator;
import com.quametix.framework.jooq.JQColumn;
import com.quametix.framework.web.URLBuilder;

import java.util.HashMap;
import java.util.Map;

public class TVColCustomLink implements LinkConfig{
    private Map<String, JQColumn> rowParamMap;
    /**
     * Fixed parameters are added to every URL before the row parameters; because this is a
     * HashMap, their order in the URL is not the order in which they were added.
     */
    private Map<String , String> paramMap = new HashMap<String, String>();

    private AdvFilterUrlBuilder b;
    public TVColCustomLink() {
        rowParamMap = new HashMap<String, JQColumn>();
        b = new AdvFilterUrlBuilder();
    }

    public TVColCustomLink $path(String path){
        b.$path(path);
        return this;
    }

    public TVColCustomLink $p(String param , String value){
        paramMap.put(param , value);
        return this;
    }

    public TVColCustomLink $rowParam(String paramName , JQColumn paramCol) {
        rowParamMap.put(paramName, paramCol);
        return this;
    }

    public TVColCustomLink $filter(JQColumn col , FilterOperator o , Object... input){
        b.$filter(col , o , input);
        return this;
    }

    public TVColCustomLink $filter(String col , FilterOperator o , Object... input){
        b.$filter(col , o , input);
        return this;
    }

    /**
     * A row parameter that is null in this row is left out rather than failing, so a missing id
     * yields a URL without that parameter.
     */
    public String gen(TempTVCell cell){
        URLBuilder u = b.urlBuilder();
        for(Map.Entry<String , String> entry : paramMap.entrySet()){
            u.p(entry.getKey() , entry.getValue());
        }
        for(Map.Entry<String, JQColumn> entry : rowParamMap.entrySet()){
            Object v =  cell.getRelatedValue(entry.getValue());
            if (v == null)
                continue;
            u.p(entry.getKey() , String.valueOf(v));
        }
        return u.gen();
    }

    @Override
    public String link(DataProvider dp) {
        URLBuilder u = b.urlBuilder();
        for (Map.Entry<String, String> entry : paramMap.entrySet()) {
            u.p(entry.getKey(), entry.getValue());
        }
        for (Map.Entry<String, JQColumn> entry : rowParamMap.entrySet()) {
            Object v = dp.getRelatedValue(entry.getValue());
            if (v == null)
                continue;
            u.p(entry.getKey(), String.valueOf(v));
        }
        return u.gen();
    }

    /**
     * Returns false as soon as any row parameter is null, so callers can skip a link that would
     * lack values; with no row parameters it returns true.
     */
    public boolean isLinkDataPresent(DataProvider dp) {
        for (Map.Entry<String, JQColumn> entry : rowParamMap.entrySet()) {
            Object v = dp.getRelatedValue(entry.getValue());
            if (v == null)
                return false;
        }
        return true;
    }
}
