/*
 * Wraps an energy storage as a one-way FE port: insert or extract is forwarded to the storage only
 * in the configured direction, and the other direction always returns 0. The total moved within
 * one clock value is capped by the limit supplier. The per-tick counters tick and used are saved
 * and restored by a snapshot journal, so transfers in an aborted transaction do not count against
 * the cap. When the outermost transaction commits, the amount it moved is passed to the committed
 * consumer.
 */
package com.zenlenor.dysoncubeproject.logistics;

import java.util.function.IntSupplier;
import java.util.function.LongConsumer;
import java.util.function.LongSupplier;

import net.neoforged.neoforge.transfer.energy.EnergyHandler;
import net.neoforged.neoforge.transfer.transaction.SnapshotJournal;
import net.neoforged.neoforge.transfer.transaction.TransactionContext;

/** FE port in one direction that caps how much energy it moves per tick; committed amounts are reported. */
public final class TickEnergyPort implements EnergyHandler {
    private final EnergyHandler storage;
    private final boolean input;
    private final LongSupplier clock;
    private final IntSupplier limit;
    private final LongConsumer committed;
    private long tick = Long.MIN_VALUE;
    private int used;
    private record Snapshot(long tick, int used) {}
    private final SnapshotJournal<Snapshot> journal = new SnapshotJournal<>() {
        @Override protected Snapshot createSnapshot() { return new Snapshot(tick, used); }
        @Override protected void revertToSnapshot(Snapshot old) { tick = old.tick(); used = old.used(); }
        @Override protected void onRootCommit(Snapshot old) {
            // If the tick did not change since the snapshot, only the growth counts: old (100, 30)
            // and now (100, 50) reports 20. If the tick rolled over inside the transaction, used
            // was reset, so all of it is new: old (99, 30) and now (100, 15) reports 15.
            committed.accept(tick == old.tick() ? used - old.used() : used);
        }
    };

    public TickEnergyPort(EnergyHandler storage, boolean input, LongSupplier clock, IntSupplier limit, LongConsumer committed) {
        this.storage = storage; this.input = input; this.clock = clock; this.limit = limit; this.committed = committed;
    }

    @Override public long getAmountAsLong() { return storage.getAmountAsLong(); }
    @Override public long getCapacityAsLong() { return storage.getCapacityAsLong(); }
    @Override public int insert(int amount, TransactionContext transaction) { return input ? move(amount, transaction) : 0; }
    @Override public int extract(int amount, TransactionContext transaction) { return input ? 0 : move(amount, transaction); }

    private int move(int amount, TransactionContext transaction) {
        if (amount < 0) throw new IllegalArgumentException("Negative FE transfer");
        if (amount == 0) return 0;
        // Must run before tick or used change so the journal captures their prior values for
        // revert and commit reporting.
        journal.updateSnapshots(transaction);
        long now = clock.getAsLong();
        // A new clock value starts a fresh budget.
        if (tick != now) { tick = now; used = 0; }
        // Example: limit 100, used 70, amount 50 gives 30; if the limit drops below used, Math.max
        // clamps the budget to 0.
        int available = Math.min(amount, Math.max(0, limit.getAsInt() - used));
        int moved = input ? storage.insert(available, transaction) : storage.extract(available, transaction);
        // Counts what the storage actually accepted or released, which may be less than available.
        used += moved;
        return moved;
    }
}
