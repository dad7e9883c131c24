/*
 * Checks that endWithDot appends a dot only when one is missing, and turns empty or null input
 * into an empty string.
 */
package com.quametix.framework.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StringUtilsTest {

    @Test
    public void endWithDotAddsOneDotOnlyWhereMissing() {
        assertEquals("Saved.", StringUtils.endWithDot("Saved"));
        assertEquals("Saved.", StringUtils.endWithDot("Saved."));
        assertEquals("", StringUtils.endWithDot(""));
        assertEquals("", StringUtils.endWithDot(null));
    }
}
