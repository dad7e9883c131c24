/*
 * Bundles the JDBC resources of one database operation: a connection taken lazily from
 * ConnProvider, one Statement, one PreparedStatement and a ResultSet. Callers obtain resources
 * through the getters, set success once the work is done, and must call close. close releases the
 * resources in reverse order of dependence and records timing and query counters. checkForDiscard
 * belongs on the catch path, so a failed connection reaches the pool interceptor before the error
 * is rethrown.
 */
package com.quametix.framework.sql;

import com.quametix.framework.env.Env;
import com.quametix.framework.util.GlobalUtil;
import com.quametix.framework.util.LogProp;
import com.quametix.jdbc.pool.interceptor.CommFailureInterceptor;
import com.quametix.logging.KVL;
import com.quametix.persistence.QueryMode;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

public class Holder {
  
  /**
   * If the connection is held longer than this many milliseconds (500 by default), a stack and the
   * duration are logged.
   */
  private static final int slowQueryLogMillis = Env.intProp("slow.query.log.millis", 500);
  
  Connection con=null;
  public PreparedStatement ps=null;
  public Statement st = null;
  public ResultSet rs = null;
  public boolean success = false;
  /**
   * Set when the connection is obtained. The duration logged on close is measured from this
   * moment.
   */
  private long startTime=-1;
  
  
  
  public Connection getConn() throws Exception{
    if(con == null){
      con = ConnProvider.getInst().getConn();
      startTime = System.currentTimeMillis();
    }
    return con;
  }
  
  public void setConn(Connection newCon) throws Exception{
    GlobalUtil.assert_(con==null);
    con=newCon;
    startTime = System.currentTimeMillis();
  }
  
  public Statement getStmt() throws Exception{
    if(st == null)   st = getConn().createStatement();
   return st;
  }
  
  
  PreparedStatement getPreparedStmt(String sql) throws Exception{
    return getPreparedStmtWithKeyOpt(sql,false);
  }
  
  
  public PreparedStatement getPreparedStmtWithKeyOpt(String sql, boolean requireGenKey) throws Exception{
    // Only one prepared statement is tracked, so the earlier one is closed before it is replaced.
    if(ps != null){ps.close();}  //close the previous statement
    
    int keyOpt = (requireGenKey)?Statement.RETURN_GENERATED_KEYS:Statement.NO_GENERATED_KEYS;
    ps = getConn().prepareStatement(sql,keyOpt);
    return ps;
  }
  
  /**
   * A close error is rethrown only after a successful operation. On the failure path it is printed
   * instead, so the original exception still reaches the caller.
   */
  private void throwOnSuccess(Exception e) throws Exception {
    if(success) throw e;
    e.printStackTrace();
  }
  
  public void setRs(ResultSet rs){
    GlobalUtil.assert_(this.rs == null);
    this.rs=rs;
  }
  
  public void close(){
    try {
      if(rs != null) {
        try{
          rs.close();
        }catch(Exception e){
          throwOnSuccess(e);
        }
      }
      
      if(st != null){
        try{  
           st.close();
        }catch(Exception e){
          throwOnSuccess(e);
        }
      }
      
      
      if(ps != null) {
        try{
          ps.close();
        }catch(Exception e){
          throwOnSuccess(e);
        }
      }
      
      
      if(con != null) {
        try{
          con.close();
          // Counters are recorded only when the connection closes without error, and the timing
          // covers the whole time it was held.
          log();
        }catch(Exception e){
          throwOnSuccess(e);
        }
      }
    } catch (Exception ex) {
      throw GlobalUtil.asRtExp(ex);
    }
  }
  
  private void log(){
    // With a connection held 750 ms and the default 500 ms limit, the slow-query stack and time
    // are recorded, and 750 is added to the total query time.
    long totTime =  System.currentTimeMillis() - startTime;
    if(totTime > slowQueryLogMillis ){
      KVL.addStack("slow_query_stack");
      KVL.putAll("slow_query_time", totTime);
    }
    KVL.incr(LogProp.query_count, 1);
    if(QueryMode.currentSlaveDB() != null){
      KVL.incr(LogProp.queries_to_slavedb , 1);
    }
    KVL.incr(LogProp.queries_time, totTime);
  }
  
  
  public Exception checkForDiscard(Exception ex) throws Exception {
    if(con != null) {
      try{
      //Discard from the pool if it mysql issue..
      CommFailureInterceptor.discardedIfNeeded(ex, con);
      }catch(Exception ignored){
        ignored.printStackTrace();
      }
    }
    // Returns the same exception, so callers can write throw h.checkForDiscard(ex).
    return ex;  
  }  

}
