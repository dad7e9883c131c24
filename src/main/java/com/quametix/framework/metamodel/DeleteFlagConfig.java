/*
 * Per-thread setting that lifts the deleted-row filter while a wrapped Callable runs, either for
 * all deleted items or for one delete id. The previous setting comes back afterwards.
 */
package com.quametix.framework.metamodel;

import java.util.concurrent.Callable;

public class DeleteFlagConfig {
    /**
     * Marker meaning all deleted items; currentAllowedDeleteId maps it to null so it is never
     * taken for an id.
     */
    private static final String ALL = "___ALL___";
    private static final ThreadLocal<String> deleteFlagValue = new ThreadLocal();
    
    public static boolean isIncludeAllDeletedItems() {
        return ALL.equals(deleteFlagValue.get());
    }
    
    public static String currentAllowedDeleteId() {
        String cur = deleteFlagValue.get();
        return ALL.equals(cur) ? null : cur;
    }
    
    public static <V> Callable<V> wrapInvokeWithoutDeletedFilter(final Callable<V> c) throws Exception {
        return wrapInvokeWithoutSpecificDeletedFilter(c, ALL);
    }
    
    /**
     * Only captures c and the id. The thread-local is set when call() runs, on whatever thread
     * runs it.
     */
    public static <V> Callable<V> wrapInvokeWithoutSpecificDeletedFilter(final Callable<V> c, final String deleteId) throws Exception {
        return new Callable<V>() {
            public V call() throws Exception {
                return invokeWithoutDeletedFilter(c, deleteId);
            }
        };
    }
    
    /**
     * The earlier value is restored in finally, so nested wrappers unwind in order and an
     * exception from c still resets the thread.
     */
    private static <V> V invokeWithoutDeletedFilter(Callable<V> c, String val) throws Exception {
        String oldVal = deleteFlagValue.get();
        try {
            deleteFlagValue.set(val);
            return c.call();
        } finally {
            deleteFlagValue.set(oldVal);
        }
    }
    
}
