/*
 * Tests a reflection-driven table layer against an in-memory database. Field annotations define
 * columns, keys and defaults, and annotated string fields hold SQL templates that insert, select,
 * update and delete rows, looked up by a type name. Each test opens a connection, and the table
 * built from Book is dropped afterwards so that no test sees another's rows. The column-type test
 * changes global type, key and table-suffix settings and restores them in a finally block.
 */
package com.fs.BDChange;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.fs.JField.JField;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Jobs 20 and 21: entity tables and annotated SQL on embedded Derby. */
public class DBChangeTest {

    /**
     * Annotated fields become columns of a table named after the class, and notAColumn maps to
     * nothing. Each SQL field is found by its typeName, and its value lists the fields whose
     * values fill the ? marks in order.
     */
    public static class Book {
        @JField(name = "id", key = DBKey.IDENTITY)
        int id;
        @JField(name = "title", size = 20, isNull = false, defaultValue = "none")
        String title;
        @JField(name = "price")
        double price;
        @JField(name = "added")
        Date added;
        @JField(name = "cost", size = 2)
        BigDecimal cost;
        String notAColumn;

        @DB_INSERT(typeName = "add", value = {"title", "price", "added", "cost"})
        String insert = "INSERT INTO @T (title, price, added, cost) VALUES (?, ?, ?, ?)";
        @DB_SELECT(typeName = "dear", value = {"price"})
        String select = "SELECT * FROM @T WHERE price >= ? ORDER BY id";
        @DB_UPDATE(typeName = "rename", value = {"title", "id"})
        String update = "UPDATE @T SET title = ? WHERE id = ?";
        @DB_DELETE(typeName = "remove", value = {"id"})
        String delete = "DELETE FROM @T WHERE id = ?";
        /**
         * Binds a field that has no column annotation, which must fail with SQLException.
         */
        @DB_SELECT(typeName = "unbound", value = {"notAColumn"})
        String unbound = "SELECT * FROM @T WHERE title = ?";
    }

    /**
     * Entity with a string primary key, used to check how a key and a fixed-length string column
     * are rendered.
     */
    public static class Tag {
        @JField(name = "code", size = 8, isNull = false, key = DBKey.PRIMARY)
        String code;
    }

    Connection con;

    @Before
    public void open() throws Exception {
        con = DriverManager.getConnection("jdbc:derby:memory:dbchange;create=true");
    }

    /**
     * Only Book is dropped here; Tag's create is expected to fail, so it leaves no table.
     */
    @After
    public void close() throws Exception {
        if (DBChange.isExists(con, Book.class)) {
            DBChange.deleteTable(con, Book.class);
        }
        con.close();
    }

    static Book book(String title, double price, String cost) throws Exception {
        Book b = new Book();
        b.title = title;
        b.price = price;
        // Every book gets the same date, so the round trip can be compared as formatted text.
        b.added = new SimpleDateFormat("yyyy-MM-dd").parse("2026-12-17");
        b.cost = new BigDecimal(cost);
        return b;
    }

    @Test
    public void createsClearsAndDropsTheEntityTable() throws Exception {
        assertFalse(DBChange.isExists(con, Book.class));
        DBChange.create(con, Book.class);
        assertTrue(DBChange.isExists(con, Book.class));
        // The raw insert leaves out title and id, so the row shows the column default and the
        // first identity value, 1.
        con.createStatement().executeUpdate("INSERT INTO Book (price, added) VALUES (1, '2026-12-17')");
        // The dear select binds price from the probe book, here 0, so every row with price >= 0
        // comes back.
        List<?> rows = DBChange.select(con, book("x", 0, "0"), "dear");
        assertEquals("none", ((Book) rows.get(0)).title);
        assertEquals(1, ((Book) rows.get(0)).id);
        try {
            // An explicit id must be refused because the identity column generates its own values.
            con.createStatement().executeUpdate("INSERT INTO Book (id, price, added) VALUES (5, 1, '2026-12-17')");
            fail("the identity column takes no value");
        } catch (SQLException expected) {
        }
        DBChange.clear(con, Book.class);
        assertEquals(0, DBChange.select(con, book("x", 0, "0"), "dear").size());
        DBChange.deleteTable(con, Book.class);
        assertFalse(DBChange.isExists(con, Book.class));
    }

