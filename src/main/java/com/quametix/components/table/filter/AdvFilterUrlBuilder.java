/*
 * Collects advanced-table filters through chained $ calls and writes them as indexed query
 * parameters on a URLBuilder. Each accepted filter bumps index and appends its column and operator
 * code to two parallel lists, so list position p belongs to filter number p+1, while its values go
 * into filValue under that same number. urlBuilder() and gen() replay the stored state onto a
 * fresh URLBuilder each time, so both may be called repeatedly. addFilter writes columns, then
 * operators, then values.
 */
package com.quametix.components.table.filter;

import com.quametix.components.table.AdvFilterCondition;
import com.quametix.components.table.TimedFilter;
import com.quametix.framework.data.CurrencyType;
import com.quametix.framework.jooq.JQColumn;
import com.quametix.framework.util.StringUtils;
import com.quametix.framework.web.URLBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdvFilterUrlBuilder {

    private List<String>                filCol      ;
    private List<String>                filOperator ;
    /**
     * Keyed by the 1-based filter number; filters added through the TimedFilter overload have no
     * entry here.
     */
    private Map<Integer, Object[]>      filValue    ;  //map of index -> val[]
    private String                      path        ;
    private String                      urlPrefix   ;
    /**
     * Count of filters accepted so far, which is also the number of the last one; it is sent as
     * max_id.
     */
    private int                         index = 0   ;

    public AdvFilterUrlBuilder () {
        this.filCol = new ArrayList<>();
        this.filOperator = new ArrayList<>();
        this.filValue = new HashMap<>();
    }
    private void addFilter(URLBuilder urlBuilder){
        addCol(urlBuilder);
        addCond(urlBuilder);
        addValue(urlBuilder);
    }

    /**
     * Returns false as soon as one value is null or trims to nothing; an empty argument list
     * yields true, so a filter with no values is still kept.
     */
    private boolean hasVals(Object ... vals){
        for(Object o : vals){
            if(o == null || StringUtils.trimToNull(String.valueOf(o)) == null)
                return false;
        }
        return  true;
    }


    public static AdvFilterUrlBuilder $filterUrl(){
        return new AdvFilterUrlBuilder();
    }

    public AdvFilterUrlBuilder $path(String path){
        this.path = path;
        return this;
    }

    public AdvFilterUrlBuilder $urlPrefix(String urlPrefix){
        this.urlPrefix = urlPrefix;
        return this;
    }

    /**
     * A filter whose values fail hasVals is dropped without taking a number, so filter numbers
     * stay consecutive.
     */
    public AdvFilterUrlBuilder $filter(JQColumn col ,FilterOperator o , Object... input){
        if(hasVals(input)) {
            index++;
            filCol.add(AdvFilterCondition.getColName(col));
            filOperator.add(o.cond);
            filValue.put(index, input);
        }
        return this;
    }

    /**
     * Registers the column and operator but stores no value, yet its number still counts toward
     * max_id.
     */
    public AdvFilterUrlBuilder $filter(JQColumn col , TimedFilter.Filter o){
        index++;
        filCol.add(AdvFilterCondition.getColName(col));
        filOperator.add(o.code);
        return this;
    }
    //use this order only if JQcolumn is not specified. Ensure your column name is right
    public AdvFilterUrlBuilder $filter(String col ,FilterOperator o, Object... input){
        if(hasVals(input)){
            index++;
            filCol.add(col);
            filOperator.add(o.cond);
            filValue.put(index, input);
        }
        return this;
    }
    private void addCol(URLBuilder u){
        int i = 0;
        for (String col : filCol){
            // Example: columns status and amt give filter[column][1]=status and
            // filter[column][2]=amt.
            u.p(FilterEnum.filCol(i = i + 1) , col);
        }
        u.p(FilterEnum.maxId.displayName(), String.valueOf(index));
        // The time filter parameters are written with these fixed values whatever filters were
        // added.
        u.p(FilterEnum.timeFltCond.displayName() , "timeFlt");
        u.p(FilterEnum.timeFltVal.displayName() , "no_filter");
    }

    private void addCond(URLBuilder u){
        int i = 0;
        for (String op : filOperator){
            u.p(FilterEnum.filCond(i = i + 1) , op);
        }
    }



    private void addValue(URLBuilder u){
        for (Map.Entry<Integer, Object[]> entry : filValue.entrySet()) {
            Integer i = entry.getKey();
            // Looks up the operator at the filter number minus one, matching the parallel-list
            // layout; between is recognised by its code, which equals the constant's name.
            if (filOperator.get(i - 1).equals(FilterOperator.between.name())) {
                Object[] val = entry.getValue();
                // Needs at least two values: $filter("amt", between, 1, 5) as filter 2 yields
                // filter[from][2]=1 and filter[to][2]=5, while fewer values throw
                // ArrayIndexOutOfBoundsException and extra ones are ignored.
                u.p(FilterEnum.filFrom(i), String.valueOf(val[0]));
                u.p(FilterEnum.filTo(i), String.valueOf(val[1]));
            }
            else{
                // Every value is written under the same filter[input][n] key, one parameter per
                // value.
                for(Object v : entry.getValue()){
                    u.p(FilterEnum.filInput(i), String.valueOf(v));
                }
            }
        }
    }

    public URLBuilder urlBuilder(){
        URLBuilder u = new URLBuilder();
        u.path(path);
        u.urlPrefix(urlPrefix);
        addFilter(u);
        return u;
    }

    public String gen(){
        URLBuilder u = new URLBuilder();
        u.path(path);
        u.urlPrefix(urlPrefix);
        addFilter(u);
        return u.gen();
    }

    /**
     * Adds an is filter on the currency's i value unless the currency is null or the dummy
     * currency.
     */
    public AdvFilterUrlBuilder $currencyFilter(JQColumn col, CurrencyType fCurrency) {
        if(fCurrency != null && !fCurrency.is(CurrencyType.DUMMY_CURRENCY))
            $filter(col, FilterOperator.is, fCurrency.i);
        return this;
    }


}
