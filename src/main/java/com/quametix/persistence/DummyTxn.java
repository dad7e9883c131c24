/*
 * Transaction variant that lazily borrows a pseudo-transaction connection and, on finish, only
 * closes it without committing or rolling back, calling rollback listeners when the outcome is
 * failure.
 */
package com.quametix.persistence;

import com.quametix.framework.util.GlobalUtil;

import java.sql.Connection;
import java.sql.SQLException;

import org.apache.tomcat.jdbc.pool.PooledConnection;

public class DummyTxn extends Txn {

  @Override
  public Connection getConnection() throws SQLException {
    // Each instance keeps one underlying connection; each call returns a new proxy, so a caller
    // closing it leaves con open.
    if (con == null) {
      con = PooledConnProvider._getPseudoTxnConn();
    }
    return new TxnConnection(con).asConn();
  }

  static DummyTxn create() {
    DummyTxn t = new DummyTxn();
    txnHolder.set(t);
    return t;
  }

  @Override
  void finish(boolean commit) {
    PooledConnection pc = null;
    try {
      if (con == null) {
        return;
      }
      pc = con.unwrap(PooledConnection.class);
      if (!commit) {
        callRollbackListeners();
      }
      con.close();
    } catch (Exception ignored) {
      GlobalUtil.printTrace(ignored);
    } finally {
      if (pc != null && discardConn) {
        pc.setDiscarded(discardConn);
      }
      con = null;
      txnHolder.set(null);
    }
  }

}
