/*
 * Runs transactions against an in-memory HSQLDB through one TxDataSource. Inside a transaction,
 * every getConnection returns the same connection and its close is ignored; commit or rollback
 * decides what a separate connection later counts, and the matching after-commit or after-rollback
 * callbacks fire. Outside any transaction, connections are plain.
 */
package net.evsavan.commons.guice.tx;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.hsqldb.jdbc.JDBCDataSource;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class TxnTest {

    private final JDBCDataSource db = new JDBCDataSource();
    private final TxDataSource ds = new TxDataSource("main", db);
    private final List<String> log = new ArrayList<>();

    @BeforeEach
    void createTable() throws SQLException {
        // The in-memory database lives under this name across tests, so the table is created once
        // and emptied before each test; mvcc lets count() read on its own connection while a
        // transaction still holds uncommitted rows.
        db.setURL("jdbc:hsqldb:mem:txn;hsqldb.tx=mvcc");
        execute(db.getConnection(), "CREATE TABLE IF NOT EXISTS item(name VARCHAR(20))");
        execute(db.getConnection(), "DELETE FROM item");
    }

    private static void execute(Connection connection, String sql) throws SQLException {
        // The try also closes the connection passed in; for a transaction connection that close is
        // ignored, which is why second is still open afterwards.
        try (connection; Statement statement = connection.createStatement()) {
            statement.execute(sql);
        }
    }

    private int count() throws SQLException {
        try (Connection connection = db.getConnection(); Statement statement = connection.createStatement();
                ResultSet rs = statement.executeQuery("SELECT COUNT(*) FROM item")) {
            rs.next();
            return rs.getInt(1);
        }
    }

    private Connection insertTwiceInTxn() throws SQLException {
        Txn.addAfterTxCommit(() -> log.add("committed"));
        Txn.addAfterTxRollback(() -> log.add("rolled back"));
        Connection first = ds.getConnection();
        execute(first, "INSERT INTO item VALUES ('a')");
        Connection second = ds.getConnection();
        execute(second, "INSERT INTO item VALUES ('b')");
        assertSame(first, second);
        assertFalse(second.isClosed());
        // Zero rows are seen from outside because nothing is committed yet.
        assertEquals(0, count());
        return second;
    }

    @Test
    void commitSharesOneConnection() throws SQLException {
        Connection connection;
        try (Txn txn = Txn.begin()) {
            connection = insertTwiceInTxn();
            txn.commit();
            // Still inside after commit: the transaction ends only when the try closes it, which
            // also really closes the shared connection.
            assertTrue(Txn.isWithinTx());
        }
        assertFalse(Txn.isWithinTx());
        assertTrue(connection.isClosed());
        assertEquals(2, count());
        assertEquals(List.of("committed"), log);
    }

    @Test
    void rollbackUndoesBoth() throws SQLException {
        try (Txn txn = Txn.begin()) {
            insertTwiceInTxn();
            txn.rollback();
        }
        assertEquals(0, count());
        assertEquals(List.of("rolled back"), log);
    }

    @Test
    void readOnlyAndIsolation() throws SQLException {
        try (Txn txn = Txn.begin(Isolation.SERIALIZABLE, true)) {
            Connection connection = ds.getConnection();
            assertTrue(connection.isReadOnly());
            assertEquals(Connection.TRANSACTION_SERIALIZABLE, connection.getTransactionIsolation());
        }
    }

    @Test
    void severalDataSources() throws SQLException {
        TxDataSource other = new TxDataSource("other", db);
        // Under begin(), ds gives a connection but other throws SQLException; under begin("other")
        // the roles swap, and ds gives a plain auto-commit connection.
        try (Txn txn = Txn.begin()) {
            ds.getConnection();
            assertThrows(SQLException.class, other::getConnection);
        }
        try (Txn txn = Txn.begin("other")) {
            assertFalse(other.getConnection().getAutoCommit());
            try (Connection outside = ds.getConnection()) {
                assertTrue(outside.getAutoCommit());
            }
        }
    }

    @Test
    void nestedBeginResumesTheOuterTransaction() throws SQLException {
        Connection connection;
        try (Txn outer = Txn.begin()) {
            Txn.addAfterTxCommit(() -> log.add("outer committed"));
            connection = ds.getConnection();
            execute(connection, "INSERT INTO item VALUES ('a')");
            // The inner begin suspends the outer transaction: it gets its own connection, and once
            // it closes, ds returns the outer connection again.
            try (Txn inner = Txn.begin(Isolation.DEFAULT, true)) {
                assertNotSame(connection, ds.getConnection());
            }
            assertSame(connection, ds.getConnection());
            outer.commit();
        }
        assertTrue(connection.isClosed());
        assertEquals(1, count());
        // The inner transaction registered no callbacks, so only the outer one's appears.
        assertEquals(List.of("outer committed"), log);
    }

    @Test
    void outsideTransactionPlainConnection() throws SQLException {
        // With no transaction, this is a plain auto-commit connection whose close really closes
        // it.
        Connection connection = ds.getConnection();
        assertTrue(connection.getAutoCommit());
        connection.close();
        assertTrue(connection.isClosed());
    }
}
