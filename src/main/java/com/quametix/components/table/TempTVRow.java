/*
 * Acts as a cursor over the rows of a TableViewResult for templates: index -1 stands for the
 * header row, and next() steps through the data rows. Besides single values, it can build a record
 * for one table from the current row's values and caches it per table and row index, so repeated
 * lookups for the same table reuse it. It implements LinkConfig.DataProvider so link code can read
 * related fields of the current row.
 */
package com.quametix.components.table;

import com.quametix.framework.jooq.JQColumn;
import com.quametix.framework.jooq.JQDerivedColumn;
import com.quametix.framework.jooq.JQRecord;
import com.quametix.framework.jooq.JQTable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.ObjectUtils;
import org.jooq.Field;
import org.jooq.Record;

    /**
     * This temporary row will be used for link section.
     * This class serves the template by providing data, specifically
     * related column (optional) value, needed for the current column
     */
    public class TempTVRow implements LinkConfig.DataProvider{

        public static final String ATTR_KEY= "current_tvrow";

        /**
         * -1 means the cursor is on the header row, before any data row.
         */
        private int curIndex =-1;

        private TableViewResult tableResult;

        private Map<String,JQRecord> rowRecord = new HashMap<String, JQRecord>();

        public int getIndex() {
            return curIndex;
        }

        public TableViewResult getTableResult() {
            return tableResult;
        }

        public void setTableResult(TableViewResult tableResult) {
            this.tableResult = tableResult;
        }

        /**
         * Bounded by tableResult.size(), the capped page size, so an extra fetched row beyond the
         * page is never visited.
         */
        public boolean hasNext() {
            return curIndex < tableResult.size() - 1;
        }

        public boolean next() {
            if (!hasNext()) {
                return false;
            }
            curIndex++;
            return true;
        }
        
        public boolean isHeaderRow(){
            return curIndex==-1;
        }

        /**
         * Valid only after next() has returned true; at the header position the index is -1.
         */
        public Record row() {
            return tableResult.getQresult().get(curIndex);
        }
        
        public Object v(JQColumn c) {
            return tableResult.getValue(curIndex, c);
        }

        public boolean eq(JQColumn c,Object v) {
            Object value = tableResult.getValue(curIndex, c);
            return ObjectUtils.equals(v, value);
        }

        /**
         * The cache key is the table name followed by the current index, for example a table named
         * orders at index 3 gives orders3, so each row gets its own record.
         */
        public JQRecord getRowRec(JQTable table) {
            return rowRecord.containsKey(recordKey(table.getName())) ?
                    rowRecord.get(recordKey(table.getName())) : getRowRecord(table);
        }

        /**
         * Fills a new record of the given table with the current row's values for every visible
         * column and every data column that belongs to that table. Derived columns are skipped
         * because they have no table of their own.
         */
        private JQRecord getRowRecord(JQTable table) {
            String tableName = table.getName();
            JQRecord rec =  table.neww();
            Map<Integer, ArrayList<TVColConfig>> c = tableResult.getConfig().view.visibleCols;
            for(Integer i : c.keySet()) {
                for(TVColConfig colConfig : c.get(i)) {
                    if (!(colConfig.getField()  instanceof JQDerivedColumn) && colConfig.getField().getParTable().getName().equals(tableName)) {
                        rec.setValue(colConfig.getField(),getRelatedValue(colConfig.getField()));
                    }
                }
            }

            for(JQColumn col : tableResult.getConfig().dataCols) {
                if (!(col  instanceof JQDerivedColumn) && col.getParTable().getName().equals(tableName)) {
                    rec.setValue(col, getRelatedValue(col));
                }
            }
            
            // The record is stored before it is returned, so later getRowRec calls for the same
            // table and row skip this rebuild.
            rowRecord.put(recordKey(table.getName()), rec);
            return rowRecord.get(recordKey(table.getName()));
        }
        private String recordKey(String tableName){
            return tableName+ curIndex;
        }

        @Override
        public String getDisplayValue() {
            // Rows have no single display value; callers must use getRelatedValue instead.
            throw new UnsupportedOperationException("Not supported yet.");
        }

        @Override
        public <T> T getRelatedValue(Field<T> f) {
            return tableResult.getQresult().getValue(curIndex,f);
        }
    }
