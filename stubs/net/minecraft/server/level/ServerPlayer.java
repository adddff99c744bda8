// Stand-in for Minecraft's ServerPlayer: only what this project calls.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;
import java.util.ArrayList;
import java.util.List;
import java.util.OptionalInt;
import java.util.function.Consumer;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;
import net.neoforged.neoforge.network.Loopback;

public class ServerPlayer extends Player {
    public final MinecraftServer server;
    public final ServerPlayerGameMode gameMode = new ServerPlayerGameMode(this);
    private final PlayerAdvancements advancements = new PlayerAdvancements(this);
    private final List<String> receivedMessages = new ArrayList<>();
    private Component lastSystemMessage;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile gameProfile) {
        super(level, gameProfile);
        this.server = server;
    }

    @Override
    public ServerLevel level() {
        return (ServerLevel) super.level();
    }

    @Override
    public GameType gameMode() {
        return gameMode.getGameModeForPlayer();
    }

    public boolean setGameMode(GameType gameType) {
        return gameMode.changeGameModeForPlayer(gameType);
    }

    public PlayerAdvancements getAdvancements() {
        return advancements;
    }

    @Override
    public void sendSystemMessage(Component message) {
        lastSystemMessage = message;
        tell(message.getString());
    }

    public void sendOverlayMessage(Component message) {
        tell(message.getString());
    }

    /**
     * Prints and records the text instead of sending a packet to the client as Minecraft does.
     */
    protected void tell(String text) {
        System.out.println("[" + getGameProfile().name() + "] " + text);
        receivedMessages.add(text);
    }

    public List<String> receivedMessages() {
        return List.copyOf(receivedMessages);
    }

    public Component lastSystemMessage() {
        return lastSystemMessage;
    }

    public OptionalInt openMenu(MenuProvider provider, Consumer<RegistryFriendlyByteBuf> extraData) {
        Loopback.openMenu(this, provider, extraData);
        return containerMenu == inventoryMenu ? OptionalInt.empty() : OptionalInt.of(containerMenu.containerId);
    }

    @Override
    public void closeContainer() {
        Loopback.closeMenu(this);
    }

    @Override
    public void tick() {
        super.tick();
        Loopback.tickMenu(this);
    }
}
