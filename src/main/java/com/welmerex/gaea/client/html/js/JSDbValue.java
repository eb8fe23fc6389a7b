/*
 * Exposes a SQL database to page scripts running under Rhino. Rhino publishes the jsFunction_
 * methods to scripts, each of which reads its parameters by argument count, builds SQL text by
 * concatenation and hands it to BasicDataBase.executeUpdate or executeQuery. Parallel plain-Java
 * overloads take JSON arrays of {"value": ...} objects, parsed with Gson, instead of script
 * arrays. All of them share database_, which open replaces and colseDb closes unless
 * DataBaseManager reports it as the content database. Most operations check isOpen first and
 * return false or an empty result when nothing is open; query results treat the first returned row
 * as column names.
 */
package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.core.mng.DataBaseManager;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.os.db.BasicDataBase;
import com.welmerex.gaea.client.util.Log;
import com.welmerex.gaea.client.util.Utils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.ScriptableObject;

public class JSDbValue extends JSBaseValue {

	private static final long serialVersionUID = 7184917521283517643L;

	/**
	 * Page that owns this object; open reads its appid_ and jsFunction_query needs its js_ engine.
	 * Cleared in onDestroy.
	 */
	public HtmlPage page_;
	/**
	 * Current connection, possibly one handed in from outside through the second constructor;
	 * getDataBase creates an unopened instance when this is null.
	 */
	public BasicDataBase database_;

	public JSDbValue() {

	}

	/**
	 * The args array is not read; the database object created here is not opened until a script
	 * calls open.
	 */
	public JSDbValue(JSWindowValue win, Object[] args) {
		super();
		glob_ = win;
		page_ = glob_.getPageWindow();
		if (database_ == null) {
			database_ = new BasicDataBase();
		}

	}

	/**
	 * Unlike colseDb, this closes database_ without asking DataBaseManager whether it is the
	 * content database, then drops both references.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (database_ != null) {
			database_.close();
		}
		database_ = null;
		page_ = null;
	}

	/**
	 * Wraps an existing database as is; it is neither opened nor checked here, and colseDb later
	 * skips closing it when DataBaseManager reports it as the content database.
	 */
	public JSDbValue(JSWindowValue win, BasicDataBase db) {
		glob_ = win;
		page_ = glob_.getPageWindow();
		database_ = db;
	}

	public void setDataBase(BasicDataBase db) {
		database_ = db;
	}

	/**
	 * One argument gives a name with an empty app id; two give name and path with the page's app
	 * id kept; any other count opens an empty name. The key is always empty and the create flag
	 * always true. Example: open("notes","dir") on a page with app id "a1" calls open("notes",
	 * true, "dir", "", "a1").
	 */
	public boolean jsFunction_open(Object[] args) {

		// Closes the previous connection first, since the assignment below would otherwise drop it
		// while still open.
		colseDb();
		database_ = new BasicDataBase();

		String appid = "";
		String dbName = new String();
		String path = "";
		String key = "";
		int length = args.length;
		appid = "";
		if (page_ != null) {
			appid = page_.appid_;
		}

		switch (length) {
		case 1:
			dbName = JSUtil.getParamString(args, 0);
			appid = "";
			break;

		case 2:
			dbName = JSUtil.getParamString(args, 0);
			path = JSUtil.getParamString(args, 1);
			break;
		}
		boolean result = false;
		BasicDataBase dataBase = getDataBase();

		if (dataBase != null) {
			result = dataBase.open(dbName, true, path, key, appid);
			if (!result)
			{
				// A failed open is closed again so isOpen keeps reporting false.
				colseDb();
			}
				
		}

		return result;
	}

	public boolean jsFunction_isOpen() {
		boolean result = false;
		result = isOpen();

		return result;
	}

	public boolean jsFunction_close() {

		colseDb();
		return true;
	}

