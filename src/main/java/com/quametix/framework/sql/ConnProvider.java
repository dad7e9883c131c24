/*
 * Holds one process-wide connection source that must be registered through init before getInst is
 * used, and builds MySQL credentials and URLs from environment properties.
 */
package com.quametix.framework.sql;

import com.quametix.framework.crypto.CryptoUtil;
import com.quametix.framework.env.Env;

import java.sql.Connection;
import java.sql.SQLException;

public abstract class ConnProvider {
    
    
    private static ConnProvider _inst = null;
    
    
    
    public static void init(ConnProvider inst){
     _inst = inst;
    }
    
    public static ConnProvider getInst(){
    if(_inst == null)throw new IllegalStateException("ConnProvider is not yet initialized");
        return _inst;
    }
    
    
    
    
    
    public abstract Connection getConn() throws SQLException;
    
    
    public static String dbUser(String dbName){
        String val =  Env.reqStrProp("db."+dbName+".username");
        return val;
    }
    
    /**
     * The password property is optional here, and its stored value goes through CryptoUtil.decrypt
     * before it is returned.
     */
    public static String dbPass(String prefix){
        String pass = Env.prop("db."+prefix+".password");
        return CryptoUtil.decrypt(pass);
    }
    
    
    
    
    
    /**
     * The db.master property supplies the host name.
     */
    public static String dbUrl(){        
        return dbUrl(Env.reqStrProp("db.master"));
    }
    
    
    public static String dbUrl(String name){
        return "jdbc:mysql://"+ name + Env.prop("db.host_suffix","")+ "/" + Env.reqStrProp("database.name");
    }

    
    
    
    
}
