/*
 * Launches Dyson sphere components from a one-slot input into the sphere bound through the base
 * class, one work cycle at a time. On each server tick the cooldown counts down and the rail turns
 * toward the sun. The cycle then advances only when there is no cooldown, an item is present, the
 * sky is clear, bright and visible, and the sphere has room for the item. A cycle lasts WORK_TICKS
 * ticks and ends in finishWork, which launches up to rampupAmount items. rampupAmount grows by one
 * after each cycle that launches items and does not empty the slot, up to 64. Energy is drawn on
 * every working tick at a cost that grows with the square of rampupAmount.
 */
package com.zenlenor.dysoncubeproject.block.entity;

import com.zenlenor.dysoncubeproject.DysonComponents;
import com.zenlenor.dysoncubeproject.DysonConfig;
import com.zenlenor.dysoncubeproject.DysonRegistry;
import com.zenlenor.dysoncubeproject.logistics.RoutingCategory;
import com.zenlenor.dysoncubeproject.world.DysonSphere;
import com.zenlenor.dysoncubeproject.world.DysonSphereSavedData;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Containers;
import net.minecraft.world.attribute.EnvironmentAttributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.neoforged.neoforge.transfer.energy.SimpleEnergyHandler;
import net.neoforged.neoforge.transfer.item.ItemResource;
import net.neoforged.neoforge.transfer.item.ItemStacksResourceHandler;
import net.neoforged.neoforge.transfer.transaction.Transaction;

public final class EMRailEjectorBlockEntity extends AbstractDysonControllerBlockEntity {
    private static final int WORK_TICKS = 120;
    private final ItemStacksResourceHandler input = new ItemStacksResourceHandler(1) {
        // Satellite items pass this check but are still refused by canWork and finishWork.
        @Override public boolean isValid(int index, ItemResource resource) { return !resource.isEmpty() && DysonComponents.isSphereComponent(resource.toStack(1)); }
        @Override protected void onContentsChanged(int index, ItemStack previousContents) { EMRailEjectorBlockEntity.this.setChangedAndSync(); }
    };
    /**
     * Sized from the config buffer value, and every change to the amount triggers a save and
     * client sync.
     */
    private final SimpleEnergyHandler energy = new SimpleEnergyHandler(DysonConfig.RAIL_EJECTOR_POWER_BUFFER.get(), DysonConfig.RAIL_EJECTOR_POWER_BUFFER.get(), 0) {
        @Override protected void onEnergyChanged(int previousAmount) { EMRailEjectorBlockEntity.this.setChangedAndSync(); }
    };

    private float currentYaw = 180F;
    private float currentPitch = 90F;
    private int progress;
    private int cooldown;
    private int rampupAmount = 1;
    /**
     * -1 means no cycle is running, and any other value is the game time at which the current
     * cycle began.
     */
    private long workStartedAt = -1L;
    private long lastExecution = -1L;

    public EMRailEjectorBlockEntity(BlockPos pos, BlockState state) { super(DysonRegistry.EM_RAIL_EJECTOR_ENTITY.get(), pos, state); }
    public ItemStacksResourceHandler input() { return input; }
    public SimpleEnergyHandler energy() { return energy; }
    public float currentYaw() { return currentYaw; }
    public float currentPitch() { return currentPitch; }
    public int progress() { return progress; }
    public int rampupAmount() { return rampupAmount; }
    public long lastExecution() { return lastExecution; }
    public long workStartedAt() { return workStartedAt; }

