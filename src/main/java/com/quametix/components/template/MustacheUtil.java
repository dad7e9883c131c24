/*
 * Loads Mustache template files from the template directory by name and TemplateType, compiles
 * them with JMustache, and renders them against supplied data. Before rendering, JSONObject data
 * is converted into nested Maps and Lists. Data that implements CustomCollector supplies its own
 * compiler. Data that implements MergeVarValidator can turn off HTML escaping for individual
 * variables by changing the compiled segments between compile and execute.
 * processWithPartialSupport resolves partials with the same file naming inside a given directory.
 * Instances collect the variable and section names of a segment tree into memberList, which keeps
 * growing across calls.
 */
package com.quametix.components.template;

import com.quametix.framework.util.GlobalUtil;
import com.google.common.base.Strings;
import com.samskivert.mustache.Mustache;
import com.samskivert.mustache.Template;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class MustacheUtil {
    /**
     * Built once at class load; the two placeholders take the template name and the type's name().
     * For name "a/b" and a type whose name() is T, the path is <dir>/a/b.mustache.T.
     */
    public static String tplPath = TemplateUtil.getTplDir("/templates") + "/%s.mustache.%s";

    public static String mustacheTemplate(String templateName, TemplateType type) throws IOException {
        String tplFile = String.format(tplPath, templateName, type.name());
        // Read with commons-io's no-charset overload, which uses the platform default encoding.
        return FileUtils.readFileToString(new File(tplFile));
    }

    public static Template compileMustacheTemplate(String tpl) {
        return Mustache.compiler().compile(tpl);
    }

    public static String processMustacheTemplate(String templateName, TemplateType type, Object vars) {
        return processMustacheTemplate(templateName, type, vars, null);
    }

    public static Boolean isTemplatePresent(String templateName, TemplateType type) {
        String tplFile = String.format(tplPath, templateName, type.name());
        return new File(tplFile).exists();
    }

    public static String processMustacheTemplate(String templateName, TemplateType type, Object vars, String[] wrappers) {
        String tplFile = String.format(tplPath, templateName, type.name());
        try {
            String tplString = FileUtils.readFileToString(new File(tplFile));
            return processMustacheTemplateContent(tplString, type, vars, wrappers);
        } catch (Exception ex) {
            // Logs the name, type and data for diagnosis, then rethrows as a runtime exception.
            GlobalUtil.log("Exception while processing template {0} type {1} with data \n {2}", templateName, type, vars);
            throw GlobalUtil.asRtExp(ex);
        }
    }

    public static String processMustacheTemplateContent(String templateContent, TemplateType type, Object vars, String[] wrappers) {
        StringWriter sw = new StringWriter();
        Mustache.Compiler compiler = null;
        try {
            compiler = Mustache.compiler();
            // The two cases exclude each other: JSON data keeps the default compiler, while a
            // CustomCollector replaces it before compiling.
            if (vars instanceof JSONObject) vars = mapify((JSONObject) vars);
            else if (vars instanceof CustomCollector) compiler = ((CustomCollector) vars).compiler(type);
            Template template = compiler.compile(wrappedTemplate(templateContent, wrappers));
            // This has to run after compile and before execute, because it edits the compiled
            // segments that execute then renders.
            escapeHTMlSegments(template._segs, vars);
            template.execute(vars, sw);
        } catch (Exception ex) {
            throw GlobalUtil.asRtExp(ex);
        }
        return sw.toString();
    }

    private static void escapeHTMlSegments(Template.Segment[] segs, Object vars) throws Exception {
        // Data that is not a validator keeps the compiler's default escaping for every variable.
        if (!(vars instanceof MergeVarValidator)) return;
        for (Template.Segment seg : segs) {
            // Recursing into sections covers variables nested at any depth.
            if (seg instanceof Mustache.BlockSegment) escapeHTMlSegments(((Mustache.BlockSegment) seg)._segs, vars);

            if (seg instanceof Mustache.VariableSegment &&
                    ((MergeVarValidator) vars).checkForHtmlEscaping(((Mustache.VariableSegment) seg)._name))
                ((Mustache.VariableSegment) seg)._escapeHTML = false;
        }
    }

    public static interface MergeVarValidator {
        public boolean checkForHtmlEscaping(String mergeVarName) throws Exception;
    }

    public static interface CustomCollector {
        public Mustache.Compiler compiler(final TemplateType type);
    }

    public static String processWithPartialSupport(String templateDir, String tplName, final TemplateType type, final JSONObject vars) throws Exception {
        String tplFile = file(templateDir + "/" + tplName, type);
        String templateContent = FileUtils.readFileToString(new File(tplFile));

        StringWriter sw = new StringWriter();
        Template template = Mustache.compiler().withLoader(new Mustache.TemplateLoader() {
            @Override
            public Reader getTemplate(String name) throws FileNotFoundException {
                // A partial reference such as {{> header}} loads templateDir/header.mustache.T for
                // the same type T as the top template.
                return new FileReader(new File(file(templateDir + "/" + name, type)));
            }
        }).compile(templateContent);
        template.execute(mapify(vars), sw);
        return sw.toString();
    }

    private static String file(String name, TemplateType type) {
        return String.format(tplPath, name, type.name());
    }

    private static String wrappedTemplate(String template, String[] wrappers) {
        if (wrappers == null || wrappers.length == 0) return template;

        GlobalUtil.assert_(wrappers.length == 2, "Wrapper should contain both header & footer.");
        // Header and footer are each joined with a blank line. For example, ["H", null] yields
        // "H\n\n" followed by the template.
        if (!Strings.isNullOrEmpty(wrappers[0])) template = StringUtils.join(new String[]{wrappers[0], template}, "\n\n");
        if (!Strings.isNullOrEmpty(wrappers[1])) template = StringUtils.join(new String[]{template, wrappers[1]}, "\n\n");
        return template;
    }

    public static Map mapify(JSONObject jsonObj) throws Exception {
        Iterator<String> i = jsonObj.keys();
        Map m = new HashMap();
        while (i.hasNext()) {
            String k = i.next();
            Object o = jsonObj.get(k);
            // Nested objects and arrays are converted at every depth; scalars and JSONObject.NULL
            // are stored as they are.
            if (o instanceof JSONObject) m.put(k, mapify((JSONObject) o));
            else if (o instanceof JSONArray) m.put(k, listify((JSONArray) o));
            else m.put(k, o);
        }
        return m;
    }

    private static List listify(JSONArray jsonArr) throws Exception {
        List l = new ArrayList();
        for (Object o : jsonArr) {
            if (o instanceof JSONObject) l.add(mapify((JSONObject) o));
            else if (o instanceof JSONArray) l.add(listify((JSONArray) o));
            else l.add(o);
        }
        return l;
    }

    /**
     * Instance state that is never cleared, so repeated calls on one instance merge their results.
     */
    public List memberList = new ArrayList();

    public List createList(Template.Segment[] template) {
        createMemberList(template);
        // Returns the accumulating list itself, not a copy.
        return memberList;
    }

    public void createMemberList(Template.Segment[] template) {
        for (Template.Segment seg : template) {
            // Entries alternate name and line number; a name that repeats is recorded only with
            // its first line. Section names are recorded too, before the recursion below walks
            // their contents.
            if (seg instanceof Mustache.NamedSegment && !memberList.contains(((Mustache.NamedSegment) seg)._name)) {
                memberList.add(((Mustache.NamedSegment) seg)._name);
                memberList.add(((Mustache.NamedSegment) seg)._line);
            }
            if (seg instanceof Mustache.BlockSegment) {
                createMemberList(((Mustache.BlockSegment) seg)._segs);
            }
        }
    }
}
