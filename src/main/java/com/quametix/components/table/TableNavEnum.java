/*
 * Keys for pagination values: row range, total, page URLs and lazy-load count.
 */
package com.quametix.components.table;

public enum TableNavEnum {
    nav_from,
    nav_to,
    nav_total,
    nav_prev_url,
    nav_next_url,
    lazy_load_Count
}
