/*
 * Maps entity classes to tables by reflection: the table name is the class's simple name, and
 * columns come from fields carrying JField. create builds CREATE TABLE text through
 * DBFieldBuilder. select, insert, update and delete each run SQL stored in a String field of the
 * passed object. That field is the one whose DB_SELECT, DB_INSERT, DB_UPDATE or DB_DELETE
 * annotation has a typeName equal to the given name. In that SQL, @T becomes the table name, and
 * selectValue binds each name in the annotation's value to placeholders 1, 2, ... in order. select
 * reads rows back into new instances through fillValue.
 */
package com.fs.BDChange;

import com.fs.JField.JField;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 数据库变化
 * <br>
 * 字段-------->数据库字段
 * <br>
 * byte        SMALLINT
 * <br>
 * short       SMALLINT
 * <br>
 * int         INTEGER
 * <br>
 * long        BIGINT
 * <br>
 * float       FLOAT
 * <br>
 * double      DOUBLE
 * <br>
 * Date        DATE
 * <br>
 * byte[]      VARCHAR(n) FOR BIT DATA
 * <br>
 * boolean     SMALLINT
 * <br>
 * String      VARCHAR(n)
 * <br>
 * BigDecimal  DECIMAL(10,n)
 * <br>
 * 
 */
public class DBChange {

	private static SimpleDateFormat sqlDate = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
	/**
	 * Text appended after the closing parenthesis of every CREATE TABLE that create builds; empty
	 * by default. It is static, so one setting applies to all later calls from any caller.
	 */
	private static String CREATE_END = "";

	public final static void setCreateEnd(String v) {
		CREATE_END=v;
	}

	/**
	 * 创建表
	 * 
	 * @param con 连接
	 * @param cls 实体类型
	 * @throws SQLException
	 */
	public final static void create(Connection con, Class cls)
			throws SQLException {
		// Only the simple class name is used, without the package, so two entity classes with the
		// same simple name map to the same table.
		String tableName = cls.getSimpleName();
		String sql = "CREATE TABLE " + tableName + " ( ";
		boolean isFirst = true;
		// Only fields declared on cls itself are scanned, not inherited ones, and fields without
		// JField are skipped; columns appear in the order of this array.
		Field[] fields = cls.getDeclaredFields();
		for (Field field : fields) {
			if (field.isAnnotationPresent(JField.class)) {
				// The comma goes before every column but the first. Two nullable JField fields ID
				// (int) and NAME (String, size 20) with no key give 'CREATE TABLE User ( ID
				// INTEGER,NAME VARCHAR(20) ) '. With no JField fields the parentheses are empty.
				if (!isFirst)
					sql += ',';
				isFirst = false;
				JField dbfd = field.getAnnotation(JField.class);
				sql += dbfd.name();
				sql += " " + DBFieldBuilder.fieldToString(field, dbfd);
			}
		}
		sql += " ) "+CREATE_END;
		Statement stmt = con.createStatement();
		try {
			stmt.executeUpdate(sql);
		} finally {
			// The statement is closed in finally even when executeUpdate throws.
			stmt.close();
		}
	}

