// Stand-in for Minecraft's GameTestHelper: only what this project's game tests call, plus the runner's tick state.
package net.minecraft.gametest.framework;

import com.mojang.authlib.GameProfile;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Block;

public class GameTestHelper {
    private record Task(long tick, Runnable action) {}

    private final ServerLevel level;
    private final BlockPos origin;
    private final List<Task> tasks = new ArrayList<>();
    long tick;
    boolean succeeded;

    GameTestHelper(ServerLevel level, BlockPos origin) {
        this.level = level;
        this.origin = origin;
    }

    public ServerLevel getLevel() { return level; }

    /**
     * Adds the relative position to the origin without rotating it. Minecraft's GameTestHelper
     * also applies the test structure's rotation when it maps relative positions to world
     * positions.
     */
    public BlockPos absolutePos(BlockPos relative) { return origin.offset(relative.getX(), relative.getY(), relative.getZ()); }

    public void setBlock(BlockPos relative, Block block) { level.setBlockAndUpdate(absolutePos(relative), block.defaultBlockState()); }

    public Player makeMockPlayer(GameType type) {
        ServerPlayer player = new ServerPlayer(level.getServer(), level, new GameProfile(UUID.randomUUID(), "test-mock-player"));
        player.setGameMode(type);
        return player;
    }

    public void runAtTickTime(long tick, Runnable action) { tasks.add(new Task(tick, action)); }

    public void succeed() { succeeded = true; }

    public void fail(String message) { throw new IllegalStateException(message); }

    public void assertTrue(boolean condition, Component message) {
        if (!condition) fail(message.getString());
    }

    void runTasks() {
        for (Task task : List.copyOf(tasks)) {
            if (task.tick() > tick || succeeded) continue;
            tasks.remove(task);
            task.action().run();
        }
    }
}
