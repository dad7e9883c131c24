/*
 * Runs a Callable under a transaction policy chosen by TxnOpt, tracking the current transaction in
 * Txn's thread-local. REQUIRED joins or starts a transaction, REQUIRES_NEW suspends any current
 * one for a fresh one, and DUMMY_TXN joins or starts a DummyTxn. NOT_REQUIRED runs the block bare,
 * and the static helpers read or flag whichever transaction the thread holds.
 */
package com.quametix.persistence;

import com.quametix.framework.util.GlobalUtil;

import java.util.ArrayList;
import java.util.concurrent.Callable;

public class TxUtil {

  private static TxUtil _inst = new TxUtil();

  public static TxUtil getInst() {
    return _inst;
  }

  public <V> V call(TxnOpt opt, Callable<V> block) throws Exception {
    if (opt == TxnOpt.REQUIRED) {
      return require(block);
    }
    
    if (opt == TxnOpt.REQUIRES_NEW) {
      return requiresNew(block);
    }

    if (opt == TxnOpt.DUMMY_TXN) {
      return requiresDummy(block);
    }

    // NOT_REQUIRED and null fall through here, running with whatever transaction is already bound.
    return block.call();
  }

  public <V> Callable<V> wrap(final Callable<V> block, final TxnOpt opt) {
    return new Callable<V>() {
      @Override
      public V call() throws Exception {
        return TxUtil.this.call(opt, block);
      }
    };
  }

  public <V> V require(Callable<V> block) {
    Txn txn = null;
    boolean noExp = false;
    try {
      // Joining an outer transaction leaves txn null, so only the outermost caller runs precommit
      // listeners and finishes; a failure here is rethrown unchecked, and the outer scope commits
      // or rolls back.
      if (Txn.txnHolder.get() == null) {  // not in txn
        txn = Txn.create();
      }
      V val = block.call();
      if (txn != null) {
        txn.callPrecommitListeners();
      }
      // This is set only after the listeners succeed, so a throwing block or precommit listener
      // makes finish roll back.
      noExp = true;
      return val;

    } catch (Exception exp) {
      throw GlobalUtil.asRtExp(exp);

    } finally {
      if (txn != null) {
        txn.finish(noExp);
      }
    }
  }

  public <V> V requiresNew(Callable<V> block) {
    Txn currTx = Txn.txnHolder.get();
    if (currTx != null) {
      currTx.suspended = true;
    }

    Txn newTxn = Txn.create();
    boolean noExp = false;
    try {
      V val = block.call();
      newTxn.callPrecommitListeners();
      noExp = true;
      return val;
    } catch (Exception exp) {
      throw GlobalUtil.asRtExp(exp);
    } finally {
      // finish clears the thread-local, so the outer transaction is rebound afterwards and
      // unsuspended.
      newTxn.finish(noExp);
      if (currTx != null) {
        Txn.txnHolder.set(currTx);
        currTx.suspended = false;
      }
    }
  }

  public static void setRollbackOnly() {
    Txn currTx = Txn.txnHolder.get();
    if (currTx != null) {
      currTx.rollbackOnly = true;
    }
  }

  public static boolean isInsideTxn() {
    return Txn.txnHolder.get() != null;
  }

  public static void addPrecommitListener(TxnListener lis) {
    Txn currTx = Txn.txnHolder.get();
    // This fails outside a transaction; the listeners are also notified on rollback.
    GlobalUtil.assert_(currTx != null);

    if (currTx.listeners == null) {
      currTx.listeners = new ArrayList<TxnListener>();
    }
    currTx.listeners.add(lis);

  }

  public static <T extends TxnListener> T getPrecommitListener(Class<T> type) {
    Txn currTx = Txn.txnHolder.get();
    if (currTx == null) {
      return null;
    }
    if (currTx.listeners == null) {
      return null;
    }
    for (TxnListener listener : currTx.listeners) {
      // The match is on the exact class: a subclass of type is not returned.
      if (listener.getClass() == type) {
        return (T) listener;
      }
    }
    return null;
  }

  public static void discardCurrentConnection() {
    Txn currTx = Txn.txnHolder.get();
    if (currTx != null) {
      // Txn.finish then marks the pooled connection discarded after closing it.
      currTx.discardConn = true;
    }
  }
  
  public <V> V requiresDummy(Callable<V> block) {
    DummyTxn txn = null;
    boolean noExp = false;
    try {
      if (Txn.txnHolder.get() == null) {  // not in txn
        txn = DummyTxn.create();
      }
      V val = block.call();
      if (txn != null) {
        txn.callPrecommitListeners();
      }
      noExp = true;
      return val;

    } catch (Exception exp) {
      throw GlobalUtil.asRtExp(exp);

    } finally {
      if (txn != null) {
        txn.finish(noExp);
      }
    }
  }

  public static boolean isInsideDummyTxn() {
    return Txn.txnHolder.get() instanceof DummyTxn;
  }
}
