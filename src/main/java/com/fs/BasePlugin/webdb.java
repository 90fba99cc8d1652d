/*
 * Wraps an SQLite database for JavaScript, with table creation, clearing and dropping, and row
 * insert, update, select and delete from JSON descriptions or raw SQL. Every JavaScript-callable
 * method opens the database through the shared db field at its start and closes it in a finally
 * block. So no connection stays open between calls, and open must run before any use of db. Query
 * results come back as a JSON array of row objects mapping column names to string values. The
 * insert, update, delete and query methods turn failures into -1 or "[]".
 */
package com.fs.BasePlugin;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.webkit.JavascriptInterface;

import com.fs.AppActivity.AppActivity;
import com.fs.AppActivity.BasePlugin;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 基于SQLite数据库操作
 */
public class webdb extends BasePlugin {

    /**
     * Set by open and released by close; it is null until the first open.
     */
    private SQLiteDatabase db;
    private Context context;

    public webdb(AppActivity activity) {
        super(activity);
        context = activity;
    }
    
    /**
     * 打开数据库
     */
    public final void open()
    {
        // Uses the default database file "xdb" in the app's private storage, creating it if
        // missing.
        db =context.openOrCreateDatabase("xdb", Context.MODE_PRIVATE, null);
    }
    
    /**
     * Opens or creates the named database instead of xdb, while the JavaScript-callable methods
     * here always call the no-argument open.
     */
    public final void open(String name)
    {
        db =context.openOrCreateDatabase(name, Context.MODE_PRIVATE, null);
    }

    /**
     * 关闭数据库
     */
    public final void close()
    {
        db.close();
    }
    
    /**
     * 创建数据表
     * @param jsonstr 
     */
    @JavascriptInterface
    public final void createTable(String jsonstr)
    {
        open();
        try{
            JSONObject json = new JSONObject(jsonstr);
            StringBuffer sqlBuffer = new StringBuffer();
            sqlBuffer.append("CREATE TABLE IF NOT EXISTS ");

            // Builds the statement from name and fields. For example,
            // {"name":"t","fields":[{"name":"id","type":"INTEGER","key":"AUTO"},{"name":"n","type":"TEXT","isNull":false,"default":"''"}]}
            // yields "CREATE TABLE IF NOT EXISTS t ( id INTEGER PRIMARY KEY AUTOINCREMENT,n TEXT
            // NOT NULL default '')".
            String tableName = json.getString("name");
            sqlBuffer.append(tableName);

            sqlBuffer.append(" ( ");

            JSONArray array = json.getJSONArray("fields");
            for (int rep = 0; rep < array.length(); rep++) {
                JSONObject field = array.getJSONObject(rep);
                if (rep != 0) {
                    sqlBuffer.append(",");
                }
                sqlBuffer.append(field.getString("name") + " ");
                sqlBuffer.append(field.getString("type"));//类型
                // NOT NULL is added only when isNull is explicitly false. A default is added only
                // in that same case, so a default on a nullable column is dropped.
                if (!field.isNull("isNull")) {
                    if (!field.getBoolean("isNull")) {
                        sqlBuffer.append(" NOT NULL");
                        //是否默认值
                        if(!field.isNull("default")){
                           // The default is inserted verbatim, so text defaults need their own SQL
                           // quotes.
                           sqlBuffer.append(" default "+field.getString("default"));
                        }
                    }
                }
                // key "AUTO" gives PRIMARY KEY AUTOINCREMENT, "M" gives PRIMARY KEY and "U" gives
                // UNIQUE, case-insensitively; any other value adds nothing.
                if (!field.isNull("key")) {
                    String key = field.getString("key");
                    if (key.equalsIgnoreCase("AUTO")) {
                        sqlBuffer.append(" PRIMARY KEY AUTOINCREMENT");
                    } else if (key.equalsIgnoreCase("M")) {
                        sqlBuffer.append(" PRIMARY KEY");
                    } else if (key.equalsIgnoreCase("U")) {
                        sqlBuffer.append(" UNIQUE");
                    }
                }
            }
            sqlBuffer.append(")");
            // Any parse or SQL error is swallowed, leaving no sign that the table was not created.
            db.execSQL(sqlBuffer.toString());
        } catch (Exception e) {

        } finally {
            close();
        }
    }