	/**
	 * 查询
	 * 
	 * @param con 连接
	 * @param cls 实体类型
	 * @return 返回的List列表实体为该类的副本
	 * @throws Exception
	 */
	public final static List select(Connection con, Object cls, String typeName)
			throws Exception {
		// The object passed as cls serves three roles: it holds the SQL text, it supplies the
		// parameter values, and its class is instantiated once per result row.
		String tableName = cls.getClass().getSimpleName();
		Field[] fields = cls.getClass().getDeclaredFields();
		// The first field whose DB_SELECT typeName equals typeName is used. If none matches, the
		// loop ends and the SQLException at the bottom is thrown.
		for (Field field : fields) {
			if (field.isAnnotationPresent(DB_SELECT.class)) {
				DB_SELECT param = field.getAnnotation(DB_SELECT.class);
				field.setAccessible(true);
				String tm = param.typeName();
				if(tm.equals(typeName)){
					String[] v = param.value();
					// The annotated field must hold a String of SQL, and every @T in it becomes
					// the table name. For example, 'SELECT * FROM @T WHERE ID=?' on class User
					// becomes 'SELECT * FROM User WHERE ID=?'.
					String sql = (String) field.get(cls);
					sql=sql.replace("@T", tableName);
					PreparedStatement ps = null;
					try {
						ps = con.prepareStatement(sql);
						// The entries in v are JField names, not Java field names. v[0] binds
						// placeholder 1 and v[1] binds placeholder 2, so their order must match
						// the ? marks in the SQL.
						if (v != null) {
							for (int rep = 0; rep < v.length; rep++) {
								selectValue(v[rep], cls, ps, rep + 1);
							}
						}
						ResultSet rs = ps.executeQuery();
						ResultSetMetaData m = rs.getMetaData();
						int columns = m.getColumnCount();
						List list = new ArrayList();
						while (rs.next()) {
							// Each row gets a fresh instance, so the class needs a no-argument
							// constructor that newInstance can call.
							Object obj = cls.getClass().newInstance();
							// Every result column must match some JField name, ignoring case, or
							// fillValue throws and the whole select fails; selecting an unmapped
							// column is enough to cause this.
							for (int rep = 1; rep <= columns; rep++) {
								String name = m.getColumnName(rep);
								fillValue(name, obj, rs);
							}
							list.add(obj);
						}
						rs.close();
						// The list is empty when no row matches.
						return list;
					} finally {
						// The prepared statement is closed on every exit, including after the
						// return above.
						if (ps != null && !ps.isClosed())
							ps.close();
					}
				}
			}
		}
		throw new SQLException("类" + cls.toString()
				+ "不是有效的DB类");
	}

	/**
	 * 插入记录 ，如果为非自增的类型，那么对应的字段必须要有赋值~！
	 * 
	 * @param con 连接
	 * @param cls 实体类型
	 * @throws IllegalArgumentException
	 * @throws IllegalAccessException
	 * @throws SQLException
	 */
	public final static int insert(Connection con, Object cls, String typeName)
			throws IllegalArgumentException, IllegalAccessException,
			SQLException {
		String tableName = cls.getClass().getSimpleName();
		Field[] fields = cls.getClass().getDeclaredFields();
		// Same lookup, @T substitution and binding as select, but driven by DB_INSERT; the result
		// is the row count from executeUpdate.
		for (Field field : fields) {
			if (field.isAnnotationPresent(DB_INSERT.class)) {
				DB_INSERT param = field.getAnnotation(DB_INSERT.class);
				field.setAccessible(true);
				String tm = param.typeName();
				if(tm.equals(typeName)){
					String[] v = param.value();
					String sql = (String) field.get(cls);
					sql=sql.replace("@T", tableName);
					PreparedStatement ps = null;
					try {
						ps = con.prepareStatement(sql);
						if (v != null) {
							for (int rep = 0; rep < v.length; rep++) {
								selectValue(v[rep], cls, ps, rep + 1);
							}
						}
						return ps.executeUpdate();
					} finally {
						if (ps != null && !ps.isClosed())
							ps.close();
					}
				}
			}
		}
		throw new SQLException("类" + cls.toString()
				+ "不是有效的DB类");
	}

	/**
	 * 更新记录
	 * 
	 * @param con 连接
	 * @param cls 实体类型
	 * @throws IllegalArgumentException
	 * @throws IllegalAccessException
	 * @throws SQLException
	 */
	public final static int update(Connection con, Object cls, String typeName)
			throws IllegalArgumentException, IllegalAccessException,
			SQLException {
		String tableName = cls.getClass().getSimpleName();
		Field[] fields = cls.getClass().getDeclaredFields();
		// Same flow as insert, driven by the DB_UPDATE field; returns the number of rows changed.
		for (Field field : fields) {
			if (field.isAnnotationPresent(DB_UPDATE.class)) {
				DB_UPDATE param = field.getAnnotation(DB_UPDATE.class);
				field.setAccessible(true);
				String tm = param.typeName();
				if(tm.equals(typeName)){
					String[] v = param.value();
					String sql = (String) field.get(cls);
					sql=sql.replace("@T", tableName);
					PreparedStatement ps = null;
					try {
						ps = con.prepareStatement(sql);
						if (v != null) {
							for (int rep = 0; rep < v.length; rep++) {
								selectValue(v[rep], cls, ps, rep + 1);
							}
						}
						return ps.executeUpdate();
					} finally {
						if (ps != null && !ps.isClosed())
							ps.close();
					}
				}
			}
		}
		throw new SQLException("类" + cls.toString()
				+ "不是有效的DB类");
	}

