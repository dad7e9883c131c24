/*
 * Transaction policies for TxUtil; wrap defers running a Callable under this policy.
 */
package com.quametix.persistence;

import java.util.concurrent.Callable;

public enum TxnOpt {

  REQUIRED,
  NOT_REQUIRED,
  REQUIRES_NEW, 
  DUMMY_TXN;

  public <V> Callable<V> wrap(Callable<V> c) {
    return TxUtil.getInst().wrap(c, this);
  }
}
