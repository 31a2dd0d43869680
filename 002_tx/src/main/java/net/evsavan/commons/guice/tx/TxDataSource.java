/*
 * Wraps a data source under a name and hands out connections according to whether a transaction is
 * running. getConnection defers to TxnImpl, while the package-level methods give either a plain
 * connection of the wrapped source or a new connection prepared for a transaction.
 */
package net.evsavan.commons.guice.tx;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.logging.Logger;

import javax.sql.DataSource;

/**
 * Wraps an application's data source under a name. Within a transaction that it takes part in,
 * {@code getConnection} gives the transaction's connection; outside, a plain connection of the
 * wrapped source.
 */
public class TxDataSource implements DataSource {
    
    private final String name;
    private final DataSource dataSource;
    
    public TxDataSource(String name, DataSource dataSource) {
        this.name = name;
        this.dataSource = dataSource;
    }
    
    public String getName() {
        return name;
    }
    
    @Override
    public Connection getConnection() throws SQLException {
        return TxnImpl.getConnection(this);
    }
    
    @Override
    public Connection getConnection(String username, String password) throws SQLException {
        return TxnImpl.getConnection(this, username, password);
    }
    
    /**
     * Bypasses any running transaction; the connection keeps whatever auto-commit setting the
     * wrapped source gives it.
     */
    Connection getWithoutTxConnection() throws SQLException {
        return dataSource.getConnection();
    }
    
    Connection getWithoutTxConnection(String username, String password) throws SQLException {
        return dataSource.getConnection(username, password);
    }
    
    TxConnection createTxConnection() throws SQLException {
        return createTxConnection(dataSource.getConnection());
    }
    
    TxConnection createTxConnection(String username, String password) throws SQLException {
        return createTxConnection(dataSource.getConnection(username, password));
    }
    
    /**
     * Auto-commit is turned off before wrapping, so the transaction's statements stay open until
     * it commits or rolls back; the wrap makes close() a no-op and leaves the real close to
     * reallyClose.
     */
    private static TxConnection createTxConnection(Connection connection) throws SQLException {
        connection.setAutoCommit(false);
        return TxConnection.wrap(connection);
    }
    
    /**
     * Logging and timeout settings read and write the wrapped source directly.
     */
    @Override
    public PrintWriter getLogWriter() throws SQLException {
        return dataSource.getLogWriter();
    }
    
    @Override
    public void setLogWriter(PrintWriter out) throws SQLException {
        dataSource.setLogWriter(out);
    }
    
    @Override
    public void setLoginTimeout(int seconds) throws SQLException {
        dataSource.setLoginTimeout(seconds);
    }
    
    @Override
    public int getLoginTimeout() throws SQLException {
        return dataSource.getLoginTimeout();
    }
    
    @Override
    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        return dataSource.getParentLogger();
    }
    
    /**
     * unwrap and isWrapperFor are answered by the wrapped source, not by this object.
     */
    @Override
    public <T> T unwrap(Class<T> iface) throws SQLException {
        return dataSource.unwrap(iface);
    }
    
    @Override
    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        return dataSource.isWrapperFor(iface);
    }
}
