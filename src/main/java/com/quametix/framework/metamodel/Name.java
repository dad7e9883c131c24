/*
 * Holds a name in its plural form and derives from it, on demand, a singular form and a
 * camel-cased class name; the singular is computed once and then cached.
 */
package com.quametix.framework.metamodel;

import com.quametix.framework.gen.JavaGenUtil;

public class Name {
    final String name;
    String singular;

    public Name(String name) {
        this.name = name;
    }

    public String singular() {
        if(singular == null) {
            singular = JavaGenUtil.singularize(name);
        }
        return singular;
    }

    public String plural() {
        return name;
    }

    public String className() {
        return JavaGenUtil.toCamelCase(singular());
    }

}
