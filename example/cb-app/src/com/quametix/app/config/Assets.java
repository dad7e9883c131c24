package com.quametix.app.config;

import com.quametix.framework.env.Env;
import com.quametix.components.minifier.WroGrp;

/**
 * The example's script and style groups: each file is its own tag in dev, the merged file under
 * /assets/merged/ otherwise.
 */
public class Assets implements WroGrp.PathProvider {

    /**
     * Declared before the groups because static fields initialise in order, and g(paths) would
     * otherwise get null.
     */
    static final Assets paths = new Assets();

    public static final WroGrp app_js = WroGrp.g(paths).all("assets/app/javascripts");
    public static final WroGrp app_css = WroGrp.g(paths).all("assets/app/stylesheets");

    @Override
    public String prefix(WroGrp grp) {
        // In dev the prefix is null, which gives each file its own tag.
        return Env.isDev() ? null : "/assets/merged/";
    }

    @Override
    public void useForTesting(WroGrp grp) {
    }

    @Override
    public String typePathSuffix(WroGrp grp, String dir) {
        return dir;
    }

    @Override
    public String mergedPath(WroGrp grp, String fname) {
        return fname;
    }
}
