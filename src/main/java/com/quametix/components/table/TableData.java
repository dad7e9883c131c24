/*
 * Flattens a main query result and optional child query results into one list of row lists and a
 * matching list of fields, then rebuilds a jOOQ Result from them. addMain must run first: it fills
 * allFields and the rows, and records where the main primary key sits. addChild uses that key
 * position to match child records to parent rows. Each addChild call appends its columns to
 * allFields and to every row, so each row stays as wide as allFields for convToResult.
 */
package com.quametix.components.table;

import com.quametix.framework.jooq.JQFactory;
import com.quametix.framework.jooq.JQTableColumn;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jooq.Field;
import org.jooq.FieldProvider;
import org.jooq.Record;
import org.jooq.Result;
import org.jooq.impl.FieldList;
import org.jooq.impl.RecordImpl;
import org.jooq.impl.ResultImpl;

public class TableData {
    public List<List> data = new ArrayList();
    public List<Field> allFields = new ArrayList();
    private int mainPkIdx;

    JQTableColumn mainPkCol;

    public TableData(JQTableColumn pkCol) {
        mainPkCol = pkCol;
    }

    public void addMain(Result<Record> result) {
        List<Field<?>> fields = result.getFields();
        for (Field f : fields) {
            allFields.add(f);
        }
        // addChild reads each row's key at this position, so the primary key column must be part
        // of the main result.
        mainPkIdx = result.getIndex(mainPkCol);

        for (int i = 0; i < result.size(); i++) {
            List l = new ArrayList();
            for (int j = 0; j < fields.size(); j++) {
                l.add(result.get(i).getValue(j));
            }
            data.add(l);
        }
    }

    public void addChild(Result<Record> childResult, JQTableColumn linkingCol, boolean addLinkCol) {
        List<Field<?>> fields = childResult.getFields();
        int linkingColIdx = childResult.getIndex(linkingCol);
        for (int j = 0; j < fields.size(); j++) {
            Field f = fields.get(j);
            if (!addLinkCol && j == linkingColIdx) {
                continue;
            }
            allFields.add(f);
        }

        // Maps each linking value to its child record; when two child records share a link value
        // the later one replaces the earlier, so at most one child record joins each parent row.
        Map<Object, Record> idxMap = new HashMap();
        for (int childIdx = 0; childIdx < childResult.size(); childIdx++) {
            Record r = childResult.get(childIdx);
            Object childVal = r.getValue(linkingColIdx);
            idxMap.put(childVal, r);
        }
        for (int parIdx = 0; parIdx < data.size(); parIdx++) {
            List l = data.get(parIdx);
            Object val = l.get(mainPkIdx);
            Record r = idxMap.get(val);
            // A parent with no matching child still gets a null for every appended column, which
            // keeps each row the same width as allFields; for example, with 3 child fields and
            // addLinkCol false, every row grows by 2.
            for (int j = 0; j < fields.size(); j++) {
                if (addLinkCol || j != linkingColIdx) {
                    l.add(r == null ? null : r.getValue(j));
                }
            }
        }
    }

    public Result convToResult() {
        FieldProvider fp = new FieldList((List) allFields);
        ResultImpl res = new ResultImpl(new JQFactory(), fp);
        for (int i = 0; i < data.size(); i++) {
            List l = data.get(i);
            RecordImpl ri = new RecordImpl(fp);
            for (int j = 0; j < l.size(); j++) {
                Object object = l.get(j);
                // Pairs the j-th row value with the j-th entry of allFields, so this relies on
                // each row's width matching allFields.
                ri.setValue(allFields.get(j), object);
            }
            res.add(ri);
        }
        return res;
    }


}