	/**
	 * 删除记录
	 * 
	 * @param con 连接
	 * @param cls 实体类型
	 * @throws IllegalArgumentException
	 * @throws IllegalAccessException
	 * @throws SQLException
	 */
	public final static void delete(Connection con, Object cls, String typeName)
			throws IllegalArgumentException, IllegalAccessException,
			SQLException {
		String tableName = cls.getClass().getSimpleName();
		Field[] fields = cls.getClass().getDeclaredFields();
		// Same flow, driven by DB_DELETE; the row count from executeUpdate is discarded.
		for (Field field : fields) {
			if (field.isAnnotationPresent(DB_DELETE.class)) {
				DB_DELETE param = field.getAnnotation(DB_DELETE.class);
				field.setAccessible(true);
				String tm = param.typeName();
				if(tm.equals(typeName)){
					String[] v = param.value();
					String sql = (String) field.get(cls);
					sql=sql.replace("@T", tableName);
					PreparedStatement ps = null;
					try {
						ps = con.prepareStatement(sql);
						if (v != null) {
							for (int rep = 0; rep < v.length; rep++) {
								selectValue(v[rep], cls, ps, rep + 1);
							}
						}
						ps.executeUpdate();
						return;
					} finally {
						if (ps != null && !ps.isClosed())
							ps.close();
					}
				}
			}
		}
		throw new SQLException("类" + cls.toString()
				+ "不是有效的DB类");
	}

	/**
	 * 清空记录
	 * 
	 * @param con 连接
	 * @param cls 实体类型
	 * @throws SQLException
	 */
	public final static void clear(Connection con, Class cls)
			throws SQLException {
		String tableName = cls.getSimpleName();
		Statement stmt = con.createStatement();
		try {
			// Needs only the class, not an instance or any annotation; the table named by the
			// simple class name is truncated.
			stmt.executeUpdate("TRUNCATE TABLE " + tableName);
		} finally {
			stmt.close();
		}
	}

	/**
	 * 删除表格
	 * 
	 * @param con 连接
	 * @param cls 实体类型
	 * @throws SQLException
	 */
	public final static void deleteTable(Connection con, Class cls)
			throws SQLException {
		String tableName = cls.getSimpleName();
		Statement stmt = con.createStatement();
		try {
			// Like clear, this uses only the simple class name.
			stmt.executeUpdate("DROP TABLE " + tableName);
		} finally {
			stmt.close();
		}
	}

	/**
	 * 判断表格是否存在
	 * 
	 * @param con 连接
	 * @param cls 实体类型
	 * @return 是否存在
	 * @throws SQLException
	 */
	public final static boolean isExists(Connection con, Class cls)
			throws SQLException {
		String tableName = cls.getSimpleName();
		// The lookup uses the upper-cased simple name and accepts any catalog and schema, but only
		// objects of type TABLE. This suits databases that store unquoted identifiers in upper
		// case.
		ResultSet rs = con.getMetaData().getTables(null, null,
				tableName.toUpperCase(), new String[] { "TABLE" });
		try {
			// True when at least one matching table comes back.
			return rs.next();
		} finally {
			rs.close();
		}
	}

