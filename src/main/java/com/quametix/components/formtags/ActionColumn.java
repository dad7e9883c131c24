package com.quametix.components.formtags;

import com.quametix.framework.metamodel.Column;

/**
 * The column of an action's form that a Param is shown and validated as.
 */
public class ActionColumn {

    public final Column col;

    /**
     * Holds the given column itself; it is not copied.
     */
    public ActionColumn(Column col) {
        this.col = col;
    }
}
