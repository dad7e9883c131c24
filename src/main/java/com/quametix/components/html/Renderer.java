/*
 * Callback contract for drawing a table view's header cells, rows and body cells.
 */
package com.quametix.components.html;

import com.quametix.components.table.TVCell;
import com.quametix.components.table.TVRow;

public interface Renderer {

  void renderHeader(TVCell cell);

  void renderRow(TVRow tvRow);

  void renderCell(TVCell cell);

}
