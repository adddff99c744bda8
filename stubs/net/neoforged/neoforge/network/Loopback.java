// Stand-in for NeoForge's connection between the integrated server and its client: payloads and menus in one process.
package net.neoforged.neoforge.network;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;
import net.minecraft.client.Minecraft;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

public final class Loopback {
    private record Route(StreamCodec<? super RegistryFriendlyByteBuf, ?> codec, IPayloadHandler<?> handler) {}
    private record Context(Player player) implements IPayloadContext {
        /**
         * Runs the task at once on the calling thread, whereas NeoForge hands it to the game's
         * main thread.
         */
        @Override public void enqueueWork(Runnable task) { task.run(); }
    }
    private static final Map<CustomPacketPayload.Type<?>, Route> TO_CLIENT = new HashMap<>(), TO_SERVER = new HashMap<>();
    private static final Map<UUID, Integer> CONTAINER_IDS = new HashMap<>();
    private static final Map<UUID, Map<CustomPacketPayload.Type<?>, Object>> SENT = new HashMap<>();

    public static void register(boolean toClient, CustomPacketPayload.Type<?> type, StreamCodec<? super RegistryFriendlyByteBuf, ?> codec, IPayloadHandler<?> handler) {
        (toClient ? TO_CLIENT : TO_SERVER).put(type, new Route(codec, handler));
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object deliver(Map<CustomPacketPayload.Type<?>, Route> routes, CustomPacketPayload payload, Player receiver) {
        Route route = routes.get(payload.type());
        if (route == null) throw new IllegalStateException("Payload " + payload.type().id() + " is not registered for this direction");
        RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf();
        ((StreamCodec) route.codec()).encode(buffer, payload);
        Object decoded = route.codec().decode(buffer);
        if (buffer.readableBytes() != 0) throw new IllegalStateException("Payload " + payload.type().id() + " left " + buffer.readableBytes() + " bytes unread");
        if (receiver != null && route.handler() != null) ((IPayloadHandler) route.handler()).handle(decoded, new Context(receiver));
        return decoded;
    }

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload) {
        // Only the local client player's handler runs; for any other player the payload is still
        // encoded, decoded and kept for lastSent but reaches no one, where NeoForge would send it
        // over that player's connection.
        Object decoded = deliver(TO_CLIENT, payload, clientPlayer(player));
        SENT.computeIfAbsent(player.getUUID(), id -> new HashMap<>()).put(payload.type(), decoded);
    }

    @SuppressWarnings("unchecked")
    public static <T extends CustomPacketPayload> T lastSent(ServerPlayer player, CustomPacketPayload.Type<T> type) {
        return (T) SENT.getOrDefault(player.getUUID(), Map.of()).get(type);
    }

    public static void sendToServer(CustomPacketPayload payload) {
        ServerPlayer sender = serverPlayer();
        if (sender == null) deliver(TO_SERVER, payload, null);
        else sender.server.execute(() -> deliver(TO_SERVER, payload, sender));
    }

    public static void sendToServer(ServerPlayer sender, CustomPacketPayload payload) { deliver(TO_SERVER, payload, sender); }

    public static Player clientPlayer(ServerPlayer player) {
        if (!FMLEnvironment.getDist().isClient()) return null;
        Player local = Minecraft.getInstance().player;
        return local != null && local.getUUID().equals(player.getUUID()) ? local : null;
    }

    public static ServerPlayer serverPlayer() {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.player == null || minecraft.getSingleplayerServer() == null) return null;
        return minecraft.getSingleplayerServer().getPlayerList().getPlayer(minecraft.player.getUUID());
    }

    public static void openMenu(ServerPlayer player, MenuProvider provider, Consumer<RegistryFriendlyByteBuf> extraData) {
        if (player.containerMenu != player.inventoryMenu) closeMenu(player);
        int id = CONTAINER_IDS.merge(player.getUUID(), 1, (old, one) -> old % 100 + 1);
        AbstractContainerMenu menu = provider.createMenu(id, player.getInventory(), player);
        if (menu == null) return;
        RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf();
        extraData.accept(buffer);
        player.containerMenu = menu;
        Player local = clientPlayer(player);
        if (local != null && menu.getType() != null) {
            AbstractContainerMenu clientMenu = menu.getType().create(id, local.getInventory(), buffer);
            local.containerMenu = clientMenu;
            menu.setRemote(clientMenu);
            Minecraft.getInstance().setScreen(RegisterMenuScreensEvent.createScreen(menu.getType(), clientMenu, local.getInventory(), provider.getDisplayName()));
        }
        menu.broadcastChanges();
    }

    public static void closeMenu(ServerPlayer player) {
        AbstractContainerMenu menu = player.containerMenu;
        menu.removed(player);
        player.containerMenu = player.inventoryMenu;
        Player local = clientPlayer(player);
        if (local != null && local.containerMenu == menu.remote()) {
            local.containerMenu = local.inventoryMenu;
            Minecraft.getInstance().setScreen(null);
        }
    }

    public static void tickMenu(ServerPlayer player) {
        if (player.containerMenu == player.inventoryMenu) return;
        player.containerMenu.broadcastChanges();
        if (!player.containerMenu.stillValid(player)) closeMenu(player);
    }

    public static void clickMenuButton(int containerId, int buttonId) {
        ServerPlayer player = serverPlayer();
        // Runs on the caller's thread, not on the server thread as sendToServer arranges, and lets
        // spectators click buttons, which vanilla's button-click handler ignores.
        if (player == null || player.containerMenu.containerId != containerId || !player.containerMenu.stillValid(player)) return;
        if (player.containerMenu.clickMenuButton(player, buttonId)) player.containerMenu.broadcastChanges();
    }
}