    public static void serverTick(Level level, BlockPos pos, BlockState state, EMRailEjectorBlockEntity ejector) {
        // The cooldown runs down even while the ejector cannot work, so the 30 ticks set by
        // finishWork always expire.
        if (ejector.cooldown > 0) ejector.cooldown--;
        ejector.updateRotation(level);
        // Losing a working condition drops all progress, and the sync happens only when there was
        // progress to clear, so idle ticks send nothing.
        if (!ejector.canWork(level, pos)) { if (ejector.progress != 0 || ejector.workStartedAt >= 0L) { ejector.progress = 0; ejector.workStartedAt = -1L; ejector.setChangedAndSync(); } return; }
        if (!ejector.consumeWorkEnergy()) return;
        // The start is back-dated by the progress already made, e.g. progress 0 at game time 1000
        // gives 1000.
        if (ejector.workStartedAt < 0L) { ejector.workStartedAt = level.getGameTime() - ejector.progress; ejector.setChangedAndSync(); }
        ejector.progress++;
        // The sound plays once per cycle, when progress reaches 7.
        if (ejector.progress == 7) level.playSound(null, pos, DysonRegistry.RAILGUN.get(), SoundSource.BLOCKS, 1F, 1F);
        // Between the start and the end of a cycle, progress reaches clients only every 10 ticks.
        if (ejector.progress >= WORK_TICKS) ejector.finishWork(level, pos);
        else if (ejector.progress % 10 == 0) ejector.setChangedAndSync();
    }

    private boolean canWork(Level level, BlockPos pos) {
        // A sky darkening of 5 or more counts as too dark, and the block above must see the sky.
        if (cooldown > 0 || input.getAmountAsLong(0) <= 0 || level.isRaining() || level.getSkyDarken() >= 5 || !level.canSeeSky(pos.above())) return false;
        ItemStack stack = input.getResource(0).toStack(1);
        if (stack.is(RoutingCategory.SATELLITE) || !DysonComponents.isSphereComponent(stack)) return false;
        DysonSphere sphere = sphere();
        int sails = DysonComponents.solarSails(stack);
        int beams = DysonComponents.beams(stack);
        // The sums are done in long to avoid int overflow, and an item carrying both sails and
        // beams must fit in both limits.
        if (sails > 0 && sphere.solarPanels() + (long) sails > sphere.maxSolarPanels()) return false;
        return beams <= 0 || sphere.beams() + (long) beams <= sphere.maxBeams();
    }

    private boolean consumeWorkEnergy() {
        // At ramp-up 1 working is free, so after a reset the ejector can always restart without
        // energy.
        if (rampupAmount <= 1) return true;
        // Example: ramp-up 3 with a configured cost of 10 draws 3*3*10 = 90 per tick, and the
        // result is capped at Integer.MAX_VALUE.
        long cost = (long) rampupAmount * rampupAmount * DysonConfig.RAIL_EJECTOR_CONSUME.get();
        int required = (int) Math.min(Integer.MAX_VALUE, cost);
        // A shortfall drops ramp-up back to 1 and abandons the cycle, so the next tick starts over
        // at no cost.
        if (energy.getAmountAsLong() < required) { rampupAmount = 1; progress = 0; workStartedAt = -1L; setChangedAndSync(); return false; }
        energy.set((int) energy.getAmountAsLong() - required);
        return true;
    }

    private void finishWork(Level level, BlockPos pos) {
        DysonSphereSavedData data = DysonSphereSavedData.get(level);
        if (data == null) return;
        DysonSphere sphere = data.getOrCreate(sphereId());
        int launched = 0;
        // Items are launched one at a time and the sphere limits are checked again for each item,
        // so a cycle can launch fewer than rampupAmount.
        while (launched < rampupAmount && input.getAmountAsLong(0) > 0) {
            ItemResource resource = input.getResource(0);
            ItemStack stack = resource.toStack(1);
            if (stack.is(RoutingCategory.SATELLITE) || !DysonComponents.isSphereComponent(stack)) break;
            int sails = DysonComponents.solarSails(stack);
            int beams = DysonComponents.beams(stack);
            if ((sails > 0 && sphere.solarPanels() + (long) sails > sphere.maxSolarPanels()) || (beams > 0 && sphere.beams() + (long) beams > sphere.maxBeams())) break;
            // Exactly one item is extracted in a root transaction, and the loop stops without
            // changing the sphere if that fails.
            try (Transaction transaction = Transaction.openRoot()) {
                if (input.extract(0, resource, 1, transaction) != 1) break;
                transaction.commit();
            }
            if (beams > 0) sphere.addBeams(beams);
            if (sails > 0) sphere.addSolarPanels(sails);
            launched++;
        }
        // The 30-tick cooldown is applied even when nothing was launched.
        progress = 0; workStartedAt = -1L; cooldown = 30; lastExecution = level.getGameTime();
        // Example: ramp-up 5 with all five launched and items left gives 6; launching none or
        // emptying the slot resets it to 1.
        rampupAmount = launched == 0 || input.getAmountAsLong(0) == 0 ? 1 : Math.min(64, rampupAmount + 1);
        // Marking the saved data dirty makes the new sail and beam counts persist.
        data.setDirty(); setChangedAndSync();
    }

