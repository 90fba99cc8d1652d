/*
 * Keeps a pool of idle JDBC connections for one database. Initialize registers the driver by class
 * name and stores the URL, with or without credentials, and until one succeeds every other method
 * returns null or does nothing. getConnection hands out a pooled open connection or opens a new
 * one. freeConnection puts a connection back, or closes it when the pool is full, and destroy
 * closes every pooled one. The lock is static, so all instances share it.
 */
package com.fs.Datebase;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class ConnectionFactory {

    private static final Lock lock = new ReentrantLock();
    private List<Connection> poolList = new ArrayList<>();
    private String url, user, pass;
    private int max = 10;
    private boolean isDriverOK = false;
    private int connectMode = 0;//0:需要密码 1无需 

    /**
     * 初始化连接
     */
    public boolean Initialize(String driver, String url, String user, String pass) {
        try {
            // Any failure, such as an unknown class or one that isn't a Driver, is printed and
            // returns false, leaving earlier settings unchanged.
            Driver d = (Driver) Class.forName(driver).newInstance();
            DriverManager.registerDriver(d);
            this.url = url;
            this.user = user;
            this.pass = pass;
            isDriverOK = true;
            connectMode = 0;
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * 驱动是否已加载
     */
    public final boolean isReady() {
        return isDriverOK;
    }

    /**
     * 初始化连接
     */
    public boolean Initialize(String driver, String url) {
        try {
            Driver d = (Driver) Class.forName(driver).newInstance();
            DriverManager.registerDriver(d);
            this.url = url;
            isDriverOK = true;
            // Mode 1 makes newConnection pass only the URL; stored user and pass are kept but
            // ignored.
            connectMode = 1;
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * 设置连接池大小
     */
    public void setSize(int s) {
        lock.lock();
        try {
            // Only freeConnection reads max, so lowering it closes nothing already pooled.
            max = s;
        } finally {
            lock.unlock();
        }
    }

    /**
     * 新建连接
     */
    private Connection newConnection() {
        if (!isDriverOK) {
            return null;
        }
        // The lock is reentrant, so getConnection can call here while holding it. On a connect
        // failure the exception is printed and null is returned.
        lock.lock();
        try {
            if (connectMode == 0) {
                return DriverManager.getConnection(this.url, this.user, this.pass);
            } else {
                return DriverManager.getConnection(this.url);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            lock.unlock();
        }
        return null;
    }

    /**
     * 得到一个连接
     */
    public Connection getConnection() {
        if (!isDriverOK) {
            return null;
        }
        Connection con = null;
        lock.lock();
        try {
            // Takes from the front, reusing the oldest idle connection first and dropping closed
            // ones. If isClosed throws, the result is null.
            while (poolList.size() > 0) {
                con = poolList.remove(0);
                if (con.isClosed()) {
                    con = null;
                } else {
                    return con;
                }
            }
            return newConnection();
        } catch (Exception e) {
            con = null;
        } finally {
            lock.unlock();
        }
        return con;
    }

    /**
     * 从连接池获得一个连接
     */
    public Connection getConnection(long onTime, long outTime) throws Exception {
        if (!isDriverOK) {
            return null;
        }
        Connection ret = null;
        long oldTime = System.currentTimeMillis();
        // Polls, sleeping onTime milliseconds after every attempt. outTime 0 waits forever.
        // An interrupt ends the wait with the flag kept, returning what was got (or null).
        while (ret == null) {
            ret = getConnection();
            try {
                Thread.sleep(onTime);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                break;
            }
            if (ret == null && outTime != 0 && System.currentTimeMillis() - oldTime >= outTime) {
                throw new Exception("获取数据连接超时！");
            }
        }
        return ret;
    }

    /**
     * 释放一个连接
     */
    public void freeConnection(Connection con) {
        // Before initialization the connection is neither pooled nor closed.
        if (!isDriverOK) {
            return;
        }

        if (con == null) {
            return;
        }
        lock.lock();
        try {
            if (con.isClosed()) {
                return;
            }
            // With max 10 and ten idle connections, an eleventh returned connection is closed.
            if (poolList.size() < max) {
                poolList.add(con);
            } else {
                con.close();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            lock.unlock();
        }
    }

    /**
     * 关闭连接池
     */
    public void destroy() {
        if (!isDriverOK) {
            return;
        }
        lock.lock();
        try {
            int rep = 0;
            Connection con;
            // A failing close is printed and the loop goes on, so every pooled connection gets a
            // try before the list is cleared.
            while (rep < poolList.size()) {
                con = poolList.get(rep);
                try {
                    if (!con.isClosed()) {
                        con.close();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                rep++;
            }
            poolList.clear();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            lock.unlock();
        }
    }
}
