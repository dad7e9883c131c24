package com.quametix.framework.web.ext;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.jasper.runtime.HttpJspBase;

/**
 * <strong>Note:</strong>
 * <blockquote><pre>
 * This class doesn't store state.
 * </pre></blockquote>
 */
public abstract class JSPBase extends HttpJspBase {
  /**
   * Pages must override this. The base version always throws.
   */
  @Override
  public void _jspService(HttpServletRequest request, HttpServletResponse response) 
      throws ServletException, IOException {
    throw new UnsupportedOperationException("Shouldn't have been called");
  }
  
  // Alternating CSS class for table rows.
  public String rc(int i) {
    // Only a positive odd i gives "oddRow". For example, rc(-1) gives "evenRow" because -1 % 2 is
    // -1.
    return i % 2 == 1 ? "oddRow" : "evenRow";
  }
}
