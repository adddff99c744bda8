/*
 * Defines the mod's play-phase network channel, its server-side request handlers and the sync
 * packets they send back. Clients send browser requests, browser actions, invites and
 * controller-cube bindings; each server handler is queued onto the main thread, reads or changes
 * the level's DysonSphereSavedData, messages the players involved and replies. Replies are a
 * SphereSyncPayload for the sphere a player is using, and a BrowserSyncPayload that lists every
 * sphere with flags relative to the viewing player. Each payload record carries its own type id
 * and stream codec, and the encoder and decoder of each must keep the same field order.
 */
package com.zenlenor.dysoncubeproject;

import com.zenlenor.dysoncubeproject.client.ClientDysonState;
import com.zenlenor.dysoncubeproject.client.DysonSphereBrowserClient;
import com.zenlenor.dysoncubeproject.menu.LogisticsMenu;
import com.zenlenor.dysoncubeproject.world.DysonSphere;
import com.zenlenor.dysoncubeproject.world.DysonSphereSavedData;
import com.zenlenor.dysoncubeproject.world.SphereAccess;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import net.minecraft.Util;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

public final class DysonNetwork {
    private DysonNetwork() {
    }

    /**
     * Uses protocol version "1". Client-bound payloads get their handlers, which live in the
     * client package, only on the client distribution. On a dedicated server they are registered
     * with just type and codec, so the server can still encode and send them.
     */
    public static void register(RegisterPayloadHandlersEvent event) {
        var registrar = event.registrar("1");
        if (FMLEnvironment.getDist().isClient()) {
            registrar.playToClient(SphereSyncPayload.TYPE, SphereSyncPayload.STREAM_CODEC, ClientDysonState::handleSync);
            registrar.playToClient(BrowserSyncPayload.TYPE, BrowserSyncPayload.STREAM_CODEC, DysonSphereBrowserClient::handleSync);
        } else {
            registrar.playToClient(SphereSyncPayload.TYPE, SphereSyncPayload.STREAM_CODEC);
            registrar.playToClient(BrowserSyncPayload.TYPE, BrowserSyncPayload.STREAM_CODEC);
        }
        // Each server-bound handler defers its work with enqueueWork, so saved data and player
        // lists are touched on the main server thread, not the network thread. The cast to
        // ServerPlayer holds because these payloads only arrive on the server.
        registrar.playToServer(BrowserRequestPayload.TYPE, BrowserRequestPayload.STREAM_CODEC,
                                                        (payload, context) -> context.enqueueWork(() -> handleBrowserRequest((ServerPlayer) context.player())));
        registrar.playToServer(BrowserActionPayload.TYPE, BrowserActionPayload.STREAM_CODEC,
                                                        (payload, context) -> context.enqueueWork(() -> handleBrowserAction((ServerPlayer) context.player(), payload)));
        registrar.playToServer(InvitePayload.TYPE, InvitePayload.STREAM_CODEC,
                                                        (payload, context) -> context.enqueueWork(() -> handleInvite((ServerPlayer) context.player(), payload)));
        registrar.playToServer(ControllerCubePayload.TYPE, ControllerCubePayload.STREAM_CODEC,
            (payload, context) -> context.enqueueWork(() -> {
                var player = context.player();
                // The bind applies only while the sender still has a LogisticsMenu open whose
                // containerId equals the one in the payload. A closed or replaced menu makes the
                // packet a silent no-op.
                if (player.containerMenu instanceof LogisticsMenu menu && menu.containerId == payload.menuId())
                    menu.bindCube(player, payload.networkId(), payload.cubeId());
            }));
    }

    /**
     * Sends the sphere the player currently resolves to. If that id has no entry in the sphere
     * map, the id is still sent, with every count and power value set to 0. The target panel count
     * comes from the MAX_SOLAR_PANELS config value, not from the sphere.
     */
    public static void syncPlayer(ServerPlayer serverPlayer, DysonSphereSavedData data) {
        var sphereId = data.usableSphereId(serverPlayer.getUUID(), serverPlayer.getName().getString());
        var sphere = data.spheres().get(sphereId);
        PacketDistributor.sendToPlayer(serverPlayer, sphere == null ? new SphereSyncPayload(sphereId, 0, 0, 0, 0, 0)
                                : new SphereSyncPayload(sphereId, sphere.beams(), sphere.solarPanels(), DysonConfig.MAX_SOLAR_PANELS.get(),
                                                                                        sphere.storedPower(), sphere.lastConsumedPower()));
    }