    /**
     * 清空数据表
     * @param tableName
     */
    @JavascriptInterface
    public final void clearTable(String tableName)
    {
        open();
        try{
            // There is no catch here, so an SQL error propagates out of the method after the
            // finally closes the database.
            db.execSQL("DELETE FROM " + tableName);
        } finally {
            close();
        }
    }

    /**
     * 删除数据表
     * @param tableName 
     */
    @JavascriptInterface
    public final void deleteTable(String tableName)
    {
        open();
        try{
            db.execSQL("DROP TABLE " + tableName);
        } finally {
            close();
        }
    }

    /**
     * 插入数据库数据（一条）
     *  params : {
     *      name : 表名
     *      data : 数据
     * }
     * @param jsonstr data中字段必须和库中数据字段一致
     * @return 主键ID
     */
    @JavascriptInterface
    public final long doInsert(String jsonstr)
    {
        open();
        try {
            ContentValues values = new ContentValues();
            JSONObject json = new JSONObject(jsonstr);

            JSONObject data = json.getJSONObject("data");

            Iterator<String> it = data.keys();
            while (it.hasNext()) {
                String key = it.next();
                // Every value is stored as a string via getString, so numbers and booleans arrive
                // as their text forms and SQLite column affinity decides the stored type.
                values.put(key, data.getString(key));

            }
            
            
            // insert returns the new row ID, or -1 when the insert fails; a parse error also gives
            // -1.
            return db.insert(json.getString("name"), null, values);//执行插入
        } catch (Exception e) {
            return -1;
        } finally {
            close();
        }

    }

    /**
     *  更新库中数据
     * params :{
     *      name : 表名
     *      set : {
     *          数据更新设置
     *      }
     *      selection : 条件语句
     *      args : [] 语句参数
     * }
     * @param jsonstr
     * @return 更新数据条数
     */
    @JavascriptInterface
    public final long doUpdate(String jsonstr)
    {
        open();
        try {
            ContentValues values = new ContentValues();
            JSONObject json = new JSONObject(jsonstr);

            JSONObject set = json.getJSONObject("set");

            Iterator<String> it = set.keys();
            while (it.hasNext()) {
                String key = it.next();
                values.put(key, set.getString(key));
            }

            // selection and args are both required, because a missing one makes getString or
            // getJSONArray throw and the method returns -1. Otherwise the result is the count of
            // updated rows.
            String where = json.getString("selection");
            JSONArray array = json.getJSONArray("args");
            String[] args = new String[array.length()];
            for (int rep = 0; rep < array.length(); rep++) {
                args[rep] = array.getString(rep);
            }
            //执行更新
            return db.update(json.getString("name"), values, where, args);
        } catch (Exception e) {
            return -1;
        } finally {
            close();
        }
    }