	/**
	 * Expects a table name and a script array of full column definitions; ["id integer","name
	 * text"] for table t gives "create table t(id integer,name text);". An element that is not a
	 * Java String fails the cast with ClassCastException. There is no isOpen check here, so the
	 * statement goes to whatever getDataBase returns.
	 */
	public boolean jsFunction_createTable(Object[] args) {

		String tableName = new String();
		StringBuffer cols_str = new StringBuffer();
		int length = args.length;
		switch (length) {
		case 2:

			tableName = JSUtil.getParamString(args, 0);

			NativeArray cols = JSUtil.getParamArray(args, 1);
			for (int i = 0; i < (int) cols.getLength(); i++) {
				String col = (String) cols.get(i);
				if (col != null && col.length() > 0) {
					cols_str.append(col);
					if (i != (int) cols.getLength() - 1) {
						cols_str.append(',');
					}
				}
			}
			break;
		}

		StringBuffer tmp = new StringBuffer();
		tmp.append("create table ");
		tmp.append(tableName);
		tmp.append("(");
		tmp.append(cols_str);
		tmp.append(");");

		String sql = tmp.toString();

		BasicDataBase dataBase = getDataBase();
		boolean result = false;
		result = dataBase.executeUpdate(sql);

		return result;

	}
	
	/**
	 * Same statement as the script version, but the columns arrive as JSON such as [{"value":"id
	 * integer"}], and each definition is read from its "value" key.
	 */
	public boolean createTable(String tableName, String cols)
	{
		StringBuffer cols_str = new StringBuffer();
		Gson gson_ = new Gson();
		List<Map<String, String>> cols_L = (List<Map<String, String>>) gson_.fromJson(cols,
				new TypeToken<List<Map<String, String>>>() {}.getType());
		for (int i = 0; i < cols_L.size(); i++) {
			String col = cols_L.get(i).get("value");
			if (col != null && col.length() > 0) {
				cols_str.append(col);
				if (i != cols_L.size()  - 1) {
					cols_str.append(',');
				}
			}
		}

		StringBuffer tmp = new StringBuffer();
		tmp.append("create table ");
		tmp.append(tableName);
		tmp.append("(");
		tmp.append(cols_str);
		tmp.append(");");

		String sql = tmp.toString();

		BasicDataBase dataBase = getDataBase();
		boolean result = false;
		result = dataBase.executeUpdate(sql);

		return result;
	}

	/**
	 * With one argument builds "drop table t;"; any other count leaves the table name empty.
	 */
	public boolean jsFunction_dropTable(Object[] args) {

		String tableName = "";

		int length = args.length;
		switch (length) {
		case 1:
			tableName = JSUtil.getParamString(args, 0);
			break;
		}

		StringBuffer tmp = new StringBuffer();
		tmp.append("drop table ");
		tmp.append(tableName);
		tmp.append(';');

		String sql = tmp.toString();

		BasicDataBase dataBase = getDataBase();
		boolean result = false;
		result = dataBase.executeUpdate(sql);

		return result;
	}

	/**
	 * Returns false without querying when no database is open; otherwise the answer comes from
	 * BasicDataBase.isTableExist.
	 */
	public boolean jsFunction_isTableExist(Object[] args) {
		boolean success = false;
		if (!isOpen()) {
			return success;
		}

		String tableName = "";

		int length = args.length;
		switch (length) {
		case 1:
			tableName = JSUtil.getParamString(args, 0);
			break;
		}

		BasicDataBase dataBase = getDataBase();

		success = dataBase.isTableExist(tableName);

		return success;
	}

	/**
	 * Runs "select * from" the table and returns row 0 of the result, which is where query expects
	 * the column names. When no database is open the script gets the Boolean false instead of an
	 * array, and an empty result gives an empty array.
	 */
	public Object jsFunction_getTableCols(Object[] args) {
		if (!isOpen()) {
			return false;
		}

		String tableName = "";

		int length = args.length;
		switch (length) {
		case 1:
			tableName = JSUtil.getParamString(args, 0);
			break;
		}

		StringBuffer tmp = new StringBuffer();
		tmp.append("select * from ");
		tmp.append(tableName);
		tmp.append(';');

		String sql = tmp.toString();
		ArrayList<String[]> result = database_.executeQuery(sql);
		ArrayList<Object> arrayList = new ArrayList<Object>();
		if (result.size() > 0) {
			String[] cols = result.get(0);
			for (String col : cols) {
				arrayList.add(col);
			}
		}

		NativeArray list = new NativeArray(arrayList.toArray());

		return list;

	}
	
