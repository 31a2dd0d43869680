/*
 * Holds one transaction's state for one thread: name, isolation, read-only flag, callback lists
 * and a connection opened lazily on first use. TxnImpl calls validate before getConnection. commit
 * or rollback ends the work on the connection and then runs the matching callbacks, and close
 * releases the connection so a later getConnection opens a new one.
 */
package net.evsavan.commons.guice.tx;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

class TxnLocalBean {
    
    private final String txnName;
    private final Isolation isolation;
    private final boolean readonly;
    
    private final List<Runnable> afterCommitList = new ArrayList<>();
    private final List<Runnable> afterRollbackList = new ArrayList<>();
    
    private TxDataSource dataSource;
    private TxConnection connection;
    
    /** The transaction that was current on this thread when this one began, or null. */
    TxnLocalBean outer;
    
    TxnLocalBean(String txnName, Isolation isolation, boolean readonly) {
        this.txnName = txnName;
        this.isolation = isolation;
        this.readonly = readonly;
    }
    
    void addAfterCommit(Runnable runnable) {
        afterCommitList.add(runnable);
    }
    
    void addAfterRollback(Runnable runnable) {
        afterRollbackList.add(runnable);
    }
    
    /**
     * The first call binds this bean to ds and opens, configures and caches its connection; later
     * calls return that cached connection whatever ds is passed, so matching rests on validate.
     */
    TxConnection getConnection(TxDataSource ds) throws SQLException {
        if (dataSource == null) {
            dataSource = ds;
            connection = dataSource.createTxConnection();
            connection.setReadOnly(readonly);
            configureIsolation(connection, isolation);
        }
        return connection;
    }
    
    /**
     * Credentials are used only when this call opens the connection; later calls ignore them.
     */
    TxConnection getConnection(TxDataSource ds, String username, String password) throws SQLException {
        if (dataSource == null) {
            dataSource = ds;
            connection = dataSource.createTxConnection(username, password);
            connection.setReadOnly(readonly);
            configureIsolation(connection, isolation);
        }
        return connection;
    }
    
    /**
     * 验证数据源与事务上下文是否匹配
     * 
     * @param ds 当前事务所属数据源
     * @return true表示匹配, false 表示不匹配
     */
    boolean validate(TxDataSource ds) throws SQLException {
        // In an unnamed transaction the first data source wins: with A bound, asking for A gives
        // true and asking for B throws. A named transaction matches by name only, so name "orders"
        // against a source named "users" gives false and the caller uses a non-transactional
        // connection.
        if ("".equals(txnName)) {
            if (dataSource == null) {
                return true;
            } else if (dataSource != ds) {
                throw new SQLException("the @Tx value must be set in a transaction if multiple data sources.");
            }
            return true;
        }
        return Objects.equals(txnName, ds.getName());
    }
    
    void commit() throws SQLException {
        if (connection != null) {
            connection.commit();
        }
        // Callbacks run in registration order on this thread, only after the connection commit
        // returns; a throwing commit or callback skips the rest.
        for (Runnable runnable : afterCommitList) {
            runnable.run();
        }
    }
    
    void rollback() throws SQLException {
        if (connection != null) {
            connection.rollback();
        }
        for (Runnable runnable : afterRollbackList) {
            runnable.run();
        }
    }
    
    void close() throws SQLException {
        // Fields are cleared before reallyClose so the bean drops the connection even if closing
        // throws.
        TxConnection tmp = this.connection;
        this.connection = null;
        this.dataSource = null;
        if (tmp != null) {
            tmp.reallyClose();
        }
    }
    
    private static void configureIsolation(TxConnection conn, Isolation isolation) throws SQLException {
        // A null isolation throws NullPointerException here; DEFAULT leaves the driver's level
        // untouched.
        switch (isolation) {
            case READ_UNCOMMITTED:
                conn.setTransactionIsolation(Connection.TRANSACTION_READ_UNCOMMITTED);
                break;
            case READ_COMMITTED:
                conn.setTransactionIsolation(Connection.TRANSACTION_READ_COMMITTED);
                break;
            case REPEATABLE_READ:
                conn.setTransactionIsolation(Connection.TRANSACTION_REPEATABLE_READ);
                break;
            case SERIALIZABLE:
                conn.setTransactionIsolation(Connection.TRANSACTION_SERIALIZABLE);
                break;
            case DEFAULT:
            default:
                break;
        }
    }

}
