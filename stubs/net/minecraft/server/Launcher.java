// Stand-in launcher: plays the host's part (loads both mods, runs a server, one player, commands from standard input).
package net.minecraft.server;

import com.mojang.authlib.GameProfile;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.locks.LockSupport;
import net.minecraft.client.Minecraft;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.gametest.framework.GameTestRunner;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModLoader;
import net.neoforged.fml.loading.FMLEnvironment;

public final class Launcher {
    private static volatile boolean running = true;

    public static void main(String[] args) throws Exception {
        Dist dist = List.of(args).contains("--client") ? Dist.CLIENT : Dist.DEDICATED_SERVER;
        MinecraftServer server = start(Path.of(List.of(args).stream().filter(a -> !a.startsWith("--")).findFirst().orElse("run/world")), dist);
        ServerPlayer player = login(server, "Dev");
        CommandSourceStack source = CommandSourceStack.player(player, Commands.LEVEL_OWNERS);
        Thread thread = new Thread(() -> {
            // Ticks the server every 50 ms (20 times a second) and ticks the client on this same
            // thread, whereas Minecraft runs its server and client ticks on separate threads.
            for (long next = System.nanoTime(); running; LockSupport.parkNanos((next += 50_000_000L) - System.nanoTime())) {
                try {
                    server.tickServer();
                    if (dist.isClient()) Minecraft.getInstance().tick();
                } catch (RuntimeException | Error e) {
                    e.printStackTrace();
                }
            }
        }, "Server thread");
        thread.start();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            String command = line.trim();
            if (!command.isEmpty()) server.execute(() -> server.getCommands().performPrefixedCommand(source, command));
        }
        CompletableFuture<Void> drained = new CompletableFuture<>();
        server.execute(() -> drained.complete(null));
        drained.join();
        while (GameTestRunner.isRunning()) Thread.sleep(50);
        running = false;
        thread.join();
        if (dist.isClient()) Minecraft.getInstance().disconnect();
        server.stop();
    }

    public static MinecraftServer start(Path world, Dist dist) {
        ModLoader.load(dist);
        MinecraftServer server = new MinecraftServer(world);
        server.start();
        return server;
    }

    public static ServerPlayer login(MinecraftServer server, String name) {
        UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        ServerPlayer player = new ServerPlayer(server, server.overworld(), new GameProfile(id, name));
        if (FMLEnvironment.getDist().isClient() && Minecraft.getInstance().player == null) Minecraft.startIntegrated(server, player);
        server.getPlayerList().placeNewPlayer(player);
        return player;
    }
}