    /**
     * 查询数据
     * params : {
     *      name : 数据表名称
     *      columns : [] 查询字段数组
     *      selection : 控制语句
     *      args : [] 控制语句参数
     *      groupBy : 分组
     *      having : having语句
     *      orderBy : 排序方式
     *      limit : 条数
     * }
     * @param jsonstr
     * @return 查询结果数组
     */
    @JavascriptInterface
    public final String doSelect(String jsonstr)
    {
        open();
        try {
            JSONObject json = new JSONObject(jsonstr);

            //表名
            String tablename = json.getString("name");

            //查询字段
            String[] columns = null;
            // Every key except name is optional, and an absent key maps to null, meaning no
            // restriction: all columns, no where clause, no grouping, no having, no ordering, no
            // limit.
            if (!json.isNull("columns")) {
                JSONArray col = json.getJSONArray("columns");
                columns = new String[col.length()];
                for (int rep = 0; rep < col.length(); rep++) {
                    columns[rep] = col.getString(rep);
                }
            }


            //查询条件语句
            String selection = null;
            if (!json.isNull("selection")) {
                selection = json.getString("selection");
            }

            //查询条件语句值
            String[] args = null;
            if (!json.isNull("args")) {
                JSONArray argsstr =  json.getJSONArray("args");
                args = new String[argsstr.length()];
                for (int rep = 0; rep < args.length; rep++) {
                    args[rep] = argsstr.getString(rep);
                }
            }

            //分组
            String groupBy = null;
            if (!json.isNull("groupBy")) {
                groupBy = json.getString("groupBy");
            }

            //having语句
            String having = null;
            if (!json.isNull("having")) {
                having = json.getString("having");
            }

            //排序
            String orderBy = null;
            if (!json.isNull("orderBy")) {
                orderBy = json.getString("orderBy");
            }

            //限制条数
            String limit = null;
            if (!json.isNull("limit")) {
                limit = json.getString("limit");
            }

            Cursor cursor = db.query(tablename, columns, selection, args, groupBy, having, orderBy, limit);
            // An empty result gives "[]", the same text returned on any error, so callers cannot
            // tell the two apart.
            if (cursor.getCount() < 1) {
                cursor.close();
                return "[]";
            }
            cursor.moveToFirst();
            String[] cs = new String[cursor.getColumnCount()];
            for (int rep = 0; rep < cs.length; rep++) {
                cs[rep] = cursor.getColumnName(rep);
            }
            JSONArray ret = new JSONArray();
            while (!cursor.isAfterLast()) {
                JSONObject r = new JSONObject();
                for (int rep = 0; rep < cs.length; rep++) {
                    // Each row becomes one object keyed by column name, with values read as
                    // strings; a row with id=1 and n="a" gives {"id":"1","n":"a"}. When a column
                    // name repeats, only its last value is kept.
                    r.put(cs[rep], cursor.getString(rep));
                }
                ret.put(r);
                cursor.moveToNext();
            }

            String strret = ret.toString();
            cursor.close();
            return strret;
        } catch (Exception e) {
            return "[]";
        } finally {
            close();
        }
    }

    /**
     * 执行SQL语句
     * @param sql SQL语句
     */
    @JavascriptInterface
    public final void doExecSQL(String sql)
    {
        open();
        try {
            // Errors are only printed as a stack trace, and the caller gets no result either way.
            db.execSQL(sql);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            close();
        }
    }

    /**
     * 执行查询语句
     * @param sql SQL语句
     * @return 查询结果
     */
    @JavascriptInterface
    public final String doRawQuery(String sql)
    {
        open();
        try {
            // Runs the SQL as written with no bind arguments, then converts rows exactly as
            // doSelect does.
            Cursor cursor = db.rawQuery(sql, null);
            if (cursor.getCount() < 1) {
                cursor.close();
                return "[]";
            }
            cursor.moveToFirst();
            String[] cs = new String[cursor.getColumnCount()];
            for (int rep = 0; rep < cs.length; rep++) {
                cs[rep] = cursor.getColumnName(rep);
            }
            JSONArray ret = new JSONArray();
            while (!cursor.isAfterLast()) {
                JSONObject r = new JSONObject();
                for (int rep = 0; rep < cs.length; rep++) {
                    r.put(cs[rep], cursor.getString(rep));
                }
                ret.put(r);
                cursor.moveToNext();
            }

            String strret = ret.toString();
            cursor.close();
            return strret;
        } catch (Exception e) {
            return "[]";
        } finally {
            close();
        }
    }

    /**
     * 删除、
     * params : {
     *      name : 表名
     *      selection : 条件语句
     *      args : [] 条件语句参数
     * }
     * @param jsonstr
     * @return 删除条数
     */
    @JavascriptInterface
    public final long doDelete(String jsonstr)
    {
        open();
        try {
            JSONObject json = new JSONObject(jsonstr);

            // As in doUpdate, selection and args must be present or the method returns -1;
            // otherwise it returns the number of deleted rows.
            String where = json.getString("selection");
            JSONArray array = json.getJSONArray("args");
            String[] args = new String[array.length()];
            for (int rep = 0; rep < array.length(); rep++) {
                args[rep] = array.getString(rep);
            }
            return db.delete(json.getString("name"), where, args);
        } catch (Exception e) {
            return -1;
        } finally {
            close();
        }
    }

    @Override
    public String getName() {
        return "webdb";
    }

    @Override
    public void destroy() {
        
    }
}