	/**
	 * Returns ArrayList.toString text such as "[id, name]", not JSON, so names are not quoted. It
	 * reads database_ directly rather than through getDataBase and does not check isOpen, so it
	 * needs a non-null database_.
	 */
	public String getTableCols(String tableName)
	{
		StringBuffer tmp = new StringBuffer();
		tmp.append("select * from ");
		tmp.append(tableName);
		tmp.append(';');

		String sql = tmp.toString();
		ArrayList<String[]> result = database_.executeQuery(sql);
		ArrayList<String> arrayList = new ArrayList<String>();
		if (result.size() > 0) {
			String[] cols = result.get(0);
			for (String col : cols) {
				arrayList.add(col);
			}
		}

		return arrayList.toString();
	}

	/**
	 * Takes 3 or 4 arguments; the optional default is inserted verbatim, without quotes or
	 * escaping. Example: ("t","age","integer","0") gives "alter table t add column age integer
	 * default 0;".
	 */
	public boolean jsFunction_addCol(Object[] args) {
		boolean success = false;
		if (!isOpen()) {
			return success;
		}

		String tableName = "";
		String colName = "";
		String colType = "";
		String coldefaultvalue = "";
		int length = args.length;
		switch (length) {
		case 3:

			tableName = JSUtil.getParamString(args, 0);
			colName = JSUtil.getParamString(args, 1);
			colType = JSUtil.getParamString(args, 2);

			break;
		case 4:
			tableName = JSUtil.getParamString(args, 0);
			colName = JSUtil.getParamString(args, 1);
			colType = JSUtil.getParamString(args, 2);
			coldefaultvalue = JSUtil.getParamString(args, 3);
			break;
		}

		StringBuffer tmp = new StringBuffer();
		tmp.append("alter table ");
		tmp.append(tableName);
		tmp.append(" add column");
		tmp.append(' ').append(colName);
		tmp.append(' ').append(colType);
		// An empty default, as with three arguments, adds no default clause at all.
		if (coldefaultvalue != null && coldefaultvalue.length() > 0) {
			tmp.append(' ').append("default " + coldefaultvalue);
		}
		tmp.append(';');

		String sql = tmp.toString();

		BasicDataBase dataBase = getDataBase();

		success = dataBase.executeUpdate(sql);
		return success;
	}

	/**
	 * Two arguments give "alter table t drop column age;"; other counts leave both names empty.
	 */
	public boolean jsFunction_delCol(Object[] args) {
		boolean success = false;
		if (!isOpen()) {
			return success;
		}

		String tableName = "";
		String colName = "";
		int length = args.length;
		switch (length) {
		case 2:
			tableName = JSUtil.getParamString(args, 0);
			colName = JSUtil.getParamString(args, 1);
			break;

		}

		StringBuffer tmp = new StringBuffer();
		tmp.append("alter table ");
		tmp.append(tableName);
		tmp.append(" drop column");
		tmp.append(' ').append(colName);

		tmp.append(';');

		String sql = tmp.toString();

		BasicDataBase dataBase = getDataBase();

		success = dataBase.executeUpdate(sql);

		return success;
	}

	/**
	 * Same argument handling as jsFunction_addCol, but emits "modify column";
	 * ("t","age","text","x") gives "alter table t modify column age text default x;".
	 */
	public boolean jsFunction_mdfCol(Object[] args) {
		boolean success = false;
		if (!isOpen()) {
			return success;
		}

		String tableName = "";
		String colName = "";
		String colType = "";
		String coldefaultvalue = "";
		int length = args.length;
		switch (length) {
		case 3:

			tableName = JSUtil.getParamString(args, 0);
			colName = JSUtil.getParamString(args, 1);
			colType = JSUtil.getParamString(args, 2);

			break;
		case 4:
			tableName = JSUtil.getParamString(args, 0);
			colName = JSUtil.getParamString(args, 1);
			colType = JSUtil.getParamString(args, 2);
			coldefaultvalue = JSUtil.getParamString(args, 3);
			break;
		}

		StringBuffer tmp = new StringBuffer();
		tmp.append("alter table ");
		tmp.append(tableName);
		tmp.append(" modify column");
		tmp.append(' ').append(colName);
		tmp.append(' ').append(colType);
		if (coldefaultvalue != null && coldefaultvalue.length() > 0) {
			tmp.append(' ').append("default " + coldefaultvalue);
		}

		tmp.append(';');

		String sql = tmp.toString();

		BasicDataBase dataBase = getDataBase();

		success = dataBase.executeUpdate(sql);

		return success;
	}

