/*
 * Pins the naming conversions the code generators use between table names, class names, variable
 * names and labels. It also checks that pluralize and singularize invert each other on common
 * English endings.
 */
package com.quametix.framework.gen;

import static org.junit.Assert.assertEquals;

import com.quametix.framework.util.Inflector;

import org.junit.Test;

public class JavaGenUtilTest {

    @Test
    public void namesOfATableForTheGenerators() {
        assertEquals("CustomerAddresses", JavaGenUtil.toCamelCase("customer_addresses"));
        // singularize is applied to the camel-cased plural, and only the last word changes.
        assertEquals("CustomerAddress", JavaGenUtil.singularize(JavaGenUtil.toCamelCase("customer_addresses")));
        assertEquals("customerAddress", JavaGenUtil.getVarName("customer_address"));
        // A plural table name gives the singular snake-case name used as a column name.
        assertEquals("customer_address", JavaGenUtil.getTableNameAsColName("customer_addresses"));
        assertEquals("customer_address", JavaGenUtil.toUnderScores("customerAddress"));
        assertEquals("customer_addresses", Inflector.underscorize("CustomerAddresses"));
        assertEquals("Customer Address", JavaGenUtil.toCamelCaseWithFiller(" ", "customer_address"));
        assertEquals("Customer address attributes", Inflector.humanize("customer_address_attributes", true));
        // Underscores become dashes, and dashes already present stay.
        assertEquals("cb-customer-address", Inflector.dasherize("cb-customer_address"));
    }

    @Test
    public void singularAndPluralOfEnglishEndings() {
        // The pairs cover -ss, -y after a consonant, -x, -ch, -us, -y after a vowel and a plain
        // word; each pair is checked in both directions.
        String[][] pairs = {{"address", "addresses"}, {"company", "companies"}, {"tax", "taxes"},
            {"batch", "batches"}, {"status", "statuses"}, {"key", "keys"}, {"invoice", "invoices"}};
        for (String[] p : pairs) {
            assertEquals(p[1], JavaGenUtil.pluralize(p[0]));
            assertEquals(p[0], JavaGenUtil.singularize(p[1]));
        }
    }
}
