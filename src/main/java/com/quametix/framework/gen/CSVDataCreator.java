/*
 * Converts between a SimpleTableModel and a CSV file whose first record holds the column names.
 * createCSV prints the header and the rows into memory and then writes the whole text at once.
 * parseCSV reads every record, uses the first one as the header and adds the rest as rows.
 */
package com.quametix.framework.gen;

import com.quametix.framework.metamodel.Table;
import com.quametix.framework.sql.SimpleTableModel;
import com.quametix.framework.util.CSVUtils;

import java.io.File;
import java.io.FileReader;
import java.io.StringWriter;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.csv.CSVParser;
import org.apache.commons.csv.CSVPrinter;
import org.apache.commons.csv.CSVRecord;

public class CSVDataCreator {

	public static void createCSV(Table table, SimpleTableModel tableModel, File csvFile) throws Exception {
		
		StringWriter writer = new StringWriter();
		CSVPrinter printer = CSVUtils.getCsvPrinter(writer);

		final List<String> columns = tableModel.getColumns();
		for(String colName : columns) {
			printer.print(colName);
		}
		printer.println();
		
		for(int i = 0; i < tableModel.getRowCount(); i++) {
			// Each row is sized by its own data, not by the column count, so short or long rows
			// are written as they are.
			String[] stringArr = new String[tableModel.getRowData(i).size()];
			for(int j = 0; j < stringArr.length; j++) {
				Object cellVal = tableModel.getRowData(i).get(j);
				// \N marks a null value
				stringArr[j] = (cellVal != null) ? (String.valueOf(cellVal)) : "\\N";
			}
			printer.printRecord(stringArr);
		}

		JavaGenUtil.write(csvFile, writer.toString());
		
	}

	public static SimpleTableModel parseCSV(File csvFile) throws Exception {
		FileReader fr = null;
		try {
			fr = new FileReader(csvFile);
			CSVParser parser = CSVUtils.getCsvParser(fr);
			final List<CSVRecord> recs = parser.getRecords();
			// An empty file has no records, so get(0) throws.
			final CSVRecord header = recs.get(0);
			SimpleTableModel model = new SimpleTableModel();
			model.addColumns(Arrays.asList(CSVUtils.toArray(header)));
			for(CSVRecord values : recs) {
				if(recs.indexOf(values) == 0) continue;
					model.addRow(Arrays.asList(CSVUtils.toArray(values)));
			}
			return model;
		} finally {
			// The reader is closed even when parsing fails.
			if(fr != null) fr.close();
		}
	}
}