	/**
	 * Returns an empty script array when the page, its script engine or the database is missing.
	 * Otherwise each data row becomes a script object keyed by the header row, so a result holding
	 * only the header row also yields an empty array.
	 */
	public Object jsFunction_query(Object[] args) {
		
		ArrayList<Object> resultList = new ArrayList<Object>();
		
		if (page_ == null) {
			return new NativeArray(resultList.toArray());
		}

		JScript js_ = page_.js_;
		if (js_ == null) {
			return new NativeArray(resultList.toArray());
		}

		if (!isOpen()) {
			return new NativeArray(resultList.toArray());
		}

		ArrayList<String[]> result;
		String sql = "";
		switch (args.length) {
		case 1:

			sql = JSUtil.getParamString(args, 0);

			break;
		}

		result = database_.executeQuery(sql);
		if (result.size() > 1) {
			// the first row holds the column names
			String[] cols_key = result.get(0);
			for (int i = 1; i < result.size(); i++) {
				String[] cols = result.get(i);
				JSONObject jsobj = new JSONObject();
				for (int j = 0; j < cols.length; j++) {
					String col = cols[j];
					// A null cell becomes the empty string; line breaks are stripped before
					// Utils.string2Json processes the value.
					String v = "";
					if (col != null) {
						v = col.replace("\n", "").replace("\r", "");
					}
					v = Utils.string2Json(v);
					try {
						// A JSONException is only logged, and that column is left out of the row
						// object.
						jsobj.put(cols_key[j], v);
					} catch (JSONException e) {
						Log.e(e.getMessage());
					}

				}
				// Wrapping the JSON text in parentheses makes JavaScript parse it as an object
				// literal instead of a block.
				Object json = js_.getContext().callFunction("(" + jsobj.toString() + ")");
				resultList.add(json);
			}
		}

		NativeArray list = new NativeArray(resultList.toArray());

		return list;
	}
	
	/**
	 * Same row conversion as jsFunction_query, but it returns JSON text and needs no page or
	 * script engine; "[]" is returned when nothing is open or the result has no data rows.
	 */
	public String query(String sql) {

		if (!isOpen()) {
			return "[]";
		}

		JSONArray jsonArray = new JSONArray();
		ArrayList<String[]> result = database_.executeQuery(sql);
		if (result.size() > 1) {
			String[] cols_key = result.get(0);
			for (int i = 1; i < result.size(); i++) {
				String[] cols = result.get(i);
				JSONObject jsobj = new JSONObject();
				for (int j = 0; j < cols.length; j++) {
					String col = cols[j];
					String v = "";
					if (col != null) {
						v = col.replace("\n", "").replace("\r", "");
					}
					v = Utils.string2Json(v);
					try {
						jsobj.put(cols_key[j], v);
					} catch (JSONException e) {
						Log.e(e.getMessage());
					}

				}
				jsonArray.put(jsobj);
			}
		}
		
		return jsonArray.toString();
	}

	/**
	 * Runs one statement through executeUpdate; with any argument count other than one, the empty
	 * string is executed.
	 */
	public boolean jsFunction_execute(Object[] args) {
		boolean res = false;
		if (!isOpen()) {
			return res;
		}

		String sql = "";
		int length = args.length;
		switch (length) {
		case 1:
			sql = JSUtil.getParamString(args, 0);
			break;
		}
		BasicDataBase dataBase = getDataBase();

		res = dataBase.executeUpdate(sql);
		return res;
	}
	
	/**
	 * Runs the statements in array order and stops at the first failure, returning false. There is
	 * no transaction, so earlier statements stay applied: with ["a","b","c"] and b failing, a
	 * remains, c never runs. An empty array returns false.
	 */
	public boolean jsFunction_executes(Object[] args) {
		boolean res = false;
		if (!isOpen()) {
			return res;
		}

		int length = args.length;
		ArrayList<String> sqls = new ArrayList<String>();
		switch (length) {
		case 1:

			NativeArray sqlsArr = (NativeArray) args[0];
			for(int s = 0; s< sqlsArr.getLength(); s++)
			{
				String sql = (String)sqlsArr.get(s);
				sqls.add(sql);
			}

			break;
		}
		
		BasicDataBase dataBase = getDataBase();

		res = false;

		for (int p = 0; p< sqls.size(); p++ ) {
			String sql = sqls.get(p);
			res = dataBase.executeUpdate(sql);
			if (!res) {
				return res;
			}
		}

		return res;
	}
	
