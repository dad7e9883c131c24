/*
 * Registers each accepted file in a directory as a customizable text entry. The key is "email."
 * plus the file name, and the value is the file's canonical path.
 */
package com.quametix.framework.i18n.fillers;

import com.quametix.framework.i18n.Filler;

import java.io.File;
import java.io.IOException;

/*
 *  Fills email templates as localized data with key starting with "email."
 */
public class EmailFiller implements DataFiller {

  private Filler _filler;
  private File _baseDirectory;

  public EmailFiller(Filler filler, File baseDirectory) {
    this._filler = filler;
    this._baseDirectory = baseDirectory;
  }

  @Override
  public void fillData() {
    // Files for which Filler.isInvalidFile returns true are skipped.
    File[] files = this._baseDirectory.listFiles();
    for (File file : files) {
      if (!Filler.isInvalidFile(file)) {
        setKeyForEmailFile(_filler, file);
      }
    }    
  }
  
   /**
    * Static, so one file can be added without scanning a directory. The key keeps the extension,
    * so welcome.html becomes email.welcome.html. Nothing is added if the canonical path cannot be
    * resolved.
    */
   public static void setKeyForEmailFile(Filler filler, File file) {
    
    String key = "email." + file.getName();
    
    try {
      filler.add(key, "text", file.getCanonicalPath()).customizable(Boolean.TRUE);
    } catch (IOException ex) {
      
    }
  }
   
}
