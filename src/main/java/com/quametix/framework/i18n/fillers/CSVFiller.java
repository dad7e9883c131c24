/*
 * Reads a CSV file with a header row and adds each row to a Filler as a string value. It then
 * applies the optional description and customizable columns to the LocalizedData that comes back.
 * fillData loops over all records, and I/O errors are passed to ErrorUtil.logError instead of
 * being thrown.
 */
package com.quametix.framework.i18n.fillers;

import com.quametix.framework.i18n.Filler;
import com.quametix.framework.i18n.LocalizedData;
import com.quametix.framework.util.CSVUtils;
import com.quametix.framework.util.ErrorUtil;
import com.google.gdata.util.common.base.StringUtil;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.List;

import org.apache.commons.csv.CSVParser;
import org.apache.commons.csv.CSVRecord;

/*
 *  Parses CSV files and fills each row as data and customisable data
 */

public class CSVFiller implements DataFiller {

  private Filler _filler;
  private File _file;
  
  public CSVFiller(Filler filler, File file) {
    this._filler = filler;
    this._file = file;
  }

  @Override
  public void fillData() {
    try {
      
      CSVParser csvParser = CSVUtils.getCsvParserWithHeaderSupport(new FileReader(this._file)); 
      List<CSVRecord> records = csvParser.getRecords();
      
      for (CSVRecord record : records) {
        _fillRecord(record);
      }
      
    } catch (IOException ex) {
      ErrorUtil.logError(ex);
    }
  }
  
  /**
   * Rows with an empty value are skipped. The key and value columns must be present in the header,
   * since record.get by name throws for an unmapped column.
   */
  public void _fillRecord(CSVRecord record) {
    
    String key = record.get("key");
    if (StringUtil.isEmpty(record.get("value"))) {
      return;
    }
    
    _updateLocalizedData(_filler.add(key, "string", record.get("value")), record);    
  }
  
  /**
   * Optional columns are checked with isMapped first. customizable is true only for the exact text
   * "true", so "TRUE" or "yes" give false.
   */
  private void _updateLocalizedData(LocalizedData localizedData, CSVRecord record) {
    if (record.isMapped("description")) {
      localizedData.description(record.get("description"));
    }
    
    if (record.isMapped("customizable")) {
      localizedData.customizable("true".equals(record.get("customizable")) ? Boolean.TRUE : Boolean.FALSE);
    }    
  }
    
}
