/*
 * Collects groups of JS or CSS files declared as static WroGrp fields of a definition class and
 * renders each group as HTML include markup. create reads every static field of type WroGrp, works
 * out the group's type and merged file name from the field name, and expands the recorded inputs
 * into paths relative to Env.inst.WEB_APP_DIR, asserting that each file exists. init then builds
 * each group's content recursively, dependencies first. It emits one tag per file when the path
 * provider's prefix is null, otherwise a single tag for the merged file. The builders all, a and
 * dep must run before create, and create before init.
 */
package com.quametix.components.minifier;

import com.quametix.framework.env.Env;
import com.quametix.framework.util.GlobalUtil;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.ArrayUtils;

public class WroGrp {
    public interface PathProvider {
        String prefix(WroGrp grp);
        void useForTesting(WroGrp grp);
        String typePathSuffix(WroGrp grp, String fname);
        String mergedPath(WroGrp grp, String fname);
    }

    public enum Type {JS, CSS};

    public String fieldName;
    public String combinedFile;
    public Type type;
    public Set<String> files = new LinkedHashSet<>();
    public String content;
    /**
     * Each entry is either a single path relative to the web app directory, or a directory
     * followed by file names, where a trailing "**" asks for a recursive scan.
     */
    List<String[]> input = new ArrayList<String[]>();
    List<WroGrp> dependsOn = new ArrayList<WroGrp>();
    public PathProvider pathProv;
    // when set, js files are emitted as a quoted, comma separated list instead of script tags
    private boolean lazyLoad = false;

    public static WroGrp g(PathProvider p) {
        WroGrp grp = new WroGrp();
        grp.pathProv = p;
        return grp;
    }

    // first is the parent directory, remaining are filenames (suffix). If only 1 value is specified, it is single file
    public WroGrp all(String...n) {
        // all("js/lib") is stored as {"js/lib","**"}, so initFiles scans js/lib for every file of
        // the group's type; any names given before it are added first.
        input.add(ArrayUtils.add(n, "**"));
        return this;
    }

    public WroGrp a(String...n) {
        input.add(n);
        return this;
    }

    public WroGrp dep(WroGrp grp) {
        dependsOn.add(grp);
        return this;
    }

    public WroGrp useForTesting() {
        pathProv.useForTesting(this);
        return this;
    }

    public WroGrp lazyLoad(boolean lazyLoad) {
        this.lazyLoad = lazyLoad;
        return this;
    }

    public static void initAll(Class defn) throws Exception {
        List<WroGrp> grps  = create(defn);
        for(WroGrp grp : grps) {
            grp.init();
        }
    }
    
    public static List<WroGrp> create(Class defn) throws Exception {
        List<WroGrp> grps = new ArrayList<>();
        Field[] fields = defn.getDeclaredFields();
        for(Field f : fields) {
            if (f.getType() != WroGrp.class)
                continue;
            f.setAccessible(true);
            // f.get(null) only works for static fields; a null field value fails at initFiles.
            WroGrp grp = (WroGrp)f.get(null);
            grp.initFiles(f);
            grps.add(grp);
        }
        return grps;
    }

    private WroGrp initFiles(Field f) throws IOException {
        fieldName = f.getName();
        // Any field name not ending in "_css" is JS; the part before the last '_' names the merged
        // file, e.g. "main_css" gives "main.css". A name with no '_' makes lastIndexOf return -1
        // and substring throw.
        type = fieldName.endsWith("_css") ? Type.CSS : Type.JS;
        String fname =  fieldName.substring(0, fieldName.lastIndexOf('_'));
        fname += '.' +  (type==Type.CSS ?"css" :"js");
        combinedFile = pathProv.mergedPath(this, fname);
        for(String[] comps : input) {
            // A single component is not passed through typePathSuffix and is resolved against the
            // web app directory directly.
            if (comps.length == 1) {
                add(comps[0]);
                continue;
            }
            // otherwise comps[0] is the parent directory
            String parDir = pathProv.typePathSuffix(this, comps[0]);
            for(int i=1; i < comps.length; ++i) {
                String file = comps[i];
                initFiles(parDir, file);
            }
        }

        return this;
    }

