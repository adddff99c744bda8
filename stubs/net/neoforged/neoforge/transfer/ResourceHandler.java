// Stand-in for NeoForge's ResourceHandler: only what this project calls.
package net.neoforged.neoforge.transfer;

import net.neoforged.neoforge.transfer.transaction.TransactionContext;

public interface ResourceHandler<T> {
    T getResource(int index);

    long getAmountAsLong(int index);

    boolean isValid(int index, T resource);

    int insert(int index, T resource, int amount, TransactionContext transaction);
}
