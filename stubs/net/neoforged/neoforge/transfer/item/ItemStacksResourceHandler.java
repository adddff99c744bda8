// Stand-in for NeoForge's ItemStacksResourceHandler: only what this project calls.
package net.neoforged.neoforge.transfer.item;

import java.util.Arrays;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.transaction.SnapshotJournal;
import net.neoforged.neoforge.transfer.transaction.TransactionContext;

public class ItemStacksResourceHandler implements ResourceHandler<ItemResource> {
    private ItemResource[] resources;
    private int[] amounts;
    private record Snapshot(ItemResource[] resources, int[] amounts) {}
    private final SnapshotJournal<Snapshot> journal = new SnapshotJournal<>() {
        @Override protected Snapshot createSnapshot() { return new Snapshot(resources.clone(), amounts.clone()); }
        @Override protected void revertToSnapshot(Snapshot s) { resources = s.resources(); amounts = s.amounts(); }
        @Override protected void onRootCommit(Snapshot s) {
            for (int i = 0; i < amounts.length; i++)
                if (amounts[i] != s.amounts()[i] || !resources[i].equals(s.resources()[i])) onContentsChanged(i, s.resources()[i].toStack(s.amounts()[i]));
        }
    };

    public ItemStacksResourceHandler(int size) {
        resources = new ItemResource[size];
        Arrays.fill(resources, ItemResource.EMPTY);
        amounts = new int[size];
    }

    @Override public ItemResource getResource(int index) { return resources[index]; }
    @Override public long getAmountAsLong(int index) { return amounts[index]; }
    public int getAmountAsInt(int index) { return amounts[index]; }
    @Override public boolean isValid(int index, ItemResource resource) { return true; }

    protected int getCapacity(int index, ItemResource resource) { return resource.isEmpty() ? 99 : resource.getMaxStackSize(); }

    protected void onContentsChanged(int index, ItemStack previousContents) {
    }

    public void set(int index, ItemResource resource, int amount) {
        ItemStack previous = resources[index].toStack(amounts[index]);
        boolean empty = resource.isEmpty() || amount <= 0;
        resources[index] = empty ? ItemResource.EMPTY : resource;
        amounts[index] = empty ? 0 : amount;
        onContentsChanged(index, previous);
    }

    @Override
    public int insert(int index, ItemResource resource, int amount, TransactionContext transaction) {
        if (amount < 0) throw new IllegalArgumentException("Negative amount");
        if (amount == 0 || resource.isEmpty() || !isValid(index, resource)) return 0;
        if (amounts[index] > 0 && !resources[index].equals(resource)) return 0;
        int moved = Math.min(amount, getCapacity(index, resource) - amounts[index]);
        if (moved <= 0) return 0;
        journal.updateSnapshots(transaction);
        resources[index] = resource;
        amounts[index] += moved;
        return moved;
    }

    public int extract(int index, ItemResource resource, int amount, TransactionContext transaction) {
        if (amount < 0) throw new IllegalArgumentException("Negative amount");
        if (amount == 0 || resource.isEmpty() || amounts[index] == 0 || !resources[index].equals(resource)) return 0;
        int moved = Math.min(amount, amounts[index]);
        journal.updateSnapshots(transaction);
        amounts[index] -= moved;
        if (amounts[index] == 0) resources[index] = ItemResource.EMPTY;
        return moved;
    }

    public void serialize(ValueOutput output) {
        ValueOutput.ValueOutputList list = output.childrenList("slots");
        for (int i = 0; i < amounts.length; i++) {
            if (amounts[i] == 0) continue;
            ValueOutput child = list.addChild();
            child.putInt("slot", i);
            child.putInt("amount", amounts[i]);
            child.storeNullable("item", ItemStack.CODEC, resources[i].toStack(1));
        }
    }

    public void deserialize(ValueInput input) {
        Arrays.fill(resources, ItemResource.EMPTY);
        Arrays.fill(amounts, 0);
        for (ValueInput child : input.childrenListOrEmpty("slots")) {
            int slot = child.getIntOr("slot", -1), amount = child.getIntOr("amount", 0);
            ItemStack stack = child.read("item", ItemStack.CODEC).orElse(ItemStack.EMPTY);
            if (slot >= 0 && slot < amounts.length && amount > 0 && !stack.isEmpty()) {
                resources[slot] = ItemResource.of(stack);
                amounts[slot] = amount;
            }
        }
    }
}
