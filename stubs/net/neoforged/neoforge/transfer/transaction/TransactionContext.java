// Stand-in for NeoForge's TransactionContext: only what this project calls.
package net.neoforged.neoforge.transfer.transaction;

public interface TransactionContext {
}