	/**
	 * JSON form of jsFunction_executes, reading each statement from the "value" key of
	 * [{"value":"..."}]. It keeps the same stop-at-first-failure behaviour and returns false on an
	 * empty list.
	 */
	public boolean executes(String sqls_str) {

		if (!isOpen()) {
			return false;
		}

		Gson gson_ = new Gson();
		List<Map<String, String>> sqls = (List<Map<String, String>>) gson_.fromJson(sqls_str,
				new TypeToken<List<Map<String, String>>>() {}.getType());

		BasicDataBase dataBase = getDataBase();

		boolean res = false;

		for (int p = 0; p< sqls.size(); p++ ) {
			String sql = sqls.get(p).get("value");
			res = dataBase.executeUpdate(sql);
			if (!res) {
				return res;
			}
		}

		return res;
	}

	/**
	 * Runs all statements inside one transaction and breaks at the first failure.
	 * commitTransaction is called on both paths to end the transaction, and only
	 * setTransactionSuccessful marks the success case. An empty array leaves result false, so it
	 * is never marked successful.
	 */
	public boolean jsFunction_transaction(Object[] args) {
		boolean result = false;
		if (!isOpen()) {
			return result;
		}
		ArrayList<String> sqls = new ArrayList<String>();
		int length = args.length;
		switch (length) {
		case 1:
		{
			NativeArray sqlsArr = (NativeArray) args[0];
			for(int i = 0; i< sqlsArr.getLength(); i++)
			{
				String sql = (String)sqlsArr.get(i);
				sqls.add(sql);
			}
		}
			break;
		}
		
		BasicDataBase dataBase = getDataBase();
		
		dataBase.beginTransaction();
		
		result = false;

		for (int p = 0; p < sqls.size(); p++) {
			String sql = sqls.get(p);
			result = dataBase.executeUpdate(sql);
			if (!result) {
				break;
			}
		}

		if (result) {
			dataBase.setTransactionSuccessful();
		}
		dataBase.commitTransaction();

		return result;
	}
	
	/**
	 * JSON form of jsFunction_transaction, with statements read from each element's "value" key
	 * and the same begin, mark and commit order.
	 */
	public boolean transaction(String sqls_str) {

		if (!isOpen()) {
			return false;
		}

		Gson gson_ = new Gson();
		List<Map<String, String>> sqls = (List<Map<String, String>>) gson_.fromJson(sqls_str,
				new TypeToken<List<Map<String, String>>>() {}.getType());

		BasicDataBase dataBase = getDataBase();

		dataBase.beginTransaction();

		boolean result = false;

		for (int p = 0; p < sqls.size(); p++) {
			String sql = sqls.get(p).get("value");
			result = dataBase.executeUpdate(sql);
			if (!result) {
				break;
			}
		}

		if (result) {
			dataBase.setTransactionSuccessful();
		}
		dataBase.commitTransaction();

		return result;
	}

	/**
	 * Takes a table name, an array of column names and an array of values. Names go in raw; values
	 * are escaped and single-quoted. Example: ("t",["name","note"],["Bo","it's"]) gives "insert
	 * into t(name,note) values('Bo','it''s');". The two array lengths are not compared.
	 */
	public boolean jsFunction_insert(Object[] args) {

		if (!isOpen()) {
			return false;
		}

		String tableName = "";
		ArrayList<String> colNames = new ArrayList<String>();
		ArrayList<String> colValues = new ArrayList<String>();
		int length = args.length;
		switch (length) {
		case 3:
		{
			tableName = JSUtil.getParamString(args, 0);
			NativeArray colNamesArr = (NativeArray) args[1];
			for(int i = 0; i< colNamesArr.getLength(); i++)
			{
				String sql = (String)colNamesArr.get(i);
				colNames.add(sql);
			}
			
			NativeArray colValuesArr = (NativeArray) args[2];
			for(int i = 0; i< colValuesArr.getLength(); i++)
			{
				String sql = (String)colValuesArr.get(i);
				colValues.add(sql);
			}
		}
			break;
		}

		StringBuffer tmp = new StringBuffer();
		tmp.append("insert into ");

		tmp.append(tableName);
		tmp.append("(");

		for (int k = 0; k < colNames.size(); k++) {
			String col = colNames.get(k);
			tmp.append(col);
			if (k != colNames.size() - 1) {
				tmp.append(',');
			}

		}

		tmp.append(") ");
		tmp.append("values(");
		
		for (int k = 0; k < colValues.size(); k++) {
			// escapeValue returns null for a null value, and StringBuffer appends that as the text
			// null, so the column receives 'null'.
			String col = escapeValue(colValues.get(k));
			tmp.append('\'');
			tmp.append(col);
			tmp.append('\'');
			if (k != colValues.size() - 1) {
				tmp.append(',');
			}

		}

		tmp.append(");");

		String sql = tmp.toString();

		BasicDataBase dataBase = getDataBase();

		boolean result = dataBase.executeUpdate(sql);

		return result;

	}
	
