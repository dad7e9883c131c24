package com.quametix.framework.i18n;

import com.quametix.framework.jooq.JQRecord;
import com.quametix.framework.metamodel.CBEnum;
import com.quametix.framework.metamodel.Column;
import com.quametix.framework.metamodel.EnumEntry;

import org.jooq.Record;

/**
 * Keys of values that come from data: a column value of a record is "dy.<table>.<column>.<id>"
 * (a merchant may translate it), an enum value is "enum.<value name>".
 */
public class DynamicKeyUtils {

    /** Null when the record has no single primary key to name it by. */
    public static String constructKey(Record rec, Column col) {
        // Gives null for a composite or missing key, and for records that are not JQRecord.
        if (!(rec instanceof JQRecord) || ((JQRecord) rec).getTable().getMeta().getPk().getCols().size() != 1) {
            return null;
        }
        JQRecord r = (JQRecord) rec;
        // E.g. the column "name" of row 42 of "products" gives "dy.products.name.42".
        return "dy." + col.parMeta.getName() + "." + col.getColName() + "." + r.getValue(r.getTable().getSinglePKCol());
    }

    public static String constructKeyForEnum(CBEnum cbEnum) {
        EnumEntry e = cbEnum.entry();
        // Only the entry name is used, so same-named entries of different enums share a key.
        return "enum." + e.getName();
    }
}
