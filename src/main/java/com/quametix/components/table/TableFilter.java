/*
 * Contract for a named table filter that supplies a jOOQ condition and a display label.
 */
package com.quametix.components.table;

import org.jooq.Condition;

public interface TableFilter {
        public String getName() throws Exception;
        public Condition getCondition() throws Exception;
        public String getDisplayName() throws Exception;
}
