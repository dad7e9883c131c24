/*
 * Registers one file as a customizable text entry, keyed by its name without extension and valued
 * by its canonical path; terms.txt gives key terms.
 */
package com.quametix.framework.i18n.fillers;

import com.quametix.framework.i18n.Filler;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FilenameUtils;

public class TextFiller implements DataFiller {

  private Filler _filler;
  private File _file;

  public TextFiller(Filler filler, File file) {
    this._filler = filler;
    this._file = file;
  }

  @Override
  public void fillData() {
    String key = FilenameUtils.removeExtension(this._file.getName());
    try {
      // If getCanonicalPath throws, add is never reached and nothing is registered.
      this._filler.add(key, "text", this._file.getCanonicalPath()).customizable(Boolean.TRUE);
    } catch (IOException ex) {
      
    }
  }
  
}
