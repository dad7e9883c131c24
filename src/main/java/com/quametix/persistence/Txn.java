/*
 * Thread-bound transaction that lazily takes one pooled connection and hands out wrapper proxies
 * whose close leaves it open. On finish it commits or rolls back, notifies listeners and releases
 * the connection. Flags set through TxUtil steer that outcome.
 */
package com.quametix.persistence;

import com.quametix.framework.util.GlobalUtil;
import com.quametix.logging.KVL;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;

import org.apache.tomcat.jdbc.pool.PooledConnection;

public class Txn {

  /**
   * Holds the current transaction per thread; create sets it and finish clears it.
   */
  static final ThreadLocal<Txn> txnHolder = new ThreadLocal<Txn>();
  /**
   * Once set, getConnection fails and finish rolls back even when asked to commit.
   */
  boolean rollbackOnly = false;
  boolean suspended = false;
  boolean discardConn = false;
  protected Connection con;
  List<TxnListener> listeners;

  public Connection getConnection() throws SQLException {
    GlobalUtil.assert_(!rollbackOnly, "Cannot get connection as it is marked as rollback only");
    GlobalUtil.assert_(!suspended, "Cannot get connection as it is marked as suspended");

    if (con == null) 
      con = PooledConnProvider._getTxnConn();
    // Every call returns a new proxy over the same connection, so statements across calls share
    // the transaction.
    return new TxnConnection(con).asConn();
  }

  public static boolean inTxn() {
    return txnHolder.get() != null;
  }

  static Txn create() {
    Txn t = new Txn();
    txnHolder.set(t);
    return t;
  }

  /**
   * Always clears the thread-local, even on errors; a commit that fails is rethrown, other errors
   * are only printed.
   */
  void finish(boolean commit) {
    PooledConnection pc = null;
    try {
      if (con == null)
        return;  // nothing happened
      
      // Returning with con null skips the close in finally and leaves pc null.
      if (con.isClosed()) {
        con = null;
        GlobalUtil.assert_(!commit, "Committing closed connection");
        return;
      }
      
      pc = con.unwrap(PooledConnection.class);
      
      if (pc.isDiscarded()) {
        con = null;
        GlobalUtil.assert_(!commit, "Committing discarded connection");
        return;  // Assume the tx is already rolled back
      }

      long startTime = System.currentTimeMillis();
      if (commit && !rollbackOnly) {
        con.commit();
      } else {
        con.rollback();
        callRollbackListeners();
      }
      // The timing is logged under "commit" for rollbacks too.
      KVL.callTime("commit", startTime);
    } catch (Exception ex) {
      GlobalUtil.printTrace(ex);
      if (commit && !rollbackOnly)
        throw GlobalUtil.asRtExp(ex);
    } finally {
      if (con != null) {
        try {
          con.close();
        } catch (Exception e) {
          GlobalUtil.printTrace(e);
        }
        con = null;
      }
      // This is applied after close, so discardConn decides whether the pool drops the connection.
      if (pc != null && discardConn) {
        pc.setDiscarded(discardConn);
      }
      txnHolder.set(null);
    }
  }

  /**
   * Callers own error handling: a throwing listener stops the remaining ones.
   */
  protected void callRollbackListeners() throws Exception {
    if (listeners == null) {
      return;
    }
    for (TxnListener listener : listeners) {
      listener.rollback();
    }
  }

  void callPrecommitListeners() throws Exception {
    if (listeners == null) {
      return;
    }
    for (TxnListener listener : listeners) {
      listener.precommit();
    }
  }

}
