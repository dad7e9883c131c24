package com.quametix.framework.crypto;

import com.quametix.framework.jooq.JQRecord;
import com.quametix.framework.jooq.JQTable;
import com.quametix.framework.jooq.JQTableColumn;
import com.quametix.framework.jooq.SqlUtils;
import com.quametix.framework.util.GlobalUtil;

import java.sql.SQLException;

import org.jooq.Condition;
import org.jooq.Result;
import org.jooq.SimpleSelectWhereStep;

public class ReEncryptDB
{
	
	/**
	 * Rows are read in pages of this size, keyed on the single primary key.
	 */
	private static final int fetchSize = 50;
	//Refresh with new key
	//TODO: Auto update on change in envprops - fire command or notify devops about replaced keys 
	//TODO: Ensure that its not run in background if command is fired
	public static <R extends JQRecord> void updateTable(JQTable<R> t) 
			throws SQLException, Exception
	{
		R prevLast = null;
		
		int count = 0;
		Result<R> recs;	
		
		do
		{
			// Pages advance by primary key greater than the last row seen, so updates within a
			// page do not shift later pages.
			recs = fetch(t, prevLast);
			
			if ( recs.isEmpty() )
				break;
			
			count += recs.size();
			
			GlobalUtil.log("Current count: " + count);
			
			for(R r : recs)
			{
				boolean update = false;
				for(JQTableColumn c : t.getCols())
				{
					if ( !c.getColMeta().isEncrypted() )
						continue;
					
					// update runs first so every encrypted column is re-encrypted even after one
					// already changed.
					update = update(r, c) || update;
				}
				
				if ( update )
					r.dbUpdate();
			}
			
			prevLast = recs.get(recs.size() -1 );
			// Pauses a second between pages to spread database load.
			Thread.sleep(1000);
		} while ( recs.size() == fetchSize );
			
		checkIfAllUpdated(t);
	}
	
	private static <R extends JQRecord> Result<R> fetch(JQTable<R> t, R prevLast) 
			throws Exception
	{
		JQTableColumn idCol = t.singlePKCol();
		
		SimpleSelectWhereStep<R> sql = t.sqlSelect();
		
		if (prevLast != null)
		{
			Object value = prevLast.getValue(idCol);
			sql.where(idCol.greaterThan(value));
		}

		Result<R> recs = sql.orderBy(idCol.asc()).limit(fetchSize).fetch();
		return recs;
	}
	
	//Todo: Encrypt with the latest key for a rec where the value is null
	
	private static boolean update(JQRecord r, JQTableColumn c) 
			throws Exception
	{
		String value = (String) r.getValue(c);
		
		if ( value == null)
			return false;
		
		// Decrypts with whatever version the value has, or keeps plain text, then encrypts with
		// the current key.
		value = CryptoUtil.encrypt(CryptoUtil.decrypt(value));
		
		r.setValue(c, value);
		
		return true;
	}
	
	private static <R extends JQRecord> void checkIfAllUpdated(JQTable<R> t) 
			throws Exception
	{
		//TODO: round off to 10s or 100s. Update log only if there are more than that
		
		Condition all = null;
		
		for(JQTableColumn c : t.getCols())
		{	
			if ( !c.getColMeta().isEncrypted() )
				continue;
			
			// A row counts as not updated when any encrypted column lacks the current version
			// prefix.
			Condition cond = c.notLike(KeyStoreWrap.inst.current.versionPrefix() + '%');
			all = all == null ? cond : all.or(cond);
		}
		
		// Rows with a null in those columns are not matched by NOT LIKE, so they are not counted.
		Integer count = (Integer) SqlUtils.Sql().select(t.singlePKCol().count().as("old_count")).from(t).where(all).fetchOne("old_count");
		
		if ( count > 0 )
		{
			GlobalUtil.log("\n\n***********************************");
			GlobalUtil.log("Note : There are " + count + " record(s) that still don't have the key ");
		}
	}
}
