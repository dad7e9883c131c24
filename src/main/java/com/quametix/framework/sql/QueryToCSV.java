/*
 * Command-line export that runs the SQL text from a file against a chosen MySQL database and
 * writes every row to a CSV file. The query is printed and must be confirmed before anything runs.
 * The user name and password are then read from the console, so an interactive console is needed.
 * Rows are written as they are read, with a progress line every 100 rows.
 */
package com.quametix.framework.sql;

import com.quametix.aws.CmdLineConsoleUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVPrinter;
import org.apache.commons.csv.QuoteMode;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;

public class QueryToCSV {

	/**
	 * Runs main with fixed local arguments.
	 */
	public static void main1(String[] args) throws Exception {
		main(new String[] { "localhost", "quametix_dev", "mispectrum/query.sql", "mispectrum/exported.csv" });
	}

	public static void main(String[] args) throws Exception {
		Class.forName("com.mysql.jdbc.Driver");

		if (args.length != 4) {
			System.err.println("Arguments : <dbhost>  <dbname like quametix_prod> <sqlfile> <outputfile>");
			System.exit(1);
		}

		String dbHost = args[0];
		String dbName = args[1];
		String content = FileUtils.readFileToString(new File(args[2]));
		System.out.println(content);
		if (!CmdLineConsoleUtil.confirm("Do you want to continue?"))
			return;
		String userName = System.console().readLine("Enter the user:");
		// A blank password becomes null after stripping.
		String password = StringUtils.stripToNull(new String(System.console().readPassword("Enter the password:")));
		// These URL options ask the MySQL driver to fetch rows through a server cursor, 1000 at a
		// time, instead of loading the whole result into memory.
		String dbUrl = "jdbc:mysql://" + dbHost + "/" + dbName + "?defaultFetchSize=1000&useCursorFetch=true";
		Connection conn = null;
		BufferedWriter writer = null;
		try {

			conn = DriverManager.getConnection(dbUrl, userName, password);
			writer = new BufferedWriter(new FileWriter(new File(args[3])));
			// Uses Excel's CSV dialect, with non-numeric values quoted and numbers written bare.
			CSVPrinter printer = new CSVPrinter(writer, CSVFormat.EXCEL.withQuoteMode(QuoteMode.NON_NUMERIC));
			Statement st = conn.createStatement();
			ResultSet rs = st.executeQuery(content);

			// The first CSV line holds the column names, in result order.
			for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
				printer.print(rs.getMetaData().getColumnName(i));
			}
			printer.println();

			int count = 0;
			while (rs.next()) {
				count++;
				for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
					printer.print(rs.getObject(i));
				}
				printer.println();
				if (count % 100 == 0 && count > 0) {
					System.out.println("Written " + count);
				}
			}
			printer.flush();
			System.out.println("Finished. Written" + count);

		} finally {
			if (conn != null)
				conn.close();
			IOUtils.closeQuietly(writer);
		}
	}
}
