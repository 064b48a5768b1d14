package pku.as.metadata;

/**
 * Transaction attributes, as the codes getMethodTransactionType returns: 0 NotSupported,
 * 1 Required, 2 Supports, 3 RequiresNew, 4 Mandatory, 5 Never, 6 none given.
 */
public interface TransactionType {
}
