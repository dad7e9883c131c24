/*
 * Static one-shot JDBC helpers. Each call creates a Holder, which borrows a connection from
 * ConnProvider, runs a single statement and closes every resource in finally. Success is flagged
 * before close, so close errors are rethrown only after a completed operation. Any exception first
 * passes through Holder.checkForDiscard so the connection can be dropped from the pool. Callers
 * plug in PsHandler to bind parameters and RsHandler to read results. The ResultSet is closed as
 * soon as the call returns, so handlers must finish reading inside handleResult.
 */
package com.quametix.framework.sql;

import com.quametix.framework.util.GlobalUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Map;

public class ConnectionUtil {

  public static int resetDB( String dbUrl) throws Exception{
    if(!GlobalUtil.isServerInDevMode()){
      throw new UnsupportedOperationException("operation not supported");
    }
    String dbName= dbUrl.substring(dbUrl.lastIndexOf("/")+1);
    
    Holder h = new Holder();
    try{
      int result = h.getStmt().executeUpdate("drop database "+dbName);
      h.getStmt().executeUpdate("create database "+dbName);
      h.success=true;
      return result;
    }catch(Exception ex){
      throw h.checkForDiscard(ex);
    }finally{
      h.close();
    }
  }
  
    public static int update(String sql) throws Exception{
        Holder h = new Holder();
        try{
            int result = h.getStmt().executeUpdate(sql);
            h.success=true;
            return result;
        }catch(Exception ex){
          throw h.checkForDiscard(ex);
        }finally{
            h.close();
        }
    }
    
    public static int update(String sql, PsHandler handler) throws Exception{
        Holder h = new Holder();
        try{
            handler.setParams(h.getPreparedStmt(sql));
            int result = h.ps.executeUpdate();
            h.success=true;
            return result;
        }catch(Exception ex){
          throw h.checkForDiscard(ex);
        }finally{
            h.close();
        }
    }
    
    
    /**
     * Binds params in array order starting at index 1, runs the query and hands the still-open
     * ResultSet to the handler.
     */
    public static void exec(String sql, RsHandler handler, Object[] params) throws Exception{
        Holder h = new Holder();
        try{
            setParams(h.getPreparedStmt(sql), params);
            h.rs = h.ps.executeQuery();
            handler.handleResult(h.rs);
            h.success=true;
        }catch(Exception ex){
          throw h.checkForDiscard(ex);
        }finally{
            h.close();
        }
    }

  public static Map querySingleRowFetch(String sql) throws Exception{
    Holder h = new Holder();
    // Only the first row is read, and each column label maps to its value as a string. An empty
    // map is returned when the query yields no rows.
    Map<String,String> row = new HashMap<String, String>();
    try {
      h.getPreparedStmt(sql);
      h.rs = h.ps.executeQuery();
      if(h.rs.next()){
        int totalRows = h.rs.getMetaData().getColumnCount();
        for(int i =1;i<=totalRows;i++){
          String colLabel = h.rs.getMetaData().getColumnLabel(i);
          String colValue = h.rs.getString(i);
          row.put(colLabel,colValue);
          h.success=true;
        }
      }
    }catch(Exception ex){
      throw h.checkForDiscard(ex);
    }finally{
      h.close();
    }
    return row;
  }
  

  
    public static void exec(String sql, PsRsHandler handler) throws Exception{
        Holder h = new Holder();
        try{
            handler.setParams(h.getPreparedStmt(sql));
            h.rs = h.ps.executeQuery();
            handler.handleResult(h.rs);
            h.success=true;
        }catch(Exception ex){
          throw h.checkForDiscard(ex);
        }finally{
            h.close();
        }
    }
    
    
    
    public static int update(String sql, Object[] params) throws Exception{
      Holder h = new Holder();
      try {
        setParams(h.getPreparedStmt(sql),params);
        return h.ps.executeUpdate();
      } catch (Exception ex) {
        throw h.checkForDiscard(ex);
      } finally {
        h.close();
      }
    }

    /**
     * createParams bind from index 1 and updateParams continue right after them. With three create
     * values, the update values start at index 4, so the SQL must list its insert placeholders
     * before its update placeholders.
     */
    public static int insertOrUpdate(String sql, Object[] createParams, Object[] updateParams) throws Exception{
      Holder h = new Holder();
      try {
        PreparedStatement pstmt = h.getPreparedStmt(sql);
        setParams(pstmt,createParams);
        setParams(pstmt,updateParams,createParams.length+1);
        return h.ps.executeUpdate();
      } catch (Exception ex) {
        throw h.checkForDiscard(ex);
      } finally {
        h.close();
      }
    }
    
    
    
    
    
    /**
     * Uses a plain Statement with no parameter binding, so the SQL runs exactly as given.
     */
    public static void exec(String sql, RsHandler handler) throws Exception{
      Holder h = new Holder();
      try{  
        h.rs = h.getStmt().executeQuery(sql);
        handler.handleResult(h.rs);
        h.success=true;
      }catch(Exception ex){
        throw h.checkForDiscard(ex);
      }finally{
        h.close();
      }
    }
    
    private static void setParams(PreparedStatement ps, Object[] params) throws Exception{
        setParams(ps, params, 1);
    }
    
    
    /**
     * JDBC parameter indexes start at 1, and element i is bound at startIndex+i. An empty array
     * binds nothing.
     */
    private static void setParams(PreparedStatement ps, Object[] params, int startIndex) throws Exception{
        for(int i=0; i<params.length; i++){
            Object val =params[i];
            ps.setObject(startIndex+i, val);
        }
    }

    private static  void log(final Object msg){
        System.out.println("ConnUtil: " +msg);
    }
    
    
    public static interface RsHandler{
        void handleResult(ResultSet rs) throws Exception;
    }
    
    public static interface PsHandler{
        void setParams(PreparedStatement ps) throws Exception;
    }
    
    /**
     * Combines both callbacks so one object can bind parameters and then read the results of the
     * same statement.
     */
    public static interface PsRsHandler extends PsHandler, RsHandler{
    }

    
    
}
