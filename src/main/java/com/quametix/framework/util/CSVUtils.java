/*
 * Wraps Apache Commons CSV. It converts records to arrays, builds Excel-format printers and
 * parsers, and writes a file through a caller-supplied callback that fills a CSVPrinter.
 */
package com.quametix.framework.util;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVParser;
import org.apache.commons.csv.CSVPrinter;
import org.apache.commons.csv.CSVRecord;
import org.apache.commons.csv.QuoteMode;
import org.apache.commons.lang3.ArrayUtils;

public class CSVUtils {

	

	    
	public static String[] toArray(CSVRecord rec) {
		String[] arr = new String[rec.size()];
		int i = 0;
		for (String str : rec) {
			arr[i] = str;
			i++;
		}
		// A record with no fields gives null rather than an empty array, so callers must check for
		// null.
		return ArrayUtils.isEmpty(arr) ? null : arr;
	}


	public static CSVPrinter getCsvPrinter(Writer writer){
		try {
			// NON_NUMERIC quotes every value that is not a number. Constructor IO failures are
			// rethrown unchecked.
			return new CSVPrinter(writer, CSVFormat.EXCEL.withQuoteMode(QuoteMode.NON_NUMERIC));
		} catch (IOException ex) {
			throw GlobalUtil.asRtExp(ex);
		}
	}

	public static CSVParser getCsvParser(Reader reader) throws IOException {
		return new CSVParser(reader, CSVFormat.EXCEL);
	}
	
	public static CSVParser getCsvParserWithHeaderSupport(Reader reader) throws IOException {
		// withHeader() reads the first record as column names, so records can be read by name and
		// the header row is not returned as data.
		return new CSVParser(reader, CSVFormat.EXCEL.withHeader());
	}
	
	/**
	 * An IOException while opening or writing reaches the caller; the
	 * writer is still flushed and closed in finally.
	 */
	public static void writeCSV(String fileName, ThrowingFunctions.Consumer<CSVPrinter> function) throws Exception{
		FileWriter fileWriter = null;
		CSVPrinter csvPrinter = null;
		try {
			fileWriter = new FileWriter(new File(fileName));
			// Default format with "\n" as record separator in place of CRLF.
			csvPrinter = new CSVPrinter(fileWriter, CSVFormat.DEFAULT.withRecordSeparator("\n"));
			function.accept(csvPrinter);
		} finally {
			// Cleanup runs only if the file was opened; the writer is flushed before closing so
			// buffered rows reach disk.
			if (fileWriter != null) {
				fileWriter.flush();
				fileWriter.close();
				csvPrinter.close();
			}
		}
	}
}
