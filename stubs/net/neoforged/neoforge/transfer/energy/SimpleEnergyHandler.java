// Stand-in for NeoForge's SimpleEnergyHandler: only what this project calls.
package net.neoforged.neoforge.transfer.energy;

import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.neoforged.neoforge.transfer.transaction.SnapshotJournal;
import net.neoforged.neoforge.transfer.transaction.TransactionContext;

public class SimpleEnergyHandler implements EnergyHandler {
    private final int capacity, maxInsert, maxExtract;
    private int energy;
    private final SnapshotJournal<Integer> journal = new SnapshotJournal<>() {
        @Override protected Integer createSnapshot() { return energy; }
        @Override protected void revertToSnapshot(Integer snapshot) { energy = snapshot; }
        @Override protected void onRootCommit(Integer original) { if (original != energy) onEnergyChanged(original); }
    };

    public SimpleEnergyHandler(int capacity) { this(capacity, capacity, capacity); }

    public SimpleEnergyHandler(int capacity, int maxInsert, int maxExtract) {
        this.capacity = capacity; this.maxInsert = maxInsert; this.maxExtract = maxExtract;
    }

    protected void onEnergyChanged(int previousAmount) {
    }

    public void set(int amount) {
        if (amount < 0 || amount > capacity) throw new IllegalArgumentException("Energy out of range: " + amount);
        int previous = energy;
        energy = amount;
        if (previous != amount) onEnergyChanged(previous);
    }

    @Override public long getAmountAsLong() { return energy; }
    @Override public long getCapacityAsLong() { return capacity; }

    @Override
    public int insert(int amount, TransactionContext transaction) {
        if (amount < 0) throw new IllegalArgumentException("Negative amount");
        int moved = Math.min(amount, Math.min(maxInsert, capacity - energy));
        if (moved <= 0) return 0;
        journal.updateSnapshots(transaction);
        energy += moved;
        return moved;
    }

    @Override
    public int extract(int amount, TransactionContext transaction) {
        if (amount < 0) throw new IllegalArgumentException("Negative amount");
        int moved = Math.min(amount, Math.min(maxExtract, energy));
        if (moved <= 0) return 0;
        journal.updateSnapshots(transaction);
        energy -= moved;
        return moved;
    }

    public void serialize(ValueOutput output) { output.putInt("energy", energy); }

    public void deserialize(ValueInput input) { energy = Math.max(0, Math.min(capacity, input.getIntOr("energy", 0))); }
}
