/*
 * Receives power from its Dyson sphere into a local buffer and passes it on, and turns its dish
 * toward the sun. On a server tick with low sky darkening, no rain and open sky above, it takes
 * stored sphere power up to the free buffer space and the extract limit. It then pushes energy
 * into the block below through the same TickEnergyPort that logistics controllers use. Pitch moves
 * a degree per tick and is synced every fifth tick.
 */
package com.zenlenor.dysoncubeproject.block.entity;

import com.zenlenor.dysoncubeproject.DysonConfig;
import com.zenlenor.dysoncubeproject.DysonRegistry;
import com.zenlenor.dysoncubeproject.logistics.TickEnergyPort;
import com.zenlenor.dysoncubeproject.world.DysonSphereSavedData;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.attribute.EnvironmentAttributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.transfer.energy.EnergyHandler;
import net.neoforged.neoforge.transfer.energy.EnergyHandlerUtil;
import net.neoforged.neoforge.transfer.energy.SimpleEnergyHandler;

public final class RayReceiverBlockEntity extends AbstractDysonControllerBlockEntity {
    /**
     * Insert limit is 0, so other blocks cannot fill the buffer; receiveFromSphere sets the amount
     * directly instead.
     */
    private final SimpleEnergyHandler energy = new SimpleEnergyHandler(DysonConfig.RAY_RECEIVER_POWER_BUFFER.get(), 0, DysonConfig.RAY_RECEIVER_EXTRACT_POWER.get()) {
        @Override
        protected void onEnergyChanged(int previousAmount) {
            setChangedAndSync();
        }
    };
    /**
     * Pitch in degrees, starting and resting at 270.
     */
    private float currentPitch = 270;

    public RayReceiverBlockEntity(BlockPos pos, BlockState state) {
        super(DysonRegistry.RAY_RECEIVER_ENTITY.get(), pos, state);
    }

    /**
     * Outside callers get only this limited port; the callback discards the moved amounts.
     */
    private final EnergyHandler output = new TickEnergyPort(energy, false, () -> level == null ? 0 : level.getGameTime(), DysonConfig.RAY_RECEIVER_EXTRACT_POWER::get, amount -> {
    });

    public EnergyHandler energy() {
        return output;
    }

    public float currentPitch() {
        return currentPitch;
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state, RayReceiverBlockEntity receiver) {
        if (level.getSkyDarken() < 5 && !level.isRaining() && level.canSeeSky(pos.above())) {
            receiver.receiveFromSphere(level);
        }
        var target = level.getCapability(Capabilities.Energy.BLOCK, pos.below(), Direction.UP);
        EnergyHandlerUtil.move(receiver.output, target, DysonConfig.RAY_RECEIVER_EXTRACT_POWER.get(), null);
        receiver.updateRotation(level);
        // Adding the position to the game time staggers the 340-tick sound so neighbouring
        // receivers don't play together.
        if ((level.getGameTime() + pos.asLong()) % 340 == 0 && level.getSkyDarken() < 5 && !level.isRaining())
            level.playSound(null, pos, DysonRegistry.RAY.get(), SoundSource.BLOCKS, .5f, 1);
    }

    private void receiveFromSphere(Level level) {
        var data = DysonSphereSavedData.get(level);
        if (data == null) return;
        var sphere = data.getOrCreate(sphereId());
        long freeSpace = energy.getCapacityAsLong() - energy.getAmountAsLong();
        // Takes the smallest of free space, extract limit and stored power. With capacity 10000,
        // amount 9500, limit 1000 and 300 stored, it requests 300. The result never exceeds the
        // int limit, so the cast keeps its value.
        var requested = (int) Math.min(Math.min(freeSpace, DysonConfig.RAY_RECEIVER_EXTRACT_POWER.get()), sphere.storedPower());
        if (requested <= 0) return;
        energy.set((int) energy.getAmountAsLong() + requested);
        // The sphere's stored power is reduced by the same amount the buffer gained, and the saved
        // data is marked dirty so the change is written.
        sphere.extractPower(requested);
        data.setDirty();
    }

    private void updateRotation(Level level) {
        float targetPitch = level.environmentAttributes().getValue(EnvironmentAttributes.SUN_ANGLE, worldPosition);
        // Sun angles from 90 to 270 are replaced by the rest angle of 270.
        if (targetPitch >= 90 && targetPitch <= 270) targetPitch = 270;
        // One degree per tick toward the target, so going from 268 to 275 takes 7 ticks.
        currentPitch = currentPitch < targetPitch ? Math.min(currentPitch + 1, targetPitch) : Math.max(currentPitch - 1, targetPitch);
        // Syncing only every fifth tick limits update traffic while the pitch changes every tick.
        if (level.getGameTime() % 5 == 0) setChangedAndSync();
    }

    @Override
    public void describeTo(Player player) {
        var sphere = sphere();
        player.sendSystemMessage(Component.translatable("message.dysoncubeproject.receiver_status", sphereId(), sphere.solarPanels(), sphere.beams(), sphere.storedPower(), energy.getAmountAsLong(), energy.getCapacityAsLong()));
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        energy.serialize(output.child("power"));
        output.putFloat("currentPitch", currentPitch);
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        energy.deserialize(input.childOrEmpty("power"));
        currentPitch = input.getFloatOr("currentPitch", 270);
    }
}