    public static void sendBrowserState(ServerPlayer player, DysonSphereSavedData data) {
        // Runs first so the player's personal sphere is in the map before the list is built and
        // before usableSphereId resolves.
        data.ensurePersonalSphere(player.getUUID(), player.getName().getString());
        var subscribed = data.usableSphereId(player.getUUID(), player.getName().getString());
        List<BrowserSummary> summaries = new ArrayList<>();
        // Each sphere becomes one summary with ownership, membership, invite and request flags
        // computed for this player. A blank owner name is shown as "Unclaimed". subscribed is true
        // only for the id equal to the player's usable sphere.
        data.spheres().forEach((id, sphere) -> summaries.add(new BrowserSummary(id, sphere.owner(), sphere.ownerName().isBlank() ? "Unclaimed" : sphere.ownerName(),
                            sphere.access(), sphere.beams(), sphere.solarPanels(), sphere.storedPower(), sphere.generatedPowerPerTick(),
                            sphere.memberCount(), sphere.isOwner(player.getUUID()), sphere.isMember(player.getUUID()),
                            sphere.isInvited(player.getUUID()), sphere.hasRequested(player.getUUID()), id.equals(subscribed))));
        PacketDistributor.sendToPlayer(player, new BrowserSyncPayload(summaries));
    }

    private static void handleBrowserRequest(ServerPlayer player) {
        var data = DysonSphereSavedData.get(player.level());
        // If the level has no saved data, the client gets no reply.
        if (data != null) sendBrowserState(player, data);
    }

    private static void handleBrowserAction(ServerPlayer player, BrowserActionPayload payload) {
        var data = DysonSphereSavedData.get(player.level());
        if (data == null) return;
        // The id is normalized before lookup, so the sphere found here and the id passed to
        // joinSphere, requestJoin and setAccess are the same. The sphere may be null; PERSONAL
        // does not use it.
        var sphereId = DysonSphereSavedData.normalizeSphereId(payload.sphereId());
        var sphere = data.spheres().get(sphereId);
        switch (payload.action()) {
            case PERSONAL -> {
                data.returnToPersonal(player.getUUID(), player.getName().getString());
                player.sendSystemMessage(Component.literal("Returned to your personal Dyson Cube."));
                syncPlayer(player, data);
            }
            // Outcomes are tried in order: join directly, else file a request and notify the
            // owner, else report a pending request, else report the sphere as private. For
            // example, if the sphere exists, joinSphere fails and requestJoin fails because a
            // request already exists, the third branch sends the pending message.
            case JOIN_OR_REQUEST -> {
                if (data.joinSphere(player.getUUID(), player.getName().getString(), sphereId)) {
                    player.sendSystemMessage(Component.literal("Now using Dyson Cube '" + sphereId + "'."));
                    syncPlayer(player, data);
                } else if (sphere != null && data.requestJoin(player.getUUID(), sphereId)) {
                    player.sendSystemMessage(Component.literal("Join request sent to " + sphere.ownerName() + "."));
                    notifyOwnerOfRequest(player, sphereId, sphere);
                } else if (sphere != null && sphere.hasRequested(player.getUUID())) {
                    player.sendSystemMessage(Component.literal("Your join request is already pending."));
                } else {
                    player.sendSystemMessage(Component.literal("This Dyson Cube is private."));
                }
            }
            // Each of the three access actions goes through setAccess, which does the owner check
            // and the messaging.
            case SET_PRIVATE -> setAccess(player, data, sphereId, SphereAccess.PRIVATE);
            case SET_SEMI_PUBLIC -> setAccess(player, data, sphereId, SphereAccess.SEMI_PUBLIC);
            case SET_PUBLIC -> setAccess(player, data, sphereId, SphereAccess.PUBLIC);
        }
        // Every action, including failed ones, ends with a fresh browser list, so the screen shows
        // the new state.
        sendBrowserState(player, data);
    }

    private static void setAccess(ServerPlayer player, DysonSphereSavedData data, String sphereId, SphereAccess access) {
        // A false return from the saved data means the change was refused, and the player gets the
        // owner-only message. On success every online player is re-synced, not just the caller.
        if (data.setAccess(player.getUUID(), sphereId, access)) {
            player.sendSystemMessage(Component.literal("Cube access changed to " + access.serializedName() + "."));
            player.level().getServer().getPlayerList().getPlayers().forEach(other -> syncPlayer(other, data));
        } else {
            player.sendSystemMessage(Component.literal("Only the Cube owner can change its access."));
        }
    }

