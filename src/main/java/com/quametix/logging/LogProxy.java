/*
 * Times calls made through a dynamic proxy: wrap builds a proxy for one interface that forwards
 * each call to the wrapped object and, whether the call returns or throws, adds a call count and
 * elapsed milliseconds under the name prefix and puts the fixed key-value props into the current
 * thread's KVL record.
 */
package com.quametix.logging;

import com.quametix.framework.util.GlobalUtil;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public class LogProxy implements InvocationHandler {

    private final String keyPrefix;
    private final Object wrappedObj;
    private final String[] props;

    public LogProxy(String keyPrefix, Object wrappedObj, String[] props) {
        this.keyPrefix = keyPrefix;
        this.wrappedObj = wrappedObj;
        this.props = props;
        GlobalUtil.assert_(props.length % 2 == 0);
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        long start = System.currentTimeMillis();
        try {
            return method.invoke(wrappedObj, args);
        } catch (InvocationTargetException exp) {
            // Unwraps so callers see the target's own exception.
            throw exp.getCause();
        } finally {
            KVL.callTime(keyPrefix, start);
            KVL.putAll((Object[]) props);
        }
    }

    public static <T> T wrap(String name, Class<T> intf, T obj, String... props) {
        return (T) Proxy.newProxyInstance(obj.getClass().getClassLoader(), new Class[]{intf}, new LogProxy(name, obj, props));
    }

}