    @Test
    public void columnTypesKeysAndCreateEndCanChange() throws Exception {
        // size=20 gives VARCHAR(20), isNull=false adds NOT NULL, and defaultValue adds a quoted
        // default.
        assertEquals("VARCHAR(20) NOT NULL default 'none'",
                DBFieldBuilder.fieldToString(Book.class.getDeclaredField("title"), field(Book.class, "title")));
        // On a BigDecimal, size=2 becomes the scale, with a precision of 10, giving DECIMAL(10,2).
        assertEquals("DECIMAL(10,2)", DBFieldBuilder.fieldToString(Book.class.getDeclaredField("cost"), field(Book.class, "cost")));
        // These overrides are global: the string type renders as CHAR(n), the primary key as
        // UNIQUE, and a suffix follows each CREATE TABLE, so the finally block must restore all
        // three.
        DBFieldBuilder.changeKeyValue("string", "CHAR(n)");
        DBKey.setPrimary("UNIQUE");
        DBChange.setCreateEnd("ENGINE=InnoDB");
        try {
            assertEquals("CHAR(8) NOT NULL UNIQUE",
                    DBFieldBuilder.fieldToString(Tag.class.getDeclaredField("code"), field(Tag.class, "code")));
            // The database rejects the suffix, so create throws and no table is left.
            DBChange.create(con, Tag.class);
            fail("Derby takes no table options");
        } catch (SQLException expected) {
            assertFalse(DBChange.isExists(con, Tag.class));
        } finally {
            DBFieldBuilder.changeKeyValue("String", "VARCHAR(n)");
            DBKey.setPrimary("PRIMARY KEY");
            DBChange.setCreateEnd("");
        }
        try {
            // An unknown key code raises SQLException rather than returning a fallback.
            DBKey.getString(9);
            fail("no such key");
        } catch (SQLException expected) {
        }
    }

    static JField field(Class<?> cls, String name) throws Exception {
        return cls.getDeclaredField(name).getAnnotation(JField.class);
    }

    @Test
    public void annotatedSqlInsertsSelectsUpdatesAndDeletes() throws Exception {
        DBChange.create(con, Book.class);
        // insert returns the number of rows affected, 1.
        assertEquals(1, DBChange.insert(con, book("cheap", 1.5, "0.25"), "add"));
        assertEquals(1, DBChange.insert(con, book("dear", 9, "7.5"), "add"));

        // A probe price of 1 selects both rows, 1.5 and 9, ordered by id, so the cheap one comes
        // first.
        List<?> rows = DBChange.select(con, book(null, 1, "0"), "dear");
        assertEquals(2, rows.size());
        Book first = (Book) rows.get(0);
        assertEquals(1, first.id);
        assertEquals("cheap", first.title);
        assertEquals(1.5, first.price, 0);
        assertEquals(new BigDecimal("0.25"), first.cost);
        assertEquals("2026-12-17", new SimpleDateFormat("yyyy-MM-dd").format(first.added));

        Book dear = (Book) rows.get(1);
        dear.title = "dearer";
        // rename binds title and then id from the fetched row, so only that row's title changes.
        assertEquals(1, DBChange.update(con, dear, "rename"));
        DBChange.delete(con, first, "remove");
        // After the first book is deleted by id, price >= 0 leaves only the renamed one.
        rows = DBChange.select(con, book(null, 0, "0"), "dear");
        assertEquals(1, rows.size());
        assertEquals("dearer", ((Book) rows.get(0)).title);

        try {
            // An unknown typeName matches no annotated field and raises SQLException.
            DBChange.insert(con, dear, "nosuch");
            fail("no @DB_INSERT named nosuch");
        } catch (SQLException expected) {
        }
        try {
            DBChange.select(con, dear, "unbound");
            fail("notAColumn has no @JField");
        } catch (SQLException expected) {
        }
    }
}
