/*
 * Collects TLDTag descriptions from tag providers in static lists, then writes them out through
 * FreeMarker templates as a .tld file and as generated wrapper Java sources. Callers register
 * providers with fill, inline, formField or lField, then call write to render the pending tags
 * into WEB-INF/tlds and clear them. genWrapTags writes one wrapper source file from a list of tag
 * names. Missing setters reported by TLDTag accumulate in errorMsgs.
 */
package com.quametix.components.tldgen;

import com.quametix.framework.env.Env;
import com.quametix.framework.gen.FreeMarkerUtil;
import com.quametix.framework.gen.JavaGenUtil;
import com.quametix.framework.util.GlobalUtil;

import freemarker.template.Template;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TLDGenHelper {

    final static List<String> errorMsgs = new ArrayList<String>();
    /**
     * Pending tags for the next write; every registration method adds here, and only write empties
     * it.
     */
    final static List<TLDTag> tags = new ArrayList<TLDTag>();
    /**
     * Simple tag names recorded by inline, formField and lField respectively; nothing in this
     * class clears them.
     */
    final static List<String> inlineGenTags = new ArrayList<String>();
    final static List<String> formFieldGenTags = new ArrayList<String>();
    final static List<String> lFieldGenTags = new ArrayList<String>();
    final static Template tldDefn = FreeMarkerUtil.createTemplate("tld.fml");
    final static Template wrapTagTpl = FreeMarkerUtil.createTemplate("wraptag.fml");
    final static String pkg = "com.quametix.components.formtags.gen";

    /**
     * The map's "name" becomes the file name, so "forms" is written to WEB_INF_DIR/tlds/forms.tld.
     */
    static void genTld(Map tld) throws Exception {
        String name = (String)tld.get("name");
        String content = FreeMarkerUtil.genTemplate(tld, tldDefn);
        JavaGenUtil.write(new File(Env.inst.WEB_INF_DIR + "/tlds/" + name + ".tld"), content);
    }

    static void genWrapTags(String name, List list) {
        try {
            HashMap hm = new HashMap();
            hm.put("wrapname", name);
            hm.put("tags", list);
            hm.put("pkg", pkg);
            String content = FreeMarkerUtil.genTemplate(hm, wrapTagTpl);
            // For name "Inline" this writes
            // FRM_SRC_DIR/com/quametix/components/formtags/gen/InlineTags.java, which matches the
            // class prefix built in wrap.
            JavaGenUtil.write(new File(Env.inst.FRM_SRC_DIR + "/" + pkg.replace('.', '/') + "/" + name + "Tags.java"), content);
        } catch (Exception ex) {
            throw GlobalUtil.asRtExp(ex);
        }
    }

    static void write(String name) {
        try {
            Map test = new HashMap();
            test.put("name", name);
            test.put("tags", tags);
            genTld(test);            
            // Cleared only after genTld returns, so a failure leaves the tags pending.
            tags.clear();
        } catch (Exception ex) {
            throw GlobalUtil.asRtExp(ex);
        }
    }

    static void inline(TLDProvider t) {
        wrap(t, "Inline", inlineGenTags);
    }

    /**
     * Like inline, but the wrapper takes a JSP body and an extra labelHelp attribute.
     */
    static void formField(TLDProvider t) {
        wrap(t, "FormField", formFieldGenTags)
                .body(TLDConstants.BODY_JSP)
                .a("labelHelp");
    }

    static void lField(TLDProvider t) {
        wrap(t, "LField", lFieldGenTags)
                .body(TLDConstants.BODY_JSP)
                .a("labelHelp");
    }

    static TLDTag wrap(TLDProvider t, String prefix, List list) {
        // With prefix "Inline" and tag TextTag the class becomes
        // com.quametix.components.formtags.gen.InlineTags$InlineTextTag.
        String fixedPrefix =  pkg + "." + prefix + "Tags$" + prefix;
        String tagName = t.getClass().getSimpleName();
        // Keeps only the part after the first "$" when one is present and not the first character.
        int idx = tagName.indexOf("$");
        if(idx > 0){
            tagName = tagName.substring(idx+1);
        }
        // The provider fills the tag and updateTypes reads setter types from the provider class
        // before className swaps in the wrapper name. The ts_wrap_ui attributes are added
        // afterwards, so their types are not looked up.
        TLDTag tld = new TLDTag().tldFor(t)
                .updateTypes()
                .className(fixedPrefix + tagName)
                .a(TLDConstants.ts_wrap_ui);
        list.add(tagName);
        tags.add(tld);
        return tld;
    }

    static void fill(TLDProvider t) {
        tags.add(new TLDTag().tldFor(t).updateTypes());
    }

    /**
     * Logs the message and keeps it in errorMsgs, without stopping generation.
     */
    static void addErr(String msg) {
        GlobalUtil.log(msg);
        errorMsgs.add(msg);
    }
}
