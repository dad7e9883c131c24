/*
 * Checks that CSV written through CSVUtils' printer reads back through its header-aware parser.
 * Text fields are quoted, embedded quotes are doubled, commas are kept inside quotes and numbers
 * are left unquoted, and a record converts to a string array.
 */
package com.quametix.framework.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.List;

import org.apache.commons.csv.CSVParser;
import org.apache.commons.csv.CSVPrinter;
import org.apache.commons.csv.CSVRecord;
import org.junit.Test;

public class CSVUtilsTest {

    @Test
    public void writtenCsvReadsBackWithQuotesAndCommas() throws Exception {
        StringWriter w = new StringWriter();
        CSVPrinter p = CSVUtils.getCsvPrinter(w);
        p.printRecord("name", "note", "amount");
        p.printRecord("Acme, Inc.", "said \"hi\"", 12);
        p.flush();
        // text is quoted, numbers are not
        assertEquals("\"name\",\"note\",\"amount\"\r\n\"Acme, Inc.\",\"said \"\"hi\"\"\",12\r\n", w.toString());

        // The first printed row serves as the header, so recs.get(0) is the Acme row and its
        // fields are looked up by column name.
        CSVParser parser = CSVUtils.getCsvParserWithHeaderSupport(new StringReader(w.toString()));
        List<CSVRecord> recs = parser.getRecords();
        assertEquals("Acme, Inc.", recs.get(0).get("name"));
        assertEquals("said \"hi\"", recs.get(0).get("note"));
        assertArrayEquals(new String[] {"Acme, Inc.", "said \"hi\"", "12"}, CSVUtils.toArray(recs.get(0)));
    }
}
