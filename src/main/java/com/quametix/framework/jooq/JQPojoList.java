/*
 * PojoList usable as a jOOQ record handler; next appends each fetched record in order.
 */
package com.quametix.framework.jooq;

import com.quametix.framework.pojo.PojoList;

import org.jooq.RecordHandler;

public class JQPojoList<R extends JQRecord> extends PojoList<R> implements RecordHandler<R>{

    @Override
    public void next(R r) {
        this.add(r);
    }
}
