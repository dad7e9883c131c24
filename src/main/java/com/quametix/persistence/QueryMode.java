/*
 * Keeps per-thread database routing state, a query mode and an optional selected slave name, and
 * wraps Callables so work runs under a chosen mode and routing. Each wrap variant leads to the
 * five-argument wrap. Its Callable sets the state when called, may ask QueryModeHelper to pick a
 * slave, runs the work and then restores the earlier state. PooledConnProvider reads
 * currentSlaveDB to route connections, and assertDBUpdatable guards writes against read modes.
 */
package com.quametix.persistence;

import com.quametix.framework.env.Env;
import com.quametix.framework.util.GlobalUtil;
import com.quametix.logging.KVL;

import java.util.concurrent.Callable;

import org.apache.commons.lang3.ArrayUtils;
import org.jooq.Cursor;
import org.jooq.Record;
import org.jooq.Result;
import org.jooq.Select;

public class QueryMode {
    
    public interface CursorHandler<R extends Record> {
       boolean handle(R rec) throws Exception;
    }

    public interface DataChecker {
        /**
         * @return error message if check fails. <code>null</code> indicates success
         * @throws Exception
         */
        String check() throws Exception;
    }
    
    public static enum Mode {
        READ_ONLY, READ_WRITE, EXPORT;
        boolean in(Mode... modes) {
            return ArrayUtils.contains(modes, this);
        }
    };

    /**
     * Threads that never entered a wrapper are treated as read-write.
     */
    private static ThreadLocal<Mode> CURRENT_MODE = new ThreadLocal<Mode>() {
        
        protected Mode initialValue() {
            return Mode.READ_WRITE;
        };
    };


    /**
     * Null means the master is used. A non-null value names the slave whose pool serves
     * connections.
     */
    static ThreadLocal<String> CURRENT_SLAVE_DB = new ThreadLocal<String>();
    
    public static int maxDelay(String keySuffix, int defaultMaxDelay) {
        return Env.intProp("slave_db.delay_in_secs." + keySuffix, defaultMaxDelay);
    }

    public static Result fetchFromReadDB(final Select s, int maxDelayTime) throws Exception {
        
        Callable c = new Callable() {            
            @Override
            public Object call() throws Exception {
                return s.fetch();
            }
        };                
        // The wrapper is invoked right away, so the fetch runs now on a slave that passes the
        // delay check, or under the current routing if none passes.
        return (Result) wrap(c, Mode.READ_ONLY, maxDelayTime).call();
    }
    
    public static <V> Callable<V> 
            wrapReadWriteMode(Callable<V> bloc, TxnOpt opt) throws Exception{
        // The option wraps the work first, so the mode wrapper is outermost and the mode is
        // already set when the option's wrapper runs.
        bloc = opt != null ? opt.wrap(bloc) : bloc;
        return wrap(bloc, Mode.READ_WRITE);
    }
    
    public static <V> Callable<V> 
                wrapReadOnlyNoSlaveDB(Callable<V> bloc)throws Exception{
        return wrap(bloc, Mode.READ_ONLY);
    }

    public static <V> Callable<V> 
    wrap(Callable<V> bloc, Mode mode) throws Exception {
    	// A delay of -1 never selects a slave, so read-only work through this path goes to master.
    	return wrap(bloc, mode, -1);
    }

    /**
     * All modules share the same pools, so the module does not change where the work runs.
     */
    public static <V> Callable<V> 
    wrap(Callable<V> bloc, DataSourceModule module, Mode mode, Integer maxSlaveDelayInSecs) throws Exception {
    	return wrap(bloc, mode, maxSlaveDelayInSecs);
    }

    public static <V> Callable<V> 
    wrap(Callable<V> bloc, Mode mode, Integer maxSlaveDelayInSecs) throws Exception {
    	return wrap(bloc, mode, maxSlaveDelayInSecs, null, false);
    }

    public static <V> Callable<V> 
    wrap(Callable<V> bloc, Mode mode, Integer maxSlaveDelayInSecs, 
    		final DataChecker checker, final boolean checkOnlyCriticalAlarms) throws Exception {
        return new Callable<V>() {
           
            @Override
            public V call() throws Exception {
                final Mode origMode = CURRENT_MODE.get();
                final String origSlave = CURRENT_SLAVE_DB.get();
                try {
                    CURRENT_MODE.set(mode);
                    // A slave is sought only for read modes with a non-negative delay, and the
                    // delay must not be null. A slave chosen by an enclosing read-mode wrapper is
                    // reused without checking it again. If no candidate passes, the earlier
                    // routing stays in place.
                    if (mode.in(Mode.READ_ONLY, Mode.EXPORT) && maxSlaveDelayInSecs > -1) {
                    	if(!origMode.in(Mode.READ_ONLY, Mode.EXPORT) || origSlave == null) {
                    		QueryModeHelper.checkAndUseSlaveConnection(maxSlaveDelayInSecs, 
                    				checkOnlyCriticalAlarms, checker);
                    	}
                    } else {
                        // Read-write work, and any work with a negative delay, always runs on
                        // master.
                        CURRENT_SLAVE_DB.set(null);
                    }
                    String newSlave = CURRENT_SLAVE_DB.get();
                    // Inside a transaction, the work must stay on the side it started on, master
                    // or slave.
                    GlobalUtil.assert_(!Txn.inTxn() || ((origSlave != null && newSlave != null) || 
                    		(origSlave == null && newSlave == null)),
                            "Currently switching txn across slaves and master is not supported. " +
                            		"If needed then switch to non txn mode first");
                    if(Mode.EXPORT == mode) {
                        return TxUtil.getInst().requiresDummy(bloc);
                    }else {
                        return bloc.call();    
                    }
                } finally {
                    // Restoring in finally returns the thread to its earlier mode and slave even
                    // when the work throws, so nested wrappers unwind correctly.
                    CURRENT_MODE.set(origMode);
                    CURRENT_SLAVE_DB.set(origSlave);
                }
            }
        };
        
        
    }
    
    public static <R extends Record> Callable wrapExport(final Select sql, 
            final CursorHandler<R> handler, int maxSlaveDelayInSecs, DataChecker checker) throws Exception {
        Callable c = new Callable() {
            
            @Override
            public Object call() throws Exception {
                Cursor res = sql.fetchLazy();
                try {
                    // Reading stops at the end of the cursor or as soon as the handler returns
                    // false. The cursor is closed even if the handler throws.
                    while(res.hasNext() && handler.handle((R) res.fetchOne())) {
                        
                    }
                }finally {
                    res.close();
                }
                return null;
            }
        };
        // Export work checks only critical slave alarms, which also reverses the candidate order
        // in QueryModeHelper.
        return wrap((Callable) c, Mode.EXPORT, maxSlaveDelayInSecs, checker, true);
    }

    public static boolean isReadOrExportOnly() {
        return CURRENT_MODE.get().in(Mode.READ_ONLY, Mode.EXPORT);
    }

    public static boolean isExport() {
        return CURRENT_MODE.get().equals(Mode.EXPORT);
    }

    public static boolean isReadWriteOnly() {
        return CURRENT_MODE.get().equals(Mode.READ_WRITE);
    }

    public static String currentSlaveDB() {
        return CURRENT_SLAVE_DB.get();
    }
    
    /**
     * Updates outside a transaction are allowed but counted in the non_txn_update metric.
     */
    public static void assertDBUpdatable() {
       GlobalUtil.assert_(!isReadOrExportOnly(), "DB is in read-only mode");
       if(!TxUtil.isInsideTxn()) {
           KVL.incr("non_txn_update", 1);
       }
    }
    
    private QueryMode(){}

}
