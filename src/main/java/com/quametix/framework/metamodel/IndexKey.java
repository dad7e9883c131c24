package com.quametix.framework.metamodel;

import java.util.ArrayList;
import java.util.List;

/**
 * Table columns to be indexed in the database
 */
public class IndexKey {
    /**
     * Holds the columns in the given order; the list is kept as passed, not copied.
     */
    private List<Column> columns = new ArrayList();
    
    public IndexKey(List<Column> columns) {
        this.columns =  columns;
    }

    public List<Column> getCols() {
        return columns;
    }

   
    
}
