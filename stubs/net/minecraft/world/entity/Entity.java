// Stand-in for Minecraft's Entity: only what this project calls.
package net.minecraft.world.entity;

import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.world.level.storage.TagValueOutput;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public abstract class Entity {
    private final EntityType<?> type;
    private final Level level;
    protected UUID uuid = UUID.randomUUID();
    private double x, y, z;
    private float yRot;
    private boolean shiftKeyDown;
    private RemovalReason removalReason;

    protected Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
    }

    public Level level() {
        return level;
    }

    public UUID getUUID() {
        return uuid;
    }

    public Component getName() {
        return Component.translatable(type.getDescriptionId());
    }

    public void sendSystemMessage(Component message) {
    }

    public Direction getDirection() {
        return Direction.fromYRot(yRot);
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    public Vec3 position() {
        return new Vec3(x, y, z);
    }

    public BlockPos blockPosition() {
        return BlockPos.containing(x, y, z);
    }

    public AABB getBoundingBox() {
        double half = type.getWidth() / 2.0;
        return new AABB(x - half, y, z - half, x + half, y + type.getHeight(), z + half);
    }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /**
     * This stub drops the pitch, whereas Minecraft also sets xRot.
     */
    public void snapTo(double x, double y, double z, float yRot, float xRot) {
        setPos(x, y, z);
        this.yRot = yRot;
    }

    /**
     * This stub does not store velocity, unlike Minecraft.
     */
    public void setDeltaMovement(double x, double y, double z) {
    }

    public boolean isShiftKeyDown() {
        return shiftKeyDown;
    }

    public void setShiftKeyDown(boolean shiftKeyDown) {
        this.shiftKeyDown = shiftKeyDown;
    }

    /**
     * This does nothing here, whereas Minecraft runs the base per-tick update.
     */
    public void tick() {
    }

    public void remove(RemovalReason reason) {
        setRemoved(reason);
    }

    public void discard() {
        remove(RemovalReason.DISCARDED);
    }

    public void setRemoved(RemovalReason reason) {
        if (removalReason == null) removalReason = reason;
    }

    public boolean isRemoved() {
        return removalReason != null;
    }

    /**
     * This writes only the UUID and subclass data, whereas Minecraft also saves position, motion
     * and rotation and keeps the UUID under one int-array key.
     */
    public void saveWithoutId(ValueOutput output) {
        output.putLong("UUIDMost", uuid.getMostSignificantBits());
        output.putLong("UUIDLeast", uuid.getLeastSignificantBits());
        addAdditionalSaveData(output);
    }

    public void load(ValueInput input) {
        uuid = new UUID(input.getLongOr("UUIDMost", uuid.getMostSignificantBits()), input.getLongOr("UUIDLeast", uuid.getLeastSignificantBits()));
        readAdditionalSaveData(input);
    }

    protected void addAdditionalSaveData(ValueOutput output) {
    }

    protected void readAdditionalSaveData(ValueInput input) {
    }

    public void restoreFrom(Entity other) {
        TagValueOutput output = TagValueOutput.createWithContext(ProblemReporter.DISCARDING, level.registryAccess());
        other.saveWithoutId(output);
        CompoundTag tag = output.buildResult();
        load(TagValueInput.create(ProblemReporter.DISCARDING, level.registryAccess(), tag));
    }

    public enum RemovalReason {
        DISCARDED,
        UNLOADED_WITH_PLAYER
    }
}
