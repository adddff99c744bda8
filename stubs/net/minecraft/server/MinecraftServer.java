// Stand-in for Minecraft's MinecraftServer: only what this project calls.
package net.minecraft.server;

import com.mojang.authlib.GameProfile;
import java.nio.file.Path;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;
import net.minecraft.commands.Commands;
import net.minecraft.gametest.framework.GameTestRunner;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.LevelResource;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModLoader;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.level.LevelEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

public class MinecraftServer implements Executor {
    private final Path worldDir;
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList(this);
    private final ServerAdvancementManager advancements = new ServerAdvancementManager();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final long[] tickTimesNanos = new long[100];
    private final Map<String, GameProfile> knownProfiles = new ConcurrentHashMap<>();
    /**
     * Finds only profiles of players who joined since start, matching names without case;
     * Minecraft's resolver also asks the online profile service.
     */
    private Services services = new Services(name -> Optional.ofNullable(knownProfiles.get(name.toLowerCase(Locale.ROOT))));
    private Commands commands;
    private int tickCount;

    public MinecraftServer(Path worldDir) { this.worldDir = worldDir; }

    public void start() {
        for (ModContainer mod : ModLoader.getMods()) {
            for (ModConfig config : mod.getConfigs()) {
                if (config.getType() != ModConfig.Type.SERVER) continue;
                config.getSpec().load(worldDir.resolve("serverconfig").resolve(config.getFileName()));
                mod.getEventBus().post(new ModConfigEvent.Loading(config));
            }
        }
        // Creates only the overworld, unlike Minecraft, which also loads the Nether and the End.
        ServerLevel overworld = new ServerLevel(this, Level.OVERWORLD);
        levels.put(Level.OVERWORLD, overworld);
        NeoForge.EVENT_BUS.post(new LevelEvent.Load(overworld));
        commands = new Commands();
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(commands.getDispatcher()));
    }

    public void tickServer() {
        long start = System.nanoTime();
        for (ServerLevel level : levels.values()) {
            NeoForge.EVENT_BUS.post(new LevelTickEvent.Pre(level));
            level.tick();
            NeoForge.EVENT_BUS.post(new LevelTickEvent.Post(level));
        }
        GameTestRunner.tick(this);
        for (Runnable task; (task = tasks.poll()) != null; ) task.run();
        tickTimesNanos[tickCount++ % tickTimesNanos.length] = System.nanoTime() - start;
    }

    /**
     * Unlike Minecraft's shutdown, no player data is saved here and ending the tick loop is left
     * to the caller.
     */
    public void stop() {
        NeoForge.EVENT_BUS.post(new ServerStoppingEvent());
        playerList.getPlayers().forEach(playerList::remove);
        for (ServerLevel level : levels.values()) {
            level.getDataStorage().saveAll();
            level.save();
            NeoForge.EVENT_BUS.post(new LevelEvent.Unload(level));
        }
    }

    @Override public void execute(Runnable task) { tasks.add(task); }
    public void rememberProfile(GameProfile profile) { knownProfiles.put(profile.name().toLowerCase(Locale.ROOT), profile); }
    public ServerLevel getLevel(ResourceKey<Level> dimension) { return levels.get(dimension); }
    public ServerLevel overworld() { return levels.get(Level.OVERWORLD); }
    public PlayerList getPlayerList() { return playerList; }
    public ServerAdvancementManager getAdvancements() { return advancements; }
    public long[] getTickTimesNanos() { return tickTimesNanos; }
    public Services services() { return services; }
    public void setServices(Services services) { this.services = services; }
    public Commands getCommands() { return commands; }
    public Path getWorldPath(LevelResource resource) { return worldDir.resolve(resource.id()).normalize(); }
}
