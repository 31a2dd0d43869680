package net.evsavan.commons.guice.tx;

import java.sql.SQLException;

/**
 * The static methods keep all state per thread in TxnImpl. A Txn acts on whatever transaction the
 * calling thread currently holds.
 */
public interface Txn extends AutoCloseable {
    
    static boolean isWithinTx() {
        return TxnImpl.isWithinTx();
    }
    
    /**
     * A null runnable throws NullPointerException. Outside a transaction the runnable is dropped,
     * not run.
     */
    static void addAfterTxCommit(Runnable runnable) {
        TxnImpl.addAfterTxCommit(runnable);
    }
    
    static void addAfterTxRollback(Runnable runnable) {
        TxnImpl.addAfterTxRollback(runnable);
    }
    
    /**
     * An empty name makes the transaction bind to the first data source it is asked for. A
     * different data source then throws SQLException.
     */
    static Txn begin() {
        return begin("");
    }
    
    /**
     * 
     * @param txnName the transaction name
     */
    static Txn begin(String txnName) {
        return begin(txnName, Isolation.DEFAULT);
    }
    
    /**
     * 
     * @param isolation the transaction isolation level
     */
    static Txn begin(Isolation isolation) {
        return begin("", isolation, false);
    }
    
    /**
     * 
     * @param txnName the transaction name
     * @param isolation the transaction isolation level
     */
    static Txn begin(String txnName, Isolation isolation) {
        return begin(txnName, isolation, false);
    }
    
    /**
     * 
     * @param txnName the transaction name
     * @param readonly whether the transaction is read-only
     */
    static Txn begin(String txnName, boolean readonly) {
        return begin(txnName, Isolation.DEFAULT, readonly);
    }
    
    /**
     * 
     * @param isolation the transaction isolation level
     * @param readonly whether the transaction is read-only
     */
    static Txn begin(Isolation isolation,  boolean readonly) {
        return begin("", isolation, readonly);
    }

    /**
     * 
     * @param txnName the transaction name
     * @param isolation the transaction isolation level
     * @param readonly whether the transaction is read-only
     */
    static Txn begin(String txnName, Isolation isolation, boolean readonly) {
        return TxnImpl.begin(txnName, isolation, readonly);
    }

    void commit() throws SQLException;

    void rollback() throws SQLException;

    @Override
    void close() throws SQLException;

}
