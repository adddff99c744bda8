package com.zenlenor.dysoncubeproject;

import com.zenlenor.dysoncubeproject.world.DysonSphereSavedData;
import com.zenlenor.dysoncubeproject.world.SphereAccess;

import java.io.IOException;
import java.nio.file.Files;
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
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.transfer.item.ItemResource;
import net.neoforged.neoforge.transfer.transaction.Transaction;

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

    /** Writes a mod's server config into the world before the host starts; returns the world. */
    public static Path config(Path world, String mod, String toml) throws IOException {
        Files.writeString(Files.createDirectories(world.resolve("serverconfig")).resolve(mod + "-server.toml"), toml);
        return world;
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

    /** A right click in the air with the stack in the main hand. */
    public void useItem(ServerPlayer as, ItemStack stack) {
        as.setItemInHand(InteractionHand.MAIN_HAND, stack);
        as.gameMode.useItem(as, as.level(), stack, InteractionHand.MAIN_HAND);
    }

    /** Places the item at pos (air, clicked on its top face) and returns the block entity there. */
    @SuppressWarnings("unchecked")
    public <T> T place(ServerPlayer as, ItemLike item, BlockPos pos) {
        useItemOn(as, new ItemStack(item), pos, Direction.UP);
        return (T) as.level().getBlockEntity(pos);
    }

    /** Sets a Cube's beams and panels with the owner-level commands, as Dev. */
    public void setSphere(String id, int beams, int panels) {
        command(player, 4, "/dysoncubeproject set beams " + id + " " + beams);
        command(player, 4, "/dysoncubeproject set panels " + id + " " + panels);
    }

    /** The owner sets the access of their personal Cube. */
    public void setAccess(ServerPlayer owner, SphereAccess access) {
        DysonSphereSavedData.get(server.overworld()).setAccess(owner.getUUID(), owner.getUUID().toString(), access);
    }

    /** What a cable on that face of the block does: returns the energy it took. */
    public int insertEnergy(BlockPos pos, Direction face, int amount) {
        try (Transaction tx = Transaction.openRoot()) {
            int inserted = server.overworld().getCapability(Capabilities.Energy.BLOCK, pos, face).insert(amount, tx);
            tx.commit();
            return inserted;
        }
    }

    /** What a pipe on that face of the block does: returns the items it took into its first slot. */
    public int insertItems(BlockPos pos, Direction face, ItemStack stack) {
        try (Transaction tx = Transaction.openRoot()) {
            int inserted = server.overworld().getCapability(Capabilities.Item.BLOCK, pos, face).insert(0, ItemResource.of(stack), stack.getCount(), tx);
            tx.commit();
            return inserted;
        }
    }

    @Override
    public void close() {
        if (dist.isClient()) Minecraft.getInstance().disconnect();
        server.stop();
    }
}
