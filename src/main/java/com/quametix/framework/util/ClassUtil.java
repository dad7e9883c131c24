/*
 * Reflection helpers that load classes through the thread context class loader and create
 * instances with the no-arg constructor. They also force static initialization of nested classes
 * by reading their static fields. Checked reflection failures in forName and createInst are
 * rethrown unchecked.
 */
package com.quametix.framework.util;

import java.lang.reflect.Field;

public class ClassUtil {

    public static Class forName(String className) {
        try {
            // The context loader sees classes of the running application, not just this library's
            // own loader.
            ClassLoader loader = Thread.currentThread().getContextClassLoader();
            Class c = loader.loadClass(className);
            return c;
        } catch (Exception ex) {
            throw GlobalUtil.asRtExp(ex);
        }
    }

    public static Object createInst(String className) {
        try {
            return forName(className).newInstance();
        } catch (Exception ex) {
            throw GlobalUtil.asRtExp(ex);
        }
    }

    public static void loadDeep(String clsName) throws Exception {
        Class c = forName(clsName);
        loadDeep(c);
    }

    /**
     * Recurses through nested classes at every depth, but reads fields only of nested classes,
     * never of c itself.
     */
    public static void loadDeep(Class c) throws Exception {
        Class modules[] = c.getDeclaredClasses();
        for (Class module : modules) {
            loadFields(module);
            loadDeep(module);
        }
    }

    public static void loadFields(Class c) throws Exception {
        Field fields[] = c.getDeclaredFields();
        for (Field f : fields) {
            // get(null) reads a static field and triggers class initialization. Every declared
            // field must be static and accessible, or this throws.
            f.get(null);
        }
    }
}