    private void initFiles(String parDir, String file) throws IOException {
        if (file.endsWith("**")) {
            String wbdir = new File(Env.inst.WEB_APP_DIR).getAbsolutePath();
            File par = new File(wbdir +prependSep(parDir));
            GlobalUtil.assert_(par.isDirectory(), par.getAbsolutePath()+" is not a directory");
            String[] suffix = {type==Type.CSS? "css": "js"};
            Collection<File> subFiles = FileUtils.listFiles(par, suffix, true);
            // Files named in .sorting are added here before the scanned ones, and since files
            // keeps insertion order this fixes their position ahead of the unordered listFiles
            // result.
            List<String> sortedFiles = handleSortFiles(par);
            for (File f : subFiles) {
                // This matches a listed name only for the file directly under par, so a file with
                // the same name in a subdirectory is still added.
                if (sortedFiles.contains(f.getName())
                        && new File(par, f.getName()).getAbsoluteFile().equals(f.getAbsoluteFile())) {
                    //files already added as sorted
                    continue;
                }
                add(f);
            }
        } else {
            file = parDir + prependSep(file);
            add(file);
        }
    }

    private List<String> handleSortFiles(File par) throws IOException {
        File sortFile = new File(par, ".sorting");
        if (!sortFile.exists()) {
            return Collections.EMPTY_LIST;
        }
        // Each line becomes a file name under par; a blank line trims to "", which resolves to the
        // directory itself and fails the isFile assertion in add.
        List<String> startFiles = FileUtils.readLines(sortFile, GlobalUtil.UTF_8);
        //now let us strip off any surrounding whitespace
        for(int i=0; i < startFiles.size(); ++i) {
            String fileName = startFiles.get(i);
            fileName =fileName.trim();
            add(new File(par, fileName));
            startFiles.set(i, fileName);
        }
        return startFiles;
    }

    private void add(String file) {
        file = prependSep(file);
        File f = new File(Env.inst.WEB_APP_DIR +file);
        add(f);
    }

    private void add(File f) {
        String wbdir = new File(Env.inst.WEB_APP_DIR).getAbsolutePath();
        GlobalUtil.assert_(f.isFile(), "Error for "+fieldName+" : " +f.getAbsolutePath()+" does not exist");
        // Keeps only the part after the web app directory, e.g. /srv/web/js/a.js under /srv/web
        // becomes /js/a.js; a path already present is not added again.
        files.add(f.getAbsolutePath().substring(wbdir.length()));
    }

    public static String prependSep(String file) {
        // charAt(0) throws on an empty string, so callers must pass a non-empty path.
        if (file.charAt(0) != '/' ) {
            file = '/'+file;
        }
        return file;
        
    }

    //depends on should not have recursive reference. All leafs are supposed to have no dependencies
    private void init() {
        // Caching content means a group shared by several dependants is rendered once; a
        // dependency cycle would recurse until the stack overflows.
        if (content != null) {
            return; //already processed
        }
        // A lazy group may not have dependencies, because their content is tag markup that cannot
        // sit inside a quoted list.
        GlobalUtil.assert_(dependsOn.isEmpty() || !lazyLoad, "Wrong configuration "+fieldName);

        StringBuilder buf = new StringBuilder();
        for (WroGrp parGrp : dependsOn) {
            parGrp.init();
            // Dependency markup is placed before this group's own, so it loads first.
            buf.append(parGrp.content).append('\n');
        }

        if (type == Type.CSS) {
            genCss(pathProv.prefix(this), buf);
        } else {
            genJs(pathProv.prefix(this), buf);
        }

        content = buf.toString();
    }

    
    private void genJs(String prefix, StringBuilder buf) {
        if (prefix == null) {
            boolean first = true;
            for(String file : files) {
                js(buf, file, first);
                first = false;
            }
        } else {
            // With a prefix the whole group becomes one include, prefix plus combinedFile.
            js(buf, prefix+combinedFile, true);
        }
    }

    private void genCss(String prefix, StringBuilder buf) {
        if (prefix == null) {
            for(String file : files) {
                css(buf, file);
            }
        } else {
            css(buf, prefix+combinedFile);
        }
    }

    private void js(StringBuilder buf, String file, boolean first) {
        // Converts backslashes from file system paths into URL slashes.
        file = file.replace('\\', '/');
        if (!lazyLoad) {
            buf.append("<script type='text/javascript' src='").append(file).append("'></script>\n");
        } else {
            // Lazy output is a comma separated list such as "/js/a.js","/js/b.js", with no comma
            // before the first entry.
            if (!first) buf.append(',');
            buf.append('"').append(file).append('"');
        }
    }

    private void css(StringBuilder buf, String file) {
        buf.append("<link rel='stylesheet' type='text/css' media='screen' href='").append(file.replace('\\', '/')).append("'/>\n");
    }
}