	/**
	 * JSON form of jsFunction_insert; names and values are each read from the "value" key of their
	 * list elements.
	 */
	public boolean insert(String tableName, String colNames, String colValues) {

		if (!isOpen()) {
			return false;
		}
		
		Gson gson_ = new Gson();
		List<Map<String, String>> colNames_ = (List<Map<String, String>>) gson_.fromJson(colNames,
				new TypeToken<List<Map<String, String>>>() {}.getType());
		List<Map<String, String>> colValues_ = (List<Map<String, String>>) gson_.fromJson(colValues,
				new TypeToken<List<Map<String, String>>>() {}.getType());

		StringBuffer tmp = new StringBuffer();
		tmp.append("insert into ");

		tmp.append(tableName);
		tmp.append("(");

		for (int k = 0; k < colNames_.size(); k++) {
			String col = colNames_.get(k).get("value");
			tmp.append(col);
			if (k != colNames_.size() - 1) {
				tmp.append(',');
			}

		}

		tmp.append(") ");
		tmp.append("values(");
		
		for (int k = 0; k < colValues_.size(); k++) {
			String col = escapeValue(colValues_.get(k).get("value"));
			tmp.append('\'');
			tmp.append(col);
			tmp.append('\'');
			if (k != colValues_.size() - 1) {
				tmp.append(',');
			}

		}

		tmp.append(");");

		String sql = tmp.toString();

		BasicDataBase dataBase = getDataBase();

		boolean result = dataBase.executeUpdate(sql);

		return result;
	}

	/**
	 * Takes table, set-column names, set values, condition names and condition values. Example:
	 * ("t",["a"],["1"],["id"],["7"]) gives "update t set a='1' where id='7';". Empty condition
	 * names emit no where clause, so every row is updated.
	 */
	public boolean jsFunction_update(Object[] args) {

		if (!isOpen()) {
			return false;
		}

		String tableName = "";
		ArrayList<String> colNames = new ArrayList<String>();
		ArrayList<String> colValues = new ArrayList<String>();
		ArrayList<String> optionColNames = new ArrayList<String>();
		ArrayList<String> optionColValues = new ArrayList<String>();
		int length = args.length;
		switch (length) {
		case 5:
		{
			tableName = JSUtil.getParamString(args, 0);
			NativeArray colNamesArr = (NativeArray) args[1];
			for(int i = 0; i< colNamesArr.getLength(); i++)
			{
				String sql = (String)colNamesArr.get(i);
				colNames.add(sql);
			}
			
			NativeArray colValuesArr = (NativeArray) args[2];
			for(int i = 0; i< colValuesArr.getLength(); i++)
			{
				String sql = (String)colValuesArr.get(i);
				colValues.add(sql);
			}
			
			NativeArray optionColNamesArr = (NativeArray) args[3];
			for(int i = 0; i< optionColNamesArr.getLength(); i++)
			{
				String sql = (String)optionColNamesArr.get(i);
				optionColNames.add(sql);
			}
			
			NativeArray optionColValuesArr = (NativeArray) args[4];
			for(int i = 0; i< optionColValuesArr.getLength(); i++)
			{
				String sql = (String)optionColValuesArr.get(i);
				optionColValues.add(sql);
			}
		}
			break;
		}

		StringBuffer tmp = new StringBuffer();
		tmp.append("update ");
		tmp.append(tableName);
		tmp.append(" set ");

		for (int k = 0; k < colNames.size(); k++) {
			String col = colNames.get(k);
			tmp.append(col);
			// A column with no value at its index is written bare, without "='...'", so the two
			// lists are expected to have equal length.
			if (k >= 0 && k < colValues.size())
			{
				String value =escapeValue(colValues.get(k));
				tmp.append("='");
				tmp.append(value);
				tmp.append("'");
			}
			
			if (k != colNames.size() - 1) {
				tmp.append(',');
			}

		}

		if (optionColNames.size() > 0) {
			tmp.append(" where ");

			for (int k = 0; k < optionColNames.size(); k++) {
				String col = optionColNames.get(k);
				tmp.append(col);
				if (k >= 0 && k < optionColValues.size())
				{
					String value =escapeValue(optionColValues.get(k));
					tmp.append("='");
					tmp.append(value);
					tmp.append("'");
				}
				
				// Conditions are joined with " and "; whether a separator follows is decided by
				// the condition-value count, which matches the condition-name count when the lists
				// pair up.
				if (k != optionColValues.size() - 1) {
					tmp.append(" and ");
				}
			}
		}
		tmp.append(";");

		String sql = tmp.toString();

		BasicDataBase dataBase = getDataBase();

		boolean result = dataBase.executeUpdate(sql);

		return result;

	}

