/*
 * Writes one text file per application table, listing each enum column with its numeric values and
 * names. main and generate both call execute, which walks Env.appTables, gathers lines per enum
 * column through getEnumLines and writes them with Commons IO under the enums directory.
 */
package com.quametix.framework.env.dev;

import com.quametix.framework.env.Env;
import com.quametix.framework.metamodel.Column;
import com.quametix.framework.metamodel.EnumColumn;
import com.quametix.framework.metamodel.EnumEntry;
import com.quametix.framework.metamodel.Table;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;

/**
 * No file is generated for a table that has no enum columns.
 *
 */
public class GenEnumsFile {

	private static final String BASE_DIR = "enums";

	public static void main(String[] args) throws Exception {
		generate();
	}

	public static void generate() throws Exception {
		new GenEnumsFile().execute(BASE_DIR);
	}

	public void execute(String dir) throws Exception {
		List<Table> tables = Env.appTables();
		for (Table table : tables) {
			List<String> lines = new ArrayList();
			for (Column col : table.getCols()) {
				if (!(col instanceof EnumColumn))
					continue;
				lines.addAll(getEnumLines((EnumColumn) col));
				lines.add(""); // empty line
				lines.add(""); // empty line
			}

			if (!lines.isEmpty()) {
				// Prepend an empty line at the start
				lines.add(0, "");
				// The file is named after the bare table name with no extension, and writeLines
				// replaces any earlier file of that name.
				FileUtils.writeLines(new File(BASE_DIR, table.getTableName()), lines);
			}
		}
	}

	private List<String> getEnumLines(EnumColumn ecol) {
		List<String> lines = new ArrayList();
		// Section header for the column, for example [status], followed by one indented line per
		// entry.
		lines.add('[' + ecol.getColName() + ']');
		for (EnumEntry entry : ecol.getEntries()) {
			// %4d right-aligns the value in four characters, so value 3 with name open gives a
			// tab, then "   3: open".
			lines.add(String.format("\t%4d: %s", entry.getValue(), entry.getName_()));
		}
		return lines;
	}
}
