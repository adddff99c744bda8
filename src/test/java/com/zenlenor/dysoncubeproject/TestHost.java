package com.zenlenor.dysoncubeproject;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.Launcher;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;

/**
 * Boots the stand-in host the way the launcher does (each test class runs in a JVM of its own) and
 * drives it as players would: commands, clicks on blocks and ticks.
 */
public final class TestHost implements AutoCloseable {
    public final MinecraftServer server;
    /** The first player, "Dev"; on the client dist it is also the client's player. */
    public final ServerPlayer player;
    private final Dist dist;

    public TestHost(Path world, Dist dist) {
        this.dist = dist;
        this.server = Launcher.start(world, dist);
        this.player = login("Dev");
    }

    public ServerPlayer login(String name) {
        return Launcher.login(server, name);
    }

    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            server.tickServer();
            if (dist.isClient()) Minecraft.getInstance().tick();
        }
    }

    /** Runs a command as the player at the given permission level and returns what it was told. */
    public List<String> command(ServerPlayer as, int permission, String command) {
        CommandSourceStack source = CommandSourceStack.player(as, permission);
        server.getCommands().performPrefixedCommand(source, command);
        return source.feedback.stream().map(Component::getString).toList();
    }

    /** A right click with the stack in the main hand on the given face of a block. */
    public InteractionResult useItemOn(ServerPlayer as, ItemStack stack, BlockPos pos, Direction face) {
        as.setItemInHand(InteractionHand.MAIN_HAND, stack);
        return as.gameMode.useItemOn(as, as.level(), stack, InteractionHand.MAIN_HAND, new BlockHitResult(Vec3.atCenterOf(pos), face, pos, false));
    }

    @Override
    public void close() {
        if (dist.isClient()) Minecraft.getInstance().disconnect();
        server.stop();
    }
}
