// Stand-in for Minecraft's CommandSourceStack: only what this project calls, for the console and for a player.
package net.minecraft.commands;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Supplier;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

public class CommandSourceStack implements SharedSuggestionProvider {
    /**
     * Keeps every message sent to this source so it can be read later, which Minecraft's source
     * does not do.
     */
    public final List<Component> feedback = new ArrayList<>();
    private final MinecraftServer server;
    private final ServerLevel level;
    private final ServerPlayer player;
    private final int permission;
    private final Consumer<Component> output;

    public CommandSourceStack(MinecraftServer server, ServerLevel level, ServerPlayer player, int permission, Consumer<Component> output) {
        this.server = server;
        this.level = level;
        this.player = player;
        this.permission = permission;
        this.output = output;
    }

    public static CommandSourceStack console(MinecraftServer server) {
        return new CommandSourceStack(server, server.overworld(), null, Commands.LEVEL_OWNERS, message -> System.out.println(message.getString()));
    }

    public static CommandSourceStack player(ServerPlayer player, int permission) {
        ServerLevel level = (ServerLevel) player.level();
        return new CommandSourceStack(level.getServer(), level, player, permission, player::sendSystemMessage);
    }

    public ServerPlayer getPlayer() { return player; }
    public MinecraftServer getServer() { return server; }
    public ServerLevel getLevel() { return level; }
    public boolean hasPermission(int level) { return permission >= level; }

    /**
     * broadcastToAdmins is ignored and the message always goes to this source; Minecraft also
     * relays it to operators and suppresses it for silent sources.
     */
    public void sendSuccess(Supplier<Component> message, boolean broadcastToAdmins) { send(message.get()); }

    public void sendFailure(Component message) { send(message.copy().withStyle(style -> style.withColor(0xFF5555))); }

    private void send(Component message) {
        feedback.add(message);
        output.accept(message);
    }
}
