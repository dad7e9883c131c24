/*
 * Builds Table metadata models by calling a definition class's underscore-prefixed methods through
 * reflection, and manages temporary tables that last for one transaction. Each public createModels
 * overload settles a method order, either by where each method is declared in the Java source or
 * from an explicit JSON list. It then hands that order to a private overload that constructs,
 * fills, validates and numbers each Table. Table numbers come from one static counter shared by
 * all calls. Each temporary table created on a thread goes into a thread-local set, and a
 * pre-commit listener drops every table in that set on commit or rollback.
 */
package com.quametix.framework.metamodel;

import com.quametix.framework.env.Env;
import com.quametix.framework.jooq.JQTable;
import com.quametix.framework.sql.ConnectionUtil;
import com.quametix.persistence.TxUtil;
import com.quametix.persistence.TxnListener;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;

import org.apache.commons.io.FileUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class TableUtil 
{
	/**
	 * Next number given to a new Table. It is never reset, so numbering runs on across calls: if
	 * the first call builds 3 tables and the next builds 2, they get 1 to 3 and then 4 to 5.
	 */
	private static int tableIndex = 1;
	/**
	 * Path of the JSON file that maps each temporary table name to its create statement.
	 */
	public static final String tempTabJson = Env.inst.confDir() + "/temp_schema.json";
	/**
	 * Parsed contents of tempTabJson, loaded on first use and then kept for the life of the JVM.
	 */
	private static JSONObject tempTabDefn = null;
	/**
	 * Temporary tables created on this thread in the current transaction. Null means none yet, and
	 * no listener is registered.
	 */
	private static ThreadLocal<Set<Table>> tempTabList = new ThreadLocal<>();

	/** Tables will be created from the order in which the method is declared
	 */
	public static List<Table> createModels (Class defnClaz, Class tableType) 
	throws Exception 
	{ 
		Method[] methods = defnClaz.getDeclaredMethods();
		// Source path is APP_SRC_DIR, then the class name with dots turned into slashes, then
		// ".java". For example, com.x.Defs gives APP_SRC_DIR/com/x/Defs.java, so the source file
		// must be readable at run time.
		String fileName = 
			Env.inst.APP_SRC_DIR + "/"  + defnClaz.getName().replace('.', '/') + ".java";
		String source = FileUtils.readFileToString(new File(fileName));
	
		// Sort method by definition order
		TreeMap< Integer, Method> methodOrder = new TreeMap<>();
		for (Method m : methods) {
			String name = m.getName();
			if (!name.startsWith("_")) {
				continue;
			}

			// Matches a space, the name and an opening parenthesis, so the declaration must have a
			// space before the name and the parenthesis right after it.
			int idx = source.indexOf(" " + name+ "(");
			if (idx == -1) {
				throw new RuntimeException("No such method " + name + " in " + fileName + " . Should immediately start with paranthesis :(");
			}
			// Any second match after the first is rejected, whether it is a call or sits in a
			// comment, because the source position would then be ambiguous.
			if (source.indexOf(" " + name+ "(", idx+name.length()) > 0) {
				throw new RuntimeException(
							"Duplicate entry . " + name + " in " + fileName + " Comments not allowed :(");
			}

			methodOrder.put(idx, m);
		}
		
		// values() returns the methods in ascending source position.
		return createModels(defnClaz, tableType, methodOrder.values());
	}

	/**
	 * @param methodOrder - JSON encoded order of method names
	 */
	public static synchronized List<Table> createModels (
							Class defnClaz, Class tableType, JSONArray methodOrder) 
	throws Exception
	{

		List<Method> methods = new ArrayList<>(methodOrder.length());
		for (Object methodName : methodOrder) {
			// Each name must match a declared method taking exactly one tableType argument, or
			// lookup throws NoSuchMethodException. The list keeps the array's order.
			methods.add(defnClaz.getDeclaredMethod((String)methodName, tableType));
		}

		return createModels(defnClaz, tableType, methods);
	}
	
	private static List<Table> createModels (
			Class defnClaz, Class tableType, Collection<Method> methods)
	throws Exception 
	{

		// tableType needs a public (String, int) constructor and defnClaz a no-arg constructor. A
		// single definition instance is shared by all the methods.
		Constructor ctor = tableType.getConstructor(String.class, int.class);
		Object defnInst = defnClaz.newInstance();

		List<Table> tables = new ArrayList<>();

		for (Method m : methods) {
			// Needed because definition methods can be package-private, such as _tests.
			m.setAccessible(true);

			// The table name is the method name without its first character, so _users becomes
			// users.
			Table curTable  = (Table) ctor.newInstance(m.getName().substring(1), tableIndex);
			curTable.setDefnClassName(defnClaz.getName());

			tableCreate(m, defnInst, curTable);

			curTable.newCol(null);

			// If validation throws, the exception propagates and none of this call's tables are
			// returned.
			curTable.validateConfiguration();

			tables.add(curTable);
			// Advanced only after a table has been built and validated.
			tableIndex++;
		}

		return tables;
	}

	private static void tableCreate(Method meth, Object defnInst, 
			Table curTable) 
	{
		try {
			meth.invoke(defnInst, curTable);
		}
		catch (Exception exp) {
			// Wraps every failure, including exceptions thrown inside the definition method, with
			// the method and class names.
			throw new RuntimeException(
				meth.getName() + " " + defnInst.getClass().getName(), exp);	
		}
	}

	
	//----------------------------------------------------------------
	// Temporary (In MYSQL parlance)
	//----------------------------------------------------------------
	
	public static void createTempTable(JQTable jTable) 
	throws Exception 
	{
		// Cleanup relies on the transaction's pre-commit and rollback callbacks, so a temporary
		// table outside a transaction would never be dropped.
		if(!TxUtil.isInsideTxn()) {
			throw new RuntimeException("Cannot create temp table [ " + jTable.getName() + " ] in non txn environment");
		}
		
		Set<Table> tabList = tempTabList.get();
		// Only on the first temporary table since the set was last cleared are the set and the
		// listener created. Later calls reuse them, so one drop runs per transaction.
		if(tabList == null) {
			tabList = new HashSet<>();
			tempTabList.set(tabList);

			TxUtil.addPrecommitListener(new TempTabTxnListener());
		}
			
		// Dropping first lets the same name be created again without a conflict.
		dropTableIfExists(jTable.getName());
		
		Table mTable = jTable.getMeta();
		createTable(mTable);
	
		// Recorded so it is dropped at commit or rollback. The HashSet ignores a table that is
		// already present.
		tabList.add(mTable);
	}

	private static void dropTableIfExists(String tblName) 
	throws Exception 
	{
		ConnectionUtil.update("drop temporary table if exists " + tblName);
	}

	private static void createTable (Table mTable) 
	throws Exception 
	{
		String schema = fetchTempTableSchema(mTable);
		ConnectionUtil.update(schema);		
	}

	private static String fetchTempTableSchema(Table tempTable) 
	throws Exception 
	{
		if(tempTabDefn == null) {
			tempTabDefn = new JSONObject(FileUtils.readFileToString(new File(tempTabJson)));
		}
		// getString throws a JSONException when the file has no entry for this table name.
		return tempTabDefn.getString(tempTable.getName());
	}

	
	// @see TxUtil.addPrecommitListener
	static class TempTabTxnListener implements TxnListener
	{
		@Override
		public void precommit() throws Exception 
		{
			dropTempTables();
		}

		@Override
		public void rollback() throws Exception 
		{
			dropTempTables();
		}
		
		private void dropTempTables() throws Exception {
			try {
				Set<Table> tabList = tempTabList.get();
				// With no set, nothing was created on this thread and no statement is issued.
				if(tabList != null)
				{
					StringBuilder tabNames = new StringBuilder();
					tabList.stream().forEach( tbl -> {
						tabNames.append(" , ").append(tbl.getTableName());
					});
					// Names are joined as " , a , b", and substring(3) removes the leading " , ",
					// so the statement reads "drop temporary table a , b".
					ConnectionUtil.update("drop temporary table " + tabNames.substring(3) );
				}
			}
			catch(Exception exp) {
				// On failure the connection is discarded before the exception is rethrown.
				TxUtil.discardCurrentConnection();
				throw exp;
			}
			finally {
				// Runs on success and on failure, so the next transaction starts with no set and
				// registers a fresh listener.
				tempTabList.remove();
			}
		}
	}
}
