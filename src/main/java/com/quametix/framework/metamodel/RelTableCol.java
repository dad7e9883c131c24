/*
 * A column that holds a record of a related table. The table is set through $relTable and supplies
 * its singular API name as this column's documented type, while conversion from strings is
 * unsupported.
 */
package com.quametix.framework.metamodel;

import com.quametix.framework.jooq.JQRecord;

public class RelTableCol extends Column<JQRecord, RelTableCol> {

        private Table relTable;

        public RelTableCol(String colName) {
            super(colName, JQRecord.class);
            mysqlDataType(UNSUPPORTED_MYSQL_TYPE);
        }

        public Table relTable() {
            return relTable;
        }

        public RelTableCol $relTable(Table t) {
            this.relTable = t;
            return this;
        }

        @Override
        protected JQRecord _conv(String val, String paramName) throws Exception {
           throw new UnsupportedOperationException("Not supported yet.");
        }

        @Override
        public String getApiTypeDoc() {
            // $relTable must be called first, or relTable is still null here.
            return relTable.getApiName().singular();
        }
    }