	/**
	 * Binds the value of the cls field whose JField name equals name, ignoring case, to parameter
	 * index of ps. A name with no such field throws SQLException.
	 */
	private final static void selectValue(String name, Object cls,
			PreparedStatement ps, int index) throws IllegalArgumentException,
			IllegalAccessException, SQLException {
		Field[] fields = cls.getClass().getDeclaredFields();
		for (Field field : fields) {
			if (field.isAnnotationPresent(JField.class)) {
				JField df = field.getAnnotation(JField.class);
				if (df.name().equalsIgnoreCase(name)) {
					field.setAccessible(true);
					// The setter is chosen by the type's simple name, so a wrapper such as Integer
					// does not match 'int'. A matched field of a type outside these eleven names
					// binds nothing.
					String t = field.getType().getSimpleName();
					if (t.equals("byte")) {
						ps.setByte(index, field.getByte(cls));
					} else if (t.equals("short")) {
						ps.setShort(index, field.getShort(cls));
					} else if (t.equals("int")) {
						ps.setInt(index, field.getInt(cls));
					} else if (t.equals("long")) {
						ps.setLong(index, field.getLong(cls));
					} else if (t.equals("float")) {
						ps.setFloat(index, field.getFloat(cls));
					} else if (t.equals("double")) {
						ps.setDouble(index, field.getDouble(cls));
					} else if (t.equals("Date")) {
						// The Date field must be non-null here; its millisecond value becomes a
						// java.sql.Date.
						Date ex = (Date) field.get(cls);
						ps.setDate(index, new java.sql.Date(ex.getTime()));
					} else if (t.equals("byte[]")) {
						ps.setBytes(index, (byte[]) field.get(cls));
					} else if (t.equals("boolean")) {
						ps.setBoolean(index, field.getBoolean(cls));
					} else if (t.equals("String")) {
						ps.setString(index, (String) field.get(cls));
					} else if (t.equals("BigDecimal")) {
						ps.setBigDecimal(index, (BigDecimal) field.get(cls));
					}
					// Only the first field with a matching name is used.
					return;
				}
			}
		}
		throw new SQLException("字段" + name + "不存在");
	}

	/**
	 * Reverse of selectValue: reads the column called name from the current row of rs and stores
	 * it in the matching JField field of cls, using the same type switch. rs must already be
	 * positioned on a row.
	 */
	private final static void fillValue(String name, Object cls, ResultSet rs)
			throws IllegalArgumentException, IllegalAccessException, SQLException {
		Field[] fields = cls.getClass().getDeclaredFields();
		for (Field field : fields) {
			if (field.isAnnotationPresent(JField.class)) {
				JField df = field.getAnnotation(JField.class);
				if (df.name().equalsIgnoreCase(name)) {
					field.setAccessible(true);
					String t = field.getType().getSimpleName();
					if (t.equals("byte")) {
						// The JDBC primitive getters return 0 or false for SQL NULL, so a NULL
						// numeric column reads back as zero.
						field.setByte(cls, rs.getByte(name));
					} else if (t.equals("short")) {
						field.setShort(cls, rs.getShort(name));
					} else if (t.equals("int")) {
						field.setInt(cls, rs.getInt(name));
					} else if (t.equals("long")) {
						field.setLong(cls, rs.getLong(name));
					} else if (t.equals("float")) {
						field.setFloat(cls, rs.getFloat(name));
					} else if (t.equals("double")) {
						field.setDouble(cls, rs.getDouble(name));
					} else if (t.equals("Date")) {
						// Mapped DATE columns must be non-null in the selected rows, because
						// getTime is called on the value read.
						java.sql.Date ex = rs.getDate(name);
						field.set(cls, new Date(ex.getTime()));
					} else if (t.equals("byte[]")) {
						field.set(cls, rs.getBytes(name));
					} else if (t.equals("boolean")) {
						field.setBoolean(cls, rs.getBoolean(name));
					} else if (t.equals("String")) {
						field.set(cls, rs.getString(name));
					} else if (t.equals("BigDecimal")) {
						field.set(cls, rs.getBigDecimal(name));
					}
					return;
				}
			}
		}
		throw new SQLException("字段" + name + "不存在");
	}
}
