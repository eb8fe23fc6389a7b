/*
 * Exercises JSDbValue, the database object page scripts reach through the window of an HtmlPage.
 * It is called both through its jsFunction_ entry points, which take Object[] argument arrays, and
 * through Java helpers that take JSON arrays of {"value": ...} items. Each test starts with
 * contacts.db open and an empty person table with id and name columns, and closes the database
 * afterwards.
 */
package com.welmerex.gaea.client.html.js;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.html.HtmlPage;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.ScriptableObject;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The DB object that ExMobi page scripts use: open, tables, statements, queries, transactions. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class JSDbValueTest {

    private JSDbValue db;

    @Before
    public void open() {
        // The static engine context is pointed at the test application before the page and window
        // objects are created.
        GaeaMain.context_ = RuntimeEnvironment.getApplication();
        db = new JSDbValue(new JSWindowValue(new HtmlPage("app1")), new Object[0]);
        assertTrue(db.jsFunction_open(new Object[]{"contacts.db"}));
        // Dropping first lets createTable start from an empty table whatever the database file
        // already holds.
        db.jsFunction_execute(new Object[]{"drop table if exists person"});
        assertTrue(db.createTable("person", "[{\"value\":\"id integer\"},{\"value\":\"name text\"}]"));
    }

    @After
    public void close() {
        db.jsFunction_close();
    }

    @Test
    public void insertThenQueryGivesRowsAsJson() throws Exception {
        // Column names and values are parallel JSON arrays matched by position; the apostrophe in
        // the value must come back unchanged from the query.
        assertTrue(db.insert("person", "[{\"value\":\"id\"},{\"value\":\"name\"}]", "[{\"value\":\"1\"},{\"value\":\"O'Neil\"}]"));
        assertTrue(db.jsFunction_isTableExist(new Object[]{"person"}));
        // query returns JSON array text with one object per row, keyed by column name.
        JSONArray rows = new JSONArray(db.query("select id, name from person"));
        assertEquals(1, rows.length());
        assertEquals("O'Neil", rows.getJSONObject(0).getString("name"));
        assertEquals("1", rows.getJSONObject(0).getString("id"));
    }

    @Test
    public void scriptQueryGivesScriptObjects() {
        assertTrue(db.executes("[{\"value\":\"insert into person values(1,'amy')\"},{\"value\":\"insert into person values(2,'bob')\"}]"));
        // The script-facing query returns a Rhino NativeArray of row objects whose properties are
        // the column names, in the order the SQL asked for.
        NativeArray rows = (NativeArray) db.jsFunction_query(new Object[]{"select name from person order by id"});
        assertEquals(2, rows.getLength());
        assertEquals("bob", ScriptableObject.getProperty((ScriptableObject) rows.get(1), "name"));
    }

    @Test
    public void failedStatementStopsTheTransaction() throws Exception {
        // statements before the failing one are rolled back, the ones after it are not run
        assertFalse(db.transaction("[{\"value\":\"insert into person values(1,'amy')\"},"
                + "{\"value\":\"insert into nowhere values(1)\"},{\"value\":\"insert into person values(2,'bob')\"}]"));
        // An empty table shows that the first insert was rolled back and the third never ran.
        assertEquals(0, new JSONArray(db.query("select * from person")).length());
    }

    @Test
    public void closedDatabaseAnswersEmpty() {
        // Closing here means the @After close runs on an already closed database, which must not
        // fail.
        db.jsFunction_close();
        assertFalse(db.jsFunction_isOpen());
        // A closed database answers with the text "[]" rather than throwing.
        assertEquals("[]", db.query("select * from person"));
    }
}
