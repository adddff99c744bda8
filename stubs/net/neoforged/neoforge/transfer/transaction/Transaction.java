// Stand-in for NeoForge's Transaction: only what this project calls.
package net.neoforged.neoforge.transfer.transaction;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/**
 * Nested transaction counted by depth: finishing runs close callbacks newest first, then a
 * committed root runs root-commit callbacks in order; close after commit does nothing.
 */
public class Transaction implements TransactionContext, AutoCloseable {
    final Transaction parent;
    final int depth;
    private boolean closed;
    private final List<Consumer<Boolean>> onClose = new ArrayList<>();
    private final List<Runnable> onRootCommit = new ArrayList<>();

    private Transaction(Transaction parent) {
        this.parent = parent;
        this.depth = parent == null ? 0 : parent.depth + 1;
    }

    public static Transaction openRoot() { return new Transaction(null); }

    public static Transaction open(TransactionContext parent) {
        if (parent instanceof Transaction t && t.closed) throw new IllegalStateException("Parent transaction is closed");
        return new Transaction((Transaction) parent);
    }

    void onClose(Consumer<Boolean> callback) { onClose.add(callback); }

    void onRootCommit(Runnable callback) { root().onRootCommit.add(callback); }

    private Transaction root() { return parent == null ? this : parent.root(); }

    public void commit() { finish(true); }

    @Override
    public void close() { if (!closed) finish(false); }

    private void finish(boolean committed) {
        if (closed) throw new IllegalStateException("Transaction already closed");
        closed = true;
        for (int i = onClose.size() - 1; i >= 0; i--) onClose.get(i).accept(committed);
        if (parent == null && committed) for (int i = 0; i < onRootCommit.size(); i++) onRootCommit.get(i).run();
    }
}