    private static void handleInvite(ServerPlayer owner, InvitePayload payload) {
        var data = DysonSphereSavedData.get(owner.level());
        if (data == null) return;
        // The name is trimmed before both the online lookup and the profile resolver lookup.
        var name = payload.playerName().trim();
        var server = owner.level().getServer();
        var online = server.getPlayerList().getPlayerByName(name);
        // An online player is used directly. Otherwise the name is resolved through the server's
        // profile resolver off the main thread, since it may ask a remote service. The rest of the
        // invite runs back on the main thread, and an empty result ends it.
        var lookup = online == null
                ? CompletableFuture.supplyAsync(() -> server.services().profileResolver().fetchByName(name), Util.nonCriticalIoPool())
                : CompletableFuture.completedFuture(Optional.of(online.getGameProfile()));
        // The continuation runs with the server as its executor, so the invite, the messages and
        // the browser refresh happen on the main thread whichever lookup path was taken.
        lookup.thenAcceptAsync(profile -> {
            if (profile.isEmpty()) {
                owner.sendSystemMessage(Component.literal("Could not find player '" + name + "'."));
                return;
            }
            // A false return from invite stops the flow after telling the owner that invites work
            // only for their Semi-Public Cube.
            if (!data.invite(owner.getUUID(), payload.sphereId(), profile.get().id())) {
                owner.sendSystemMessage(Component.literal("Invitations are available only for your Semi-Public Cube."));
                return;
            }
            owner.sendSystemMessage(Component.literal("Invited " + profile.get().name() + " to the Cube."));
            // Only an invited player who is online gets the clickable accept message. The sphere
            // id is quoted so spaces or quote marks survive command parsing.
            var invitedPlayer = owner.level().getServer().getPlayerList().getPlayer(profile.get().id());
            if (invitedPlayer != null) {
                var command = "/dysoncubeproject sphere accept-invite " + quote(payload.sphereId());
                invitedPlayer.sendSystemMessage(Component.literal(owner.getName().getString() + " invited you to Dyson Cube '"
                        + payload.sphereId() + "'. ").append(clickable("[Accept]", command)));
            }
            // The owner's browser is refreshed only after a successful invite. The early returns
            // above send no list.
            sendBrowserState(owner, data);
        }, server);
    }

    private static void notifyOwnerOfRequest(ServerPlayer requester, String sphereId, DysonSphere sphere) {
        // Nothing is sent when the sphere has no owner or the owner is offline. The requester has
        // already been told their request was sent.
        if (sphere.owner() == null) return;
        var owner = requester.level().getServer().getPlayerList().getPlayer(sphere.owner());
        if (owner == null) return;
        // The command carries the quoted sphere id and the requester's UUID, so accepting does not
        // depend on the requester's name.
        var command = "/dysoncubeproject sphere accept-request " + quote(sphereId) + " " + requester.getUUID();
        owner.sendSystemMessage(Component.literal(requester.getName().getString() + " requested access to Dyson Cube '"
                + sphereId + "'. ").append(clickable("[Accept]", command)));
    }

    /**
     * Produces cyan, underlined text that runs the given command when the chat line is clicked.
     */
    private static Component clickable(String text, String command) {
        return Component.literal(text).withStyle(style -> style.withColor(0x65D9E6).withUnderlined(true)
                .withClickEvent(new ClickEvent.RunCommand(command)));
    }

