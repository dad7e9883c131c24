/*
 * Pairs a typed column's metadata with its asJQCol form.
 */
package com.quametix.framework.metamodel;

/**
 * Meta column wrapper
 *
 */
public interface ColumnWrap<T, U extends Column<T, ?>> {
    public U getColMeta();
    
    public Object asJQCol();
}
