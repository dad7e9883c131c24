/*
 * Checks two template rendering paths and two generators against files already on disk. The first
 * test renders the same welcome template with FreeMarker and with Mustache plus a partial, and
 * expects the markup characters in the name to come out escaped both times. The second test runs
 * the filter datatype generator and asserts that the JavaScript it writes equals what was already
 * there. It then builds the asset groups and compares the tags they hold.
 */
package com.quametix.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.quametix.app.config.Assets;
import com.quametix.components.minifier.WroGrp;
import com.quametix.components.table.filter.DatatypeGen;
import com.quametix.components.template.MustacheUtil;
import com.quametix.components.template.TemplateType;
import com.quametix.components.template.TemplateUtil;
import com.quametix.framework.env.Env;

import java.io.File;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.json.JSONObject;
import org.junit.Test;

public class TemplatesTest {

    @Test
    public void freeMarkerAndMustacheTemplatesRenderEscapedWithAPartial() throws Exception {
        // The name holds both & and <b>, so this one assertion covers both ampersand and
        // angle-bracket escaping. The trailing newline is part of the expected output.
        assertEquals("<p>Welcome Tom &amp; Jerry&lt;b&gt;, from US.</p>\n",
                TemplateUtil.processTemplateFile("lead_welcome.ftl", Map.of("name", "Tom & Jerry<b>", "country", "US")));
        String mail = MustacheUtil.processWithPartialSupport("mail", "lead_welcome", TemplateType.html,
                new JSONObject().put("name", "Tom & Jerry<b>").put("country", "US").put("sender", "Acme"));
        // startsWith is used, so anything the template renders after the footer line does not
        // affect the result.
        assertTrue(mail, mail.startsWith("<p>Welcome Tom &amp; Jerry&lt;b&gt;, from US.</p>\n<p class=\"footer\">Sent by Acme</p>"));
    }

    @Test
    public void filterDatatypesAndAssetGroupsAreGenerated() throws Exception {
        File js = new File(Env.inst.WEB_APP_DIR, "assets/app/javascripts/filter_datatypes.js");
        String before = FileUtils.readFileToString(js, "UTF-8");
        DatatypeGen.main(new String[0]);
        String after = FileUtils.readFileToString(js, "UTF-8");
        assertTrue(after.startsWith("var CBAdvFilterDtypes = {") && after.contains("\"dt_mul\""));
        // The output must equal the content read before the run. Any change to the generator's
        // output therefore needs this file on disk regenerated with it.
        assertEquals(before, after);

        // The content fields of the Assets groups are read only after this call, which fills them.
        WroGrp.initAll(Assets.class);
        assertEquals("<script type='text/javascript' src='/assets/app/javascripts/app.js'></script>\n"
                + "<script type='text/javascript' src='/assets/app/javascripts/filter_datatypes.js'></script>\n", Assets.app_js.content);
        assertEquals("<link rel='stylesheet' type='text/css' media='screen' href='/assets/app/stylesheets/app.css'/>\n",
                Assets.app_css.content);
    }
}
