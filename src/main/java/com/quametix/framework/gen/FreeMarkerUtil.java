/*
 * Loads FreeMarker templates from the framework source tree and renders them to strings; any
 * failure is rethrown through GlobalUtil.asRtExp.
 */
package com.quametix.framework.gen;

import com.quametix.framework.env.Env;
import com.quametix.framework.util.GlobalUtil;

import freemarker.template.Configuration;
import freemarker.template.DefaultObjectWrapper;
import freemarker.template.Template;

import java.io.File;
import java.io.StringWriter;

public class FreeMarkerUtil {

  private static final String fml_dir = "com/quametix/framework/gen/fml";

  public static Template createTemplate(String fileName) {
    return createTemplate("", fileName);
  }

  /**
   * Builds a new Configuration on every call. A relative path prefix is resolved against the
   * working directory.
   */
  public static Template createTemplate(String relPathPrefix, String fileName) {
    try {
        Configuration cfg = new Configuration();
        String tplDir = relPathPrefix + Env.inst.FRM_SRC_DIR + File.separator + fml_dir;
        cfg.setDirectoryForTemplateLoading(new File(tplDir));
        cfg.setObjectWrapper(new DefaultObjectWrapper());
        // The 'computer' format prints numbers without grouping, so 1000000 appears as 1000000 in
        // generated code, not 1,000,000.
        cfg.setNumberFormat("computer");
        return cfg.getTemplate(fileName);
    } catch (Exception ex) {
        throw GlobalUtil.asRtExp(ex);
    }
  }

  public static String genTemplate(Object root, Template tpl) {
    try {
      StringWriter out = new StringWriter();
      tpl.process(root, out);
      return out.toString();
    } catch (Exception ex) {
      throw GlobalUtil.asRtExp(ex);
    }
  }
}
