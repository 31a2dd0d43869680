/*
 * Keeps the current transaction per thread and exposes it through one shared object. begin pushes
 * a new TxnLocalBean onto a per-thread chain. getConnection hands out that bean's connection when
 * its data source matches, and a plain non-transactional one otherwise. commit, rollback and close
 * act on whichever bean is current on the calling thread, and close pops back to the outer one.
 */
package net.evsavan.commons.guice.tx;

import java.sql.Connection;
import java.sql.SQLException;

public class TxnImpl implements Txn {
    
    /**
     * One stateless instance serves every thread, since all state lives in THREAD_LOCAL; its
     * methods act on the calling thread's current bean, not on the bean their begin call created.
     */
    private static final TxnImpl INSTANCE = new TxnImpl();
    private static final ThreadLocal<TxnLocalBean> THREAD_LOCAL = new ThreadLocal<>();
    
    static boolean isWithinTx() {
        return THREAD_LOCAL.get() != null;
    }
    
    /**
     * Outside a transaction the runnable is neither stored nor run, but null is still rejected.
     */
    static void addAfterTxCommit(Runnable runnable) {
        if (runnable == null) {
            throw new NullPointerException();
        }
        TxnLocalBean bean = THREAD_LOCAL.get();
        if (bean != null) {
            bean.addAfterCommit(runnable);
        }
    }
    
    static void addAfterTxRollback(Runnable runnable) {
        if (runnable == null) {
            throw new NullPointerException();
        }
        TxnLocalBean bean = THREAD_LOCAL.get();
        if (bean != null) {
            bean.addAfterRollback(runnable);
        }
    }
    
    /**
     * Falls back to a non-transactional connection when no transaction is open or validate returns
     * false; validate may also throw for an unnamed transaction touching a second data source.
     */
    static Connection getConnection(TxDataSource ds) throws SQLException {
        TxnLocalBean bean = THREAD_LOCAL.get();
        if (bean != null && bean.validate(ds)) {
            return bean.getConnection(ds);
        }
        return ds.getWithoutTxConnection();
    }
    
    static Connection getConnection(TxDataSource ds, String username, String password) throws SQLException {
        TxnLocalBean bean = THREAD_LOCAL.get();
        if (bean != null && bean.validate(ds)) {
            return bean.getConnection(ds, username, password);
        }
        return ds.getWithoutTxConnection(username, password);
    }
    
    static Txn begin(String txnName, Isolation isolation, boolean readonly) {
        // Each begin stores a fresh bean. An earlier bean on this thread keeps its connection and
        // callbacks and is current again when the new one closes.
        TxnLocalBean bean = new TxnLocalBean(txnName, isolation, readonly);
        bean.outer = THREAD_LOCAL.get();
        THREAD_LOCAL.set(bean);
        return INSTANCE;
    }
    
    private TxnImpl() {}

    @Override
    public void close() throws SQLException {
        TxnLocalBean bean = THREAD_LOCAL.get();
        if (bean != null) {
            try {
                bean.close();
            } finally {
                // Doing this in finally leaves the thread in the outer transaction, or outside any,
                // even when closing the connection throws.
                if (bean.outer != null) {
                    THREAD_LOCAL.set(bean.outer);
                } else {
                    THREAD_LOCAL.remove();
                }
            }
        }
    }

    @Override
    public void commit() throws SQLException {
        TxnLocalBean bean = THREAD_LOCAL.get();
        if (bean != null) {
            bean.commit();
        }
    }

    @Override
    public void rollback() throws SQLException {
        TxnLocalBean bean = THREAD_LOCAL.get();
        if (bean != null) {
            bean.rollback();
        }
    }
    
}
