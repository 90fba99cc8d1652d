/*
 * Tests a JDBC connection pool that reuses freed connections, closes those beyond its size, and
 * gives null or throws when the driver or database is missing. Also checks a fixed two-way lookup
 * between user names and IDs.
 */
package com.fs.Datebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.sql.Connection;

import org.junit.Test;

/** Jobs 22 and 23: the connection pool on embedded Derby, and the users. */
public class DatebaseTest {

    static final String DRIVER = "org.apache.derby.jdbc.EmbeddedDriver";

    @Test
    public void poolHandsBackFreedConnectionsUpToItsSize() throws Exception {
        ConnectionFactory pool = new ConnectionFactory();
        assertTrue(pool.Initialize(DRIVER, "jdbc:derby:memory:pool;create=true"));
        assertTrue(pool.isReady());
        Connection a = pool.getConnection();
        Connection b = pool.getConnection(10, 1000);
        assertNotSame(a, b);
        pool.freeConnection(a);
        // A freed connection is handed out again by the next request instead of a new one.
        assertSame(a, pool.getConnection());

        // With the size cut to 1, freeing a second connection closes it because the pool already
        // holds one.
        pool.setSize(1);
        pool.freeConnection(a);
        pool.freeConnection(b);
        assertTrue(b.isClosed());
        pool.destroy();
        // destroy closes the pooled connections, yet the pool still opens new ones afterwards.
        assertTrue(a.isClosed());
        assertFalse(pool.getConnection().isClosed());

        ConnectionFactory withUser = new ConnectionFactory();
        assertTrue(withUser.Initialize(DRIVER, "jdbc:derby:memory:pool", "clerk", "secret"));
        assertEquals("clerk", withUser.getConnection().getMetaData().getUserName());
        assertNotNull(withUser.getConnection(50, 10));
    }

    @Test
    public void badDriverOrDatabaseGivesNoConnection() throws Exception {
        ConnectionFactory pool = new ConnectionFactory();
        assertFalse(pool.Initialize("no.such.Driver", "jdbc:derby:memory:pool"));
        assertFalse(pool.isReady());
        // A failed Initialize leaves the pool not ready, and both getConnection forms return null
        // without throwing.
        assertNull(pool.getConnection());
        assertNull(pool.getConnection(10, 100));

        // With a valid driver, Initialize succeeds even for a database that can't be opened; the
        // failure shows only at getConnection, where the one-argument form gives null.
        assertTrue(pool.Initialize(DRIVER, "jdbc:derby:memory:nosuchdb"));
        assertNull(pool.getConnection());
        long start = System.currentTimeMillis();
        try {
            // The second argument bounds how long the call keeps trying: (10, 200) throws only
            // after at least 200 ms.
            pool.getConnection(10, 200);
            fail("the database does not exist");
        } catch (Exception expected) {
            assertTrue(System.currentTimeMillis() - start >= 200);
        }
    }

    @Test
    public void usersMapBothWays() {
        assertEquals("11111111", DUser.login("USERONE", "any"));
        assertEquals("22222222", DUser.getUserID("USERTWO"));
        assertEquals("USERTWO", DUser.getUserName("22222222"));
        assertNull(DUser.login("nobody", "any"));
        assertNull(DUser.getUserName("33333333"));
    }
}
