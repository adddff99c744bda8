// Stand-in for NeoForge's SnapshotJournal: only what this project calls.
package net.neoforged.neoforge.transfer.transaction;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps one snapshot per transaction depth; abort restores it, nested commit hands it to an unset
 * parent, root commit calls onRootCommit.
 */
public abstract class SnapshotJournal<T> {
    private final List<Object[]> snapshots = new ArrayList<>();

    protected abstract T createSnapshot();

    protected abstract void revertToSnapshot(T snapshot);

    protected void onRootCommit(T originalState) {
    }

    public void updateSnapshots(TransactionContext transaction) {
        Transaction tx = (Transaction) transaction;
        while (snapshots.size() <= tx.depth) snapshots.add(null);
        if (snapshots.get(tx.depth) == null) {
            snapshots.set(tx.depth, new Object[]{createSnapshot()});
            tx.onClose(committed -> close(tx, committed));
        }
    }

    @SuppressWarnings("unchecked")
    private void close(Transaction tx, boolean committed) {
        T snapshot = (T) snapshots.set(tx.depth, null)[0];
        if (!committed) revertToSnapshot(snapshot);
        else if (tx.parent == null) tx.onRootCommit(() -> onRootCommit(snapshot));
        else if (snapshots.get(tx.parent.depth) == null) {
            snapshots.set(tx.parent.depth, new Object[]{snapshot});
            tx.parent.onClose(c -> close(tx.parent, c));
        }
    }
}