	/**
	 * JSON form of jsFunction_update; each of the four lists is read from its elements' "value"
	 * key, with the same pairing and where-clause rules.
	 */
	public boolean update(String tableName, 
			String colNames, String colValues, 
			String optionColNames, String optionColValues
			) {

		if (!isOpen()) {
			return false;
		}
		Gson gson_ = new Gson();
		List<Map<String, String>> colNames_ = (List<Map<String, String>>) gson_.fromJson(colNames,
				new TypeToken<List<Map<String, String>>>() {}.getType());
		List<Map<String, String>> colValues_ = (List<Map<String, String>>) gson_.fromJson(colValues,
				new TypeToken<List<Map<String, String>>>() {}.getType());
		List<Map<String, String>> optionColNames_ = (List<Map<String, String>>) gson_.fromJson(optionColNames,
				new TypeToken<List<Map<String, String>>>() {}.getType());
		List<Map<String, String>> optionColValues_ = (List<Map<String, String>>) gson_.fromJson(optionColValues,
				new TypeToken<List<Map<String, String>>>() {}.getType());
		StringBuffer tmp = new StringBuffer();
		
		tmp.append("update ");
		tmp.append(tableName);
		tmp.append(" set ");

		for (int k = 0; k < colNames_.size(); k++) {
			String col = colNames_.get(k).get("value");
			tmp.append(col);
			if (k >= 0 && k < colValues_.size())
			{
				String value =escapeValue(colValues_.get(k).get("value"));
				tmp.append("='");
				tmp.append(value);
				tmp.append("'");
			}
			
			if (k != colNames_.size() - 1) {
				tmp.append(',');
			}

		}

		if (optionColNames_.size() > 0) {
			tmp.append(" where ");

			for (int k = 0; k < optionColNames_.size(); k++) {
				String col = optionColNames_.get(k).get("value");
				tmp.append(col);
				if (k >= 0 && k < optionColValues_.size())
				{
					String value =escapeValue(optionColValues_.get(k).get("value"));
					tmp.append("='");
					tmp.append(value);
					tmp.append("'");
				}
				
				if (k != optionColValues_.size() - 1) {
					tmp.append(" and ");
				}
			}
		}
		tmp.append(";");
		
		String sql = tmp.toString();

		BasicDataBase dataBase = getDataBase();

		boolean result = dataBase.executeUpdate(sql);

		return result;

	}

