/*
 * Dynamic proxy handler that exposes a Connection whose close only detaches this wrapper, so
 * holders of a transaction's connection cannot close the shared connection. isClosed, close and
 * toString are handled locally, and every other call is forwarded while open.
 */
package com.quametix.persistence;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.SQLException;

public class TxnConnection implements InvocationHandler {

  private Connection con;

  public TxnConnection(Connection con) {
    this.con = con;
  }

  public Connection asConn() {
    return (Connection) Proxy.newProxyInstance(
            Connection.class.getClassLoader(),
            new Class[]{Connection.class},
            this);
  }

  public Object invoke(Object proxy, Method method, Object[] args)
          throws Throwable {

    if ("isClosed".equals(method.getName())) {
      return isClosed();
    }

    if (method.getName().equals("close")) {
      con = null;  // only this wrapper is marked closed; the underlying conn stays open
      return null;   // void
    }

    if ("toString".equals(method.getName())) {
      return toString();
    }

    // After close, every forwarded method, equals and hashCode included, throws SQLException.
    if (isClosed()) {
      throw new SQLException("Connection has already been closed.");
    }

    try {
      return method.invoke(con, args);
    } catch (InvocationTargetException e) {
      // Unwraps reflection's wrapper so callers see the driver's own exception.
      throw e.getTargetException();
    }
  }

  public boolean isClosed() {
    return con == null;
  }

  @Override
  public String toString() {
    return "TxnConn{closed:" + isClosed() + "}";
  }
}
