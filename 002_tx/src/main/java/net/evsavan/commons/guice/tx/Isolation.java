package net.evsavan.commons.guice.tx;

/**
 * <pre>
 * The constants defined in this enum are possible values for the isolation level for
 * transaction, to be passed to the method {@code Connection.setTransactionIsolation}. These values
 * increase with the degree to which they prevent interference between concurrent transactions.
 * </p>
 * {@code DEFAULT} leaves the isolation level of the connection unchanged.
 * </pre>
 *
 */
public enum Isolation {
    
    /**
     * Dirty reads, non-repeatable reads and phantom reads can occur.
     * This level allows a row changed by one transaction to be read by another transaction
     * before any changes in that row have been committed (a "dirty read").
     * If any of the changes are rolled back, the second transaction will have retrieved an invalid row.
     */
    READ_UNCOMMITTED,
    /**
     * Dirty reads are prevented; non-repeatable reads and phantom reads can occur.
     * This level only prohibits a transaction from reading a row with uncommitted changes in it.
     */
    READ_COMMITTED,
    /**
     * Dirty reads and non-repeatable reads are prevented;
     * phantom reads can occur.
     * This level prohibits a transaction from reading a row with uncommitted changes in it, and it
     * also prohibits the situation where one transaction reads a row, a second transaction alters
     * the row, and the first transaction rereads the row, getting different values the second time
     * (a "non-repeatable read").
     */
    REPEATABLE_READ,
    /**
     * Dirty reads, non-repeatable reads and phantom reads are prevented.
     * This level includes the prohibitions in {@code REPEATABLE_READ} and further prohibits the
     * situation where one transaction reads all rows that satisfy a
     * {@code WHERE} condition, a second transaction inserts a row that satisfies that
     * {@code WHERE} condition, and the first transaction rereads for the same condition, retrieving
     * the additional "phantom" row in the second read.
     */
    SERIALIZABLE,
    
    /**
     * Default isolation, not explicitly set.
     */
    DEFAULT,
    
    /**
     * DEFAULT makes configureIsolation skip setTransactionIsolation, so the connection keeps the
     * level it already had. The levels are mapped to JDBC constants by name in a switch, not by
     * ordinal. Reordering the constants therefore changes nothing, and a new constant without a
     * case falls through to no change.
     */
    ;

}