    public static String quote(String value) {
        // Backslashes are escaped before quotes. For a"b\ this gives "a\"b\\". Escaping quotes
        // first would double the backslashes just added and give a\\"b\\.
        return "\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    /**
     * Carries the usable sphere's id, beam and panel counts, the configured panel target, and
     * stored and last consumed power. The id is limited to 64 characters on the wire.
     */
    public record SphereSyncPayload(String sphereId, int beams, int solarPanels, int targetSolarPanels,
                                    long storedPower, long lastConsumedPower) implements CustomPacketPayload {
        public static final Type<SphereSyncPayload> TYPE = new Type<>(Identifier.fromNamespaceAndPath("dysoncubeproject", "sphere_sync"));
        public static final StreamCodec<RegistryFriendlyByteBuf, SphereSyncPayload> STREAM_CODEC =
                StreamCodec.of(SphereSyncPayload::encode, SphereSyncPayload::decode);

        private static void encode(RegistryFriendlyByteBuf buffer, SphereSyncPayload payload) {
            buffer.writeUtf(payload.sphereId, 64);
            buffer.writeVarInt(payload.beams);
            buffer.writeVarInt(payload.solarPanels);
            buffer.writeVarInt(payload.targetSolarPanels);
            buffer.writeVarLong(payload.storedPower);
            buffer.writeVarLong(payload.lastConsumedPower);
        }

        private static SphereSyncPayload decode(RegistryFriendlyByteBuf buffer) {
            // Java evaluates constructor arguments left to right, so these reads consume fields in
            // the same order encode wrote them.
            return new SphereSyncPayload(buffer.readUtf(64), buffer.readVarInt(), buffer.readVarInt(),
                    buffer.readVarInt(), buffer.readVarLong(), buffer.readVarLong());
        }

        @Override
        public Type<SphereSyncPayload> type() {
            return TYPE;
        }
    }

    /**
     * Sent with writeEnum, which uses the constant's ordinal, so reordering or inserting constants
     * changes what existing values mean on the wire.
     */
    public enum BrowserAction {
        PERSONAL, JOIN_OR_REQUEST, SET_PRIVATE, SET_SEMI_PUBLIC, SET_PUBLIC
    }

    /**
     * One browser row. sails carries the sphere's solar panel count and generatedPower its
     * per-tick generation. The five trailing booleans are computed for the receiving player.
     */
    public record BrowserSummary(String sphereId, UUID ownerId, String ownerName, SphereAccess access, int beams,
                                 int sails, long storedPower, long generatedPower, int memberCount, boolean owner,
                                 boolean member, boolean invited, boolean requested, boolean subscribed) {
        private static void encode(RegistryFriendlyByteBuf buffer, BrowserSummary summary) {
            buffer.writeUtf(summary.sphereId, 64);
            // A presence flag precedes the owner UUID, so an ownerless sphere costs one byte and
            // decode knows whether a UUID follows.
            buffer.writeBoolean(summary.ownerId != null);
            if (summary.ownerId != null) buffer.writeUUID(summary.ownerId);
            // The owner name sent is never blank, because sendBrowserState substitutes
            // "Unclaimed". It is limited to 64 characters like the id.
            buffer.writeUtf(summary.ownerName, 64);
            buffer.writeEnum(summary.access);
            buffer.writeVarInt(summary.beams);
            buffer.writeVarInt(summary.sails);
            buffer.writeVarLong(summary.storedPower);
            buffer.writeVarLong(summary.generatedPower);
            buffer.writeVarInt(summary.memberCount);
            buffer.writeBoolean(summary.owner);
            buffer.writeBoolean(summary.member);
            buffer.writeBoolean(summary.invited);
            buffer.writeBoolean(summary.requested);
            buffer.writeBoolean(summary.subscribed);
        }

        private static BrowserSummary decode(RegistryFriendlyByteBuf buffer) {
            var sphereId = buffer.readUtf(64);
            // The id and the optional owner are read into locals first, because the UUID read
            // depends on the flag read just before it.
            var ownerId = buffer.readBoolean() ? buffer.readUUID() : null;
            return new BrowserSummary(sphereId, ownerId, buffer.readUtf(64), buffer.readEnum(SphereAccess.class),
                    buffer.readVarInt(), buffer.readVarInt(), buffer.readVarLong(), buffer.readVarLong(),
                    buffer.readVarInt(), buffer.readBoolean(), buffer.readBoolean(), buffer.readBoolean(),
                    buffer.readBoolean(), buffer.readBoolean());
        }
    }

    public record BrowserSyncPayload(List<BrowserSummary> spheres) implements CustomPacketPayload {
        public static final Type<BrowserSyncPayload> TYPE = new Type<>(Identifier.fromNamespaceAndPath("dysoncubeproject", "sphere_browser_sync"));
        public static final StreamCodec<RegistryFriendlyByteBuf, BrowserSyncPayload> STREAM_CODEC =
                StreamCodec.of(BrowserSyncPayload::encode, BrowserSyncPayload::decode);

        private static void encode(RegistryFriendlyByteBuf buffer, BrowserSyncPayload payload) {
            // Writes the count first, then each summary in list order, which is the layout decode
            // expects.
            buffer.writeVarInt(payload.spheres.size());
            payload.spheres.forEach(sphere -> BrowserSummary.encode(buffer, sphere));
        }

        private static BrowserSyncPayload decode(RegistryFriendlyByteBuf buffer) {
            // The received count is clamped to 0..2048 before sizing the list. For example, -3
            // becomes 0 and 5000 becomes 2048. The result is wrapped with List.copyOf, so it
            // cannot be modified.
            var size = Math.min(2048, Math.max(0, buffer.readVarInt()));
            List<BrowserSummary> spheres = new ArrayList<>(size);
            for (var i = 0; i < size; i++) spheres.add(BrowserSummary.decode(buffer));
            return new BrowserSyncPayload(List.copyOf(spheres));
        }

        @Override
        public Type<BrowserSyncPayload> type() {
            return TYPE;
        }
    }

    /**
     * Has no fields and writes no bytes. Its arrival alone makes the server send the browser list.
     */
    public record BrowserRequestPayload() implements CustomPacketPayload {
        public static final Type<BrowserRequestPayload> TYPE = new Type<>(Identifier.fromNamespaceAndPath("dysoncubeproject", "sphere_browser_request"));
        public static final StreamCodec<RegistryFriendlyByteBuf, BrowserRequestPayload> STREAM_CODEC =
                StreamCodec.of((buffer, payload) -> {
                }, buffer -> new BrowserRequestPayload());

        @Override
        public Type<BrowserRequestPayload> type() {
            return TYPE;
        }
    }

    /**
     * Names the chosen action and the target sphere id. The id is limited to 64 characters and is
     * normalized again on the server.
     */
    public record BrowserActionPayload(BrowserAction action, String sphereId) implements CustomPacketPayload {
        public static final Type<BrowserActionPayload> TYPE = new Type<>(Identifier.fromNamespaceAndPath("dysoncubeproject", "sphere_browser_action"));
        public static final StreamCodec<RegistryFriendlyByteBuf, BrowserActionPayload> STREAM_CODEC =
                StreamCodec.of(BrowserActionPayload::encode, BrowserActionPayload::decode);

        private static void encode(RegistryFriendlyByteBuf buffer, BrowserActionPayload payload) {
            buffer.writeEnum(payload.action);
            buffer.writeUtf(payload.sphereId, 64);
        }

        private static BrowserActionPayload decode(RegistryFriendlyByteBuf buffer) {
            return new BrowserActionPayload(buffer.readEnum(BrowserAction.class), buffer.readUtf(64));
        }

        @Override
        public Type<BrowserActionPayload> type() {
            return TYPE;
        }
    }

    /**
     * menuId must match the server-side container id of the open LogisticsMenu, or the bind is
     * ignored. The network and cube ids are each limited to 64 characters.
     */
    public record ControllerCubePayload(int menuId, String networkId, String cubeId) implements CustomPacketPayload {
        public static final Type<ControllerCubePayload> TYPE = new Type<>(Identifier.fromNamespaceAndPath("dysoncubeproject", "controller_cube"));
        public static final StreamCodec<RegistryFriendlyByteBuf, ControllerCubePayload> STREAM_CODEC =
                StreamCodec.of((buffer, payload) -> {
                    buffer.writeVarInt(payload.menuId());
                    buffer.writeUtf(payload.networkId(), 64);
                    buffer.writeUtf(payload.cubeId(), 64);
                }, buffer -> new ControllerCubePayload(buffer.readVarInt(), buffer.readUtf(64), buffer.readUtf(64)));

        @Override
        public Type<ControllerCubePayload> type() {
            return TYPE;
        }
    }

    /**
     * The player name is limited to 16 characters on the wire and the sphere id to 64. The name is
     * trimmed and resolved to a profile on the server.
     */
    public record InvitePayload(String sphereId, String playerName) implements CustomPacketPayload {
        public static final Type<InvitePayload> TYPE = new Type<>(Identifier.fromNamespaceAndPath("dysoncubeproject", "sphere_invite"));
        public static final StreamCodec<RegistryFriendlyByteBuf, InvitePayload> STREAM_CODEC =
                StreamCodec.of(InvitePayload::encode, InvitePayload::decode);

        private static void encode(RegistryFriendlyByteBuf buffer, InvitePayload payload) {
            buffer.writeUtf(payload.sphereId, 64);
            buffer.writeUtf(payload.playerName, 16);
        }

        private static InvitePayload decode(RegistryFriendlyByteBuf buffer) {
            return new InvitePayload(buffer.readUtf(64), buffer.readUtf(16));
        }

        @Override
        public Type<InvitePayload> type() {
            return TYPE;
        }
    }
}
