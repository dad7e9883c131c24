/*
 * Link configuration that can tell whether a row has its link data.
 */
package com.quametix.components.table;

public interface TableLinkConfig extends LinkConfig {

    public boolean isLinkDataPresent(DataProvider data);

}
