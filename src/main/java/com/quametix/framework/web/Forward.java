/*
 * A mutable target that holds a path and a dispatch Option. The one-argument constructor defaults
 * to JSP_LAYOUT, and the setters return this so calls can be chained.
 */
package com.quametix.framework.web;

public class Forward {    
    public enum Option { JSP, JSP_LAYOUT, REDIRECT };
    
    public Forward(String path) {
        this(path, Option.JSP_LAYOUT);
    }
    
    public Forward(String path, Option opt) {
        this.path = path;
        this.opt = opt;
    }

    String path;
    public String path() {
        return path;
    }
    
    public Forward path(String url) {
        this.path = url;
        return this;
    }

    Option opt;
    public Option opt() {
        return opt;
    }
    
    public Forward opt(Option opt) {
        this.opt = opt;
        return this;
    }

}