    // Turns the rail towards the sun, parking it upright at night or in rain
    private void updateRotation(Level level) {
        // Angles at or below 10 or at or above 350 become 10. Angles between 90 and 270 become 90,
        // and angles past 270 are mirrored, e.g. 300 gives pitch 60 with yaw 180, while 45 gives
        // pitch 45 with yaw 0.
        float targetPitch = level.environmentAttributes().getValue(EnvironmentAttributes.SUN_ANGLE, worldPosition);
        if (targetPitch <= 10F || targetPitch >= 350F) targetPitch = 10F;
        float targetYaw = targetPitch <= 90F ? 0F : 180F;
        if (targetPitch >= 90F && targetPitch <= 270F) targetPitch = 90F;
        if (targetPitch >= 270F) targetPitch = 360F - targetPitch;
        if (level.isRaining()) targetPitch = 90F;
        // approach moves at most one degree per tick with no wraparound, so swinging yaw from 0 to
        // 180 takes 180 ticks.
        currentPitch = approach(currentPitch, targetPitch);
        currentYaw = approach(currentYaw, targetYaw);
        // Rotation is synced every fifth game tick to keep client rendering close without sending
        // every tick.
        if (level.getGameTime() % 5 == 0) setChangedAndSync();
    }

    private static float approach(float current, float target) { return current < target ? Math.min(current + 1F, target) : Math.max(current - 1F, target); }
    @Override public void describeTo(Player player) {
        DysonSphere sphere = sphere();
        // The arguments are positional for the translation key, so their order must match it.
        player.sendSystemMessage(Component.translatable("message.dysoncubeproject.rail_status", sphereId(), sphere.solarPanels(), sphere.beams(), energy.getAmountAsLong(), energy.getCapacityAsLong(), progress, WORK_TICKS, rampupAmount));
    }
    /**
     * Contents are dropped only when the block at the position is no longer an ejector, as when it
     * is broken; if the ejector block is still there, nothing is dropped.
     */
    @Override public void setRemoved() { if (level != null && !level.isClientSide() && !level.getBlockState(worldPosition).is(DysonRegistry.EM_RAIL_EJECTOR.get())) { ItemStack stack = input.getResource(0).toStack(input.getAmountAsInt(0)); if (!stack.isEmpty()) Containers.dropItemStack(level, worldPosition.getX(), worldPosition.getY(), worldPosition.getZ(), stack); } super.setRemoved(); }
    @Override protected void saveAdditional(ValueOutput output) { super.saveAdditional(output); input.serialize(output.child("input")); energy.serialize(output.child("power")); output.putFloat("currentYaw", currentYaw); output.putFloat("currentPitch", currentPitch); output.putInt("progress", progress); output.putInt("cooldown", cooldown); output.putInt("rampupAmount", rampupAmount); output.putLong("workStartedAt", workStartedAt); output.putLong("lastExecution", lastExecution); }
    /**
     * The parameter shadows the input field, hence this.input. Loaded values are clamped: progress
     * and cooldown to at least 0, and rampupAmount to 1 through 64.
     */
    @Override protected void loadAdditional(ValueInput input) { super.loadAdditional(input); this.input.deserialize(input.childOrEmpty("input")); energy.deserialize(input.childOrEmpty("power")); currentYaw = input.getFloatOr("currentYaw", 180F); currentPitch = input.getFloatOr("currentPitch", 90F); progress = Math.max(0, input.getIntOr("progress", 0)); cooldown = Math.max(0, input.getIntOr("cooldown", 0)); rampupAmount = Math.max(1, Math.min(64, input.getIntOr("rampupAmount", 1))); workStartedAt = input.getLongOr("workStartedAt", -1L); lastExecution = input.getLongOr("lastExecution", -1L); }
}
