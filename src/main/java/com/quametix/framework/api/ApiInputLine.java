package com.quametix.framework.api;

import com.quametix.framework.metamodel.ColumnWrap;

import java.util.LinkedHashMap;

/**
 * The values sent for one index of indexed parameters, e.g. name[2] and amount[2].
 */
public class ApiInputLine extends LinkedHashMap<ColumnWrap, Object> {

    /**
     * As sent, e.g. "2" of name[2]; columns keep their insertion order.
     */
    public final String index;

    public ApiInputLine(String index) {
        this.index = index;
    }
}
