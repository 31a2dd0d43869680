/*
 * Deprecated static facade that forwards each call to the matching Txn method; both names for
 * commit callbacks, and both for rollback callbacks, behave the same.
 */
package net.evsavan.commons.guice.tx;

/**
 * @deprecated Use {@link Txn}
 */
@Deprecated
public class Txs {
    
    private Txs() {
    }
    
    @Deprecated
    public static void addAfterCommit(Runnable runnable) {
        Txn.addAfterTxCommit(runnable);
    }
    
    @Deprecated
    public static void addAfterTxCommit(Runnable runnable) {
        Txn.addAfterTxCommit(runnable);
    }
    
    @Deprecated
    public static void addAfterRollback(Runnable runnable) {
        Txn.addAfterTxRollback(runnable);
    }
    
    @Deprecated
    public static void addAfterTxRollback(Runnable runnable) {
        Txn.addAfterTxRollback(runnable);
    }
    
    /**
     * Reports whether the calling thread has a current transaction.
     */
    @Deprecated
    public static boolean isWithinTx() {
        return Txn.isWithinTx();
    }
    
}
