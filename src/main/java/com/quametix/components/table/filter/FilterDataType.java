/*
 * Describes each column data type by the filter operators it offers and whether it can be empty,
 * and turns the non-API types into a JSON map for client-side filter menus. The dt-prefixed
 * constants feed getDtype, which lists each operator's code, label, input type and group header
 * and, for types whose isNotNull flag is false, appends the empty and not-empty operators. The
 * api-prefixed constants are skipped there and instead serve getOperatorList and getOneOperator,
 * which widen the base set from an InputParam and pick one operator at random.
 */
package com.quametix.components.table.filter;

import com.quametix.components.formtags.DisplayEnum;
import com.quametix.framework.api.FrameworkCols;
import com.quametix.framework.api.InputParam;
import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class FilterDataType {

    public static enum Dtype implements DisplayEnum {
        dtMul("dt_mul", false, FilterOperator.mulValOperators()
        ),
        dtMulNotNull("dt_mul_notnull", true, FilterOperator.mulValOperators()
        ),
        dtDate("dt_date", false, FilterOperator.dateOperators()
        ),
        dtDateTime("dt_date_time", false, FilterOperator.dateOperators()
        ),
        dtList("dt_list", false, FilterOperator.listOperators()
        ),
        dtMultiSelect("dt_mul_sel", false, FilterOperator.multiSelectOperators()
        ),
        dtString("dt_string", false, FilterOperator.stringOperators()
        ),
        dtInteger("dt_integer", false, FilterOperator.numericOperators()
        ),
        dtDouble("dt_double", false, FilterOperator.numericOperators()
        ),
        dtMoney("dt_money", false, FilterOperator.numericOperators()
        ),
        dtDateNotNull("dt_date_notnull", true, FilterOperator.dateOperators()
        ),
        dtDateTimeNotNull("dt_date_time_notnull", true, FilterOperator.dateOperators()
        ),
        dtListNotNull("dt_list_notnull", true, FilterOperator.listOperators()
        ),
        dtMultiSelectNullable("dt_mul_sel_nullable", true, FilterOperator.multiSelectOperators()
        ),
        dtStringNotNull("dt_string_notnull", true, FilterOperator.stringOperators()
        ),
        dtIntegerNotNull("dt_integer_notnull", true, FilterOperator.numericOperators()
        ),
        dtDoubleNotNull("dt_double_notnull", true, FilterOperator.numericOperators()
        ),
        dtMoneyNotNull("dt_money_notnull", true, FilterOperator.numericOperators()
        ),
        apiEnum("EnumFilter", true, FilterOperator.enumOperatorsApi()
        ),
        apiBoolean("BooleanFilter", true, FilterOperator.booleanOperatorsApi()
        ),
        apiString("StringFilter", true, FilterOperator.stringOperatorsApi()
        ),
        apiNumeric("NumberFilter", true, FilterOperator.numericOperatorsApi()
        ),
        apiTimeStamp("TimestampFilter", true, FilterOperator.dateOperatorsApi()
        ),
        apiSort("SortFilter", true, FilterOperator.sortOperatorsApi()
        );
        private final String displayName;
        private final FilterOperator[] operator;
        private final boolean isNotNull;

        /**
         * The operator array is kept as passed; each FilterOperator set method builds a new array
         * per call, so no two constants share one.
         */
        Dtype(String displayName, boolean isNotNull, FilterOperator... operator) {
            this.displayName = displayName;
            this.operator = operator;
            this.isNotNull = isNotNull;
        }

        /**
         * Linear scan by display name: null gives null, and an unknown name throws
         * IllegalArgumentException.
         */
        public static Dtype get(String displayName) {
            if (displayName == null)
                return null;
            for (Dtype entry : values()) {
                if (entry.displayName().equals(displayName)) {
                    return entry;
                }
            }
            throw new IllegalArgumentException("Unmapped value " + displayName);
        }

        @Override
        public String displayName() {
            return displayName;
        }

        public FilterOperator[] getOperator() {
            return operator;
        }

        public List<FilterOperator> getOperatorList(InputParam ip) {
            // Copies into a new list so the additions below never touch the stored array.
            ArrayList<FilterOperator> opts = new ArrayList<>(Arrays.asList(operator));
            // The presence operator is offered only when the parameter allows it and the column is
            // not sort_by.
            if(ip.supportPresenceOperator && !ip.col.equals(FrameworkCols.sort_by))
                opts.add(FilterOperator.apiIsPresent);
            // Multi-value parameters also get in and not-in; with apiEnum these join the copies
            // already in its base set, so they carry more weight in getOneOperator's draw.
            if (ip.multiVal){
                opts.add(FilterOperator.apiIn);
                opts.add(FilterOperator.apiNotIn);
            }
            return opts;
        }

        /**
         * Draws uniformly from getOperatorList and keeps the draw only if it needs no input and is
         * not apiIsPresent. Example: for apiNumeric a draw of apiBetween, whose input is
         * multi_select, yields apiIs.
         */
        public FilterOperator getOneOperator(InputParam ip) {
            List<FilterOperator> list = getOperatorList(ip);
            Random rand = new Random();
            FilterOperator fop = list.get(rand.nextInt(list.size()));
            if(fop.inputType == null && !fop.equals(FilterOperator.apiIsPresent))
                return fop;
            // operators needing input fall back to the first one
            return list.get(0);
        }

        public boolean isNotNull() {
            return isNotNull;
        }

    }

    /**
     * Each key is a dt type's display name and each value an array of operator objects.
     */
    public static JSONObject getDtype() throws Exception {
        JSONObject dtype = new JSONObject();
        for (Dtype d : Dtype.values()) {
            // Api types are left out by the api prefix on the constant name, so renaming a
            // constant changes the output.
            if(!d.name().startsWith("api")) {
                JSONArray dtAttr = new JSONArray();
                for (FilterOperator fo : d.getOperator()) {
                    JSONObject attr = new JSONObject();
                    attr.put("cond", fo.cond);
                    attr.put("disp_name", fo.displayName);
                    attr.put("input", fo.inputType);
                    if(!Strings.isNullOrEmpty(fo.groupHeader))
                        attr.put("group_header", fo.groupHeader);
                    dtAttr.put(attr);
                }
                // A false isNotNull means the column may be empty, so the emptiness operators are
                // offered.
                if (d.isNotNull() == false) {
                    for (FilterOperator fo : FilterOperator.emptyOperators()) {
                        JSONObject attr = new JSONObject();
                        attr.put("cond", fo.cond);
                        attr.put("disp_name", fo.displayName);
                        dtAttr.put(attr);
                        // Only dtDate and dtDateTime keep the group header here; it still shows in
                        // the output because the array holds this same object.
                        if(!Strings.isNullOrEmpty(fo.groupHeader) && (d.equals(Dtype.dtDate) || d.equals(Dtype.dtDateTime)))
                            attr.put("group_header",fo.groupHeader);
                    }
                }
                dtype.put(d.displayName(), dtAttr);
            }
        }
        return dtype;
    }
}
