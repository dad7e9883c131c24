/*
 * Callbacks a transaction runs before committing and after rolling back.
 */
package com.quametix.persistence;

public interface TxnListener {
  
  public void precommit() throws Exception;
  
  public void rollback() throws Exception;
  
}
