/*
 * Picks a slave database for the current thread by trying candidates in order against three
 * checks: alarms, replication lag and an optional caller-supplied data check. The first slave to
 * pass all three stays set as QueryMode's thread-local slave name. Skip reasons and the chosen
 * slave are appended to KVL.
 */
package com.quametix.persistence;

import com.quametix.framework.env.Env;
import com.quametix.framework.sql.ConnProvider;
import com.quametix.framework.sql.Holder;
import com.quametix.framework.util.ErrorUtil;
import com.quametix.framework.util.GlobalUtil;
import com.quametix.framework.util.StringUtils;
import com.quametix.logging.KVL;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

class QueryModeHelper {

	static void checkAndUseSlaveConnection(int maximumTimeLimit, 
    		boolean checkOnlyCriticalAlarms, QueryMode.DataChecker c) throws Exception {
        // With slaves disabled, nothing is selected and the caller keeps its current routing.
        if(!Env.bool("slave_db.enabled", true)){
            return;
        }
        
        KVL.incr("slave_db_checking", 1);
        
        Collection<String> dbNames = availableSlaveDBs(checkOnlyCriticalAlarms);
        
        for(String dbName: dbNames) {
        	String checkMsg = SlaveAlarmChecker.checkForAlarm(dbName, checkOnlyCriticalAlarms);
        	if(checkMsg == null) {
        		checkMsg = checkSecondsBehindMaster(dbName, maximumTimeLimit);	
        	}

        	if(checkMsg == null) {
        		checkMsg = checkData(dbName, c);
        	}
        	// A failing slave records its reason and the loop moves on. If none passes, no slave
        	// is selected here.
        	if(checkMsg != null) {
        		KVL.append("slave_db_skip_reason", checkMsg, '#');
        	} else {
				KVL.append("slave_db_using_slave", dbName, '#');    			
				break;
        	}
        }
        
        
    }

	
	/**
	 * A configured list such as " s1, ,s2" yields [s1, s2], with blank entries dropped. Without
	 * that list, every registered slave is used in registration order. For critical-alarm-only
	 * checks the order is reversed on a copy, so [s1, s2] is tried as s2 then s1 and the
	 * provider's key set is left untouched.
	 */
	private static Collection<String> availableSlaveDBs(boolean checkOnlyCriticalAlarms) {
		String val = Env.prop("slave_db.available_dbs");
		Collection<String> dbNames;
		if(val != null) {
			String[] vals = val.split(",");
			dbNames = new ArrayList<String>();
			for(String dbName: vals) {
				dbName = StringUtils.stripToNull(dbName);
				if(dbName != null) {
					dbNames.add(dbName);
				}
			}
		}else {
			dbNames = ((PooledConnProvider) ConnProvider.getInst()).slaveDataSources.keySet();			
		}

		if(checkOnlyCriticalAlarms && dbNames.size() > 1) {
			dbNames = new ArrayList<String>(dbNames);
			Collections.reverse((ArrayList) dbNames);
		}

		
		return dbNames;
	}

	
	private static String checkSecondsBehindMaster(String dbName,
			int maximumTimeLimit) throws Exception {
		// When status checking is switched off, lag counts as passing.
		if(Env.v("slave_db.skip_slave_status", false, true)) {
			return null;
		}
        String slaveStatusQuery = "show slave status";
        Holder h = new Holder();
        String slaveStatus = null;
        try {
            h.setConn(((PooledConnProvider) ConnProvider.getInst()).getSlaveTxnConn(dbName));
            ResultSet rs = h.getStmt().executeQuery(slaveStatusQuery);
            h.setRs(rs);
            rs.next();
            slaveStatus = rs.getString("Seconds_Behind_Master");
        }catch(Exception e) {        	
            h.checkForDiscard(e);
            GlobalUtil.log("Communication to Slave DB ("+dbName+") : "+e.getMessage());
            ErrorUtil.logError(e, "slave_db", dbName);
            return "Communication error " + e.getMessage();
        }finally {
        	h.close();
        }
        if(slaveStatus == null) {
        	return "Seconds behind master is null";
        }
        KVL.append("slave_db_delay", slaveStatus, '#');
        // Lag equal to the limit passes. With a limit of 10, a lag of 12 fails with "Max delay 10
        // exceeded".
        if(Integer.parseInt(slaveStatus) > maximumTimeLimit) {
        	return "Max delay " + maximumTimeLimit + " exceeded";
        }
        return null;
	}

	private static String checkData(String dbName, QueryMode.DataChecker c) throws Exception {
		String orig = QueryMode.CURRENT_SLAVE_DB.get();
		// The non-null starting value makes the finally block restore the earlier slave when check
		// throws, so a failed check never leaves this slave selected.
		String errorMsg = "Exception Occurred in data check";
		try {
			QueryMode.CURRENT_SLAVE_DB.set(dbName);
			errorMsg = c == null? null: c.check();
			return errorMsg;
		}finally {
			// keep the slave selected only when the check passed
			if(errorMsg != null) {
				QueryMode.CURRENT_SLAVE_DB.set(orig);
			}
		}
	}
}