	/**
	 * Takes a table plus condition names and values; ("t",["id"],["7"]) gives "delete from t where
	 * id='7';". Empty condition names give "delete from t;", which removes every row.
	 */
	public boolean jsFunction_deleteData(Object[] args) {

		if (!isOpen()) {
			return false;
		}

		String tableName = new String();
		ArrayList<String> optionColNames = new ArrayList<String>();
		ArrayList<String> optionColValues = new ArrayList<String>();
		switch (args.length) {
		case 3:
		{
			tableName = JSUtil.getParamString(args, 0);
			NativeArray optionColNamesArr = (NativeArray) args[1];
			for(int i = 0; i< optionColNamesArr.getLength(); i++)
			{
				String sql = (String)optionColNamesArr.get(i);
				optionColNames.add(sql);
			}
			
			NativeArray optionColValuesArr = (NativeArray) args[2];
			for(int i = 0; i< optionColValuesArr.getLength(); i++)
			{
				String sql = (String)optionColValuesArr.get(i);
				optionColValues.add(sql);
			}
		}

			break;
		}

		StringBuffer tmp = new StringBuffer();

		tmp.append("delete from ");

		tmp.append(tableName);

		if (optionColNames.size() > 0) {
			tmp.append(" where ");

			for (int k = 0; k < optionColNames.size(); k++) {
				String col = optionColNames.get(k);
				tmp.append(col);
				if (k >= 0 && k < optionColValues.size())
				{
					String value =escapeValue(optionColValues.get(k));
					tmp.append("='");
					tmp.append(value);
					tmp.append("'");
				}
				
				if (k != optionColValues.size() - 1) {
					tmp.append(" and ");
				}
			}
		}
		tmp.append(";");

		String sql = tmp.toString();

		BasicDataBase dataBase = getDataBase();

		boolean result = dataBase.executeUpdate(sql);

		return result;
	}

	/**
	 * JSON form of jsFunction_deleteData; condition names and values come from each element's
	 * "value" key.
	 */
	public boolean deleteData(String tableName, 
			String optionColNames, String optionColValues
			) {

		if (!isOpen()) {
			return false;
		}
		Gson gson_ = new Gson();
		List<Map<String, String>> optionColNames_ = (List<Map<String, String>>) gson_.fromJson(optionColNames,
				new TypeToken<List<Map<String, String>>>() {}.getType());
		List<Map<String, String>> optionColValues_ = (List<Map<String, String>>) gson_.fromJson(optionColValues,
				new TypeToken<List<Map<String, String>>>() {}.getType());
		StringBuffer tmp = new StringBuffer();

		tmp.append("delete from ");

		tmp.append(tableName);

		if (optionColNames_.size() > 0) {
			tmp.append(" where ");

			for (int k = 0; k < optionColNames_.size(); k++) {
				String col = optionColNames_.get(k).get("value");
				tmp.append(col);
				if (k >= 0 && k < optionColValues_.size())
				{
					String value =escapeValue(optionColValues_.get(k).get("value"));
					tmp.append("='");
					tmp.append(value);
					tmp.append("'");
				}
				
				if (k != optionColValues_.size() - 1) {
					tmp.append(" and ");
				}
			}
		}
		tmp.append(";");
		
		String sql = tmp.toString();

		BasicDataBase dataBase = getDataBase();

		boolean result = dataBase.executeUpdate(sql);

		return result;


	}

	/**
	 * Doubles single quotes so the value stays inside its quoted SQL literal: it's becomes it''s.
	 */
	private static String escapeValue(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * Lazily creates an unopened instance so callers never receive null; the create and drop paths
	 * rely on this, since they skip isOpen.
	 */
	private BasicDataBase getDataBase() {
		if (database_ == null) {
			database_ = new BasicDataBase();
		}
		return database_;
	}

	/**
	 * A null database_ counts as closed; otherwise the answer comes from BasicDataBase.isOpen.
	 */
	public boolean isOpen() {
		boolean result = false;
		result = database_ != null ? database_.isOpen() : false;
		return result;
	}

	/**
	 * Closes database_ only when DataBaseManager does not report it as the content database. The
	 * reference is kept, so later isOpen calls depend on the state of the closed object.
	 */
	public void colseDb() {
		DataBaseManager gma_ = DataBaseManager.createInstance(null);
		if (!gma_.isContentDb(database_) && database_ != null) {
			database_.close();

		}
	}

	/**
	 * Rhino uses this name for the class when it is defined in a scope.
	 */
	@Override
	public String getClassName() {
		return "DB";
	}
	
	/**
	 * The jsGet_ prefix makes Rhino expose this as a read-only objName property with the value
	 * "db".
	 */
	public String jsGet_objName()
	{
		return "db";
	}

}
