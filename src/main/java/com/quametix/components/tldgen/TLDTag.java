/*
 * Chainable, mutable description of one JSP tag entry: its name, body content, implementing class
 * and an ordered attribute list, all exposed through getters. A provider fills it through tldFor
 * or fill. updateTypes then sets each attribute's type from the matching one-argument setter on
 * the tag class. Adding an attribute equal to one already present replaces it in place and keeps
 * its position.
 */
package com.quametix.components.tldgen;

import com.quametix.framework.gen.JavaGenUtil;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class TLDTag {

    String name;
    String body = TLDConstants.BODY_EMPTY;
    String className;
    /**
     * Set only by className(Class), and findType reads it, so tldFor or className(Class) must run
     * before updateTypes.
     */
    Class cls;
    List<TLDAttr> attribs = new ArrayList<TLDAttr>();
    String tieClass;

    public TLDTag tldFor(TLDProvider t) {
        return className(t.getClass())
                .fill(t);
    }

    /**
     * Stores the Class for setter lookup as well as its name; a later className(String) replaces
     * only the name.
     */
    public TLDTag className(Class cls) {
        this.cls = cls;
        this.className = cls.getName();
        return this;
    }

    public TLDTag className(String className) {
        this.className = className;
        return this;
    }

    public TLDTag tieClass(String tieClass) {
        this.tieClass = tieClass;
        return this;
    }

    public TLDTag body(String body) {
        this.body = body;
        return this;
    }

    public TLDTag name(String name) {
        this.name = name;
        return this;
    }

    public List<TLDAttr> getAttribs() {
        return attribs;
    }

    public String getBody() {
        return body;
    }

    public String getTieClass() {
        return tieClass;
    }

    public String getClassName() {
        return className;
    }

    public String getName() {
        return name;
    }

    /**
     * indexOf relies on TLDAttr.equals, so an equal attribute replaces the earlier entry at the
     * same index.
     */
    private TLDTag a(TLDAttr attr) {
        int index = attribs.indexOf(attr);
        if (index > -1) {
            attribs.set(index, attr);
        } else {
            attribs.add(attr);
        }
        return this;
    }

    public TLDTag a(TLDAttr... attrs) {
        for (TLDAttr attr : attrs) {
            a(attr);
        }
        return this;
    }

    public TLDTag a(String... attrs) {
        for (String attr : attrs) {
            a(new TLDAttr(attr));
        }
        return this;
    }

    public TLDTag a(String name, boolean req) {
        return a(new TLDAttr(name).required(req));
    }

    public TLDTag rem(String... remAttr) {
        for (String attr : remAttr) {
            attribs.remove(new TLDAttr(attr));
        }
        return this;
    }

    public TLDTag rem(TLDAttr... remAttrs) {
        for (TLDAttr attr : remAttrs) {
            attribs.remove(attr);
        }
        return this;
    }

    public TLDTag req(TLDAttr attr) {
        // Sets required on a clone rather than on the passed object, which may be one of the
        // shared TLDConstants.
        a(((TLDAttr) attr.clone()).required(true));
        return this;
    }

    public TLDTag req(String attr) {
        a(new TLDAttr(attr).required(true));
        return this;
    }

    public TLDTag fill(TLDProvider t) {
        return t.tldTag(this);
    }

    TLDTag updateTypes() {
        for (TLDAttr attr : attribs) {
            attr.type(findType(attr.getName()));
        }
        return this;
    }

    /**
     * Builds "set" plus the capitalized name and takes the first public method, inherited ones
     * included, that has that name and one parameter. For example, "allowedRoles" on RoleTag finds
     * setAllowedRoles(int), giving "int".
     */
    private String findType(String attrName) {
        String methodName = "set" + JavaGenUtil.firstCharUpper(attrName);
        Method[] methods = cls.getMethods();
        Method selMethod = null;
        for (Method m : methods) {
            if (m.getName().equals(methodName) && m.getParameterTypes().length == 1) {
                selMethod = m;
                break;
            }
        }
        // With no setter, the error is recorded and the attribute falls back to java.lang.String
        // instead of failing.
        if (selMethod == null) {
            TLDGenHelper.addErr("There is no such set method for " + attrName + " in class " + cls.getName());
            return String.class.getName();
        }
        Class type = selMethod.getParameterTypes()[0];
        return type.getName();
    }

}
