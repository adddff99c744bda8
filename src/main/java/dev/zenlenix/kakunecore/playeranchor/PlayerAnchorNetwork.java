/*
 * Carries Player Anchor configuration between server and client as three custom payloads. The
 * server pushes a sync payload holding the anchor position and its grid mode bytes, with an open
 * flag that tells the client to open the screen rather than refresh it. The client sends toggle
 * and request payloads keyed by anchor position. Each incoming payload is queued onto the main
 * thread and checked again through accessibleAnchor before anything changes. Every accepted toggle
 * or request is answered with a fresh sync, so the client's grid follows the server's.
 */
package dev.zenlenix.kakunecore.playeranchor;

import dev.zenlenix.kakunecore.playeranchor.client.PlayerAnchorClient;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class PlayerAnchorNetwork {
	/**
	 * Compared against a squared block distance, so the reach is 8 blocks: a player offset (8,0,0)
	 * gives 64 and passes, while (9,0,0) gives 81 and is rejected.
	 */
	private static final int MAX_INTERACTION_DISTANCE_SQUARED = 64;

	private PlayerAnchorNetwork() {
	}

	public static void register(RegisterPayloadHandlersEvent event) {
		// All three payloads are registered under network version "1".
		PayloadRegistrar registrar = event.registrar("1");
		// The handler that refers to the client class is attached only on the client dist; a
		// dedicated server registers the type and codec without a handler, so it can still send
		// syncs.
		if (FMLEnvironment.getDist().isClient()) {
			registrar.playToClient(SyncPayload.TYPE, SyncPayload.STREAM_CODEC, PlayerAnchorClient::handleSync);
		} else {
			registrar.playToClient(SyncPayload.TYPE, SyncPayload.STREAM_CODEC);
		}

		// context.player() is cast to ServerPlayer because these payloads only travel to the
		// server, and enqueueWork moves the handling onto the main server thread before any block
		// entity is touched.
		registrar.playToServer(TogglePayload.TYPE, TogglePayload.STREAM_CODEC, (payload, context) -> context.enqueueWork(() -> handleToggle((ServerPlayer) context.player(), payload)));
		registrar.playToServer(RequestPayload.TYPE, RequestPayload.STREAM_CODEC, (payload, context) -> context.enqueueWork(() -> handleRequest((ServerPlayer) context.player(), payload)));
	}

	/**
	 * Entry point for opening the screen: players who do not own the anchor get an overlay
	 * message, and the owner gets a sync with open set to true.
	 */
	public static void open(ServerPlayer player, PlayerAnchorBlockEntity anchor) {
		if (!anchor.canEdit(player.getUUID())) {
			player.sendOverlayMessage(Component.literal("Only the owner can configure this Player Anchor."));
			return;
		}
		sendState(player, anchor, true);
	}

	private static void handleToggle(ServerPlayer player, TogglePayload payload) {
		PlayerAnchorBlockEntity anchor = accessibleAnchor(player, payload.anchorPos());
		if (anchor == null) {
			return;
		}
		// toggleMode returning false is reported as the managed chunk limit being reached; the
		// sync below still goes out so the client's grid matches the refused state.
		if (!anchor.toggleMode(payload.chunkX(), payload.chunkZ(), payload.shifted())) {
			player.sendOverlayMessage(Component.literal("This Player Anchor has reached its managed chunk limit."));
		}
		sendState(player, anchor, false);
	}

	/**
	 * Resends the current grid to a player who passes the same checks as a toggle; it changes
	 * nothing.
	 */
	private static void handleRequest(ServerPlayer player, RequestPayload payload) {
		PlayerAnchorBlockEntity anchor = accessibleAnchor(player, payload.anchorPos());
		if (anchor != null) {
			sendState(player, anchor, false);
		}
	}

	/**
	 * Returns null if any check fails: server level, not a spectator, within reach, a Player
	 * Anchor block entity at pos, and editable by this player. Short-circuiting means the block
	 * entity is looked up only after the distance check passes.
	 */
	private static PlayerAnchorBlockEntity accessibleAnchor(ServerPlayer player, BlockPos pos) {
		if (!(player.level() instanceof ServerLevel level) || player.isSpectator() || player.blockPosition().distSqr(pos) > MAX_INTERACTION_DISTANCE_SQUARED
				|| !(level.getBlockEntity(pos) instanceof PlayerAnchorBlockEntity anchor) || !anchor.canEdit(player.getUUID())) {
			return null;
		}
		return anchor;
	}

	private static void sendState(ServerPlayer player, PlayerAnchorBlockEntity anchor, boolean open) {
		// The anchor position travels with the modes so the client can match the update to the
		// screen it belongs to.
		PacketDistributor.sendToPlayer(player, new SyncPayload(open, anchor.getBlockPos(), anchor.gridModes()));
	}

	/**
	 * Wire order is boolean, block position, then a length-prefixed byte array; encode and decode
	 * must keep the same order.
	 */
	public record SyncPayload(boolean open, BlockPos anchorPos, byte[] modes) implements CustomPacketPayload {
		public static final Type<SyncPayload> TYPE = new Type<>(Identifier.fromNamespaceAndPath("kakunecore", "player_anchor_sync"));
		public static final StreamCodec<RegistryFriendlyByteBuf, SyncPayload> STREAM_CODEC = StreamCodec.of(SyncPayload::encode, SyncPayload::decode);

		private static void encode(RegistryFriendlyByteBuf buffer, SyncPayload payload) {
			buffer.writeBoolean(payload.open);
			buffer.writeBlockPos(payload.anchorPos);
			buffer.writeByteArray(payload.modes);
		}

		private static SyncPayload decode(RegistryFriendlyByteBuf buffer) {
			// readByteArray(81) rejects any array longer than 81 bytes while decoding, so
			// gridModes must never produce more.
			return new SyncPayload(buffer.readBoolean(), buffer.readBlockPos(), buffer.readByteArray(81));
		}

		@Override
		public Type<SyncPayload> type() {
			return TYPE;
		}
	}

	/**
	 * Chunk coordinates travel as full ints, and shifted is passed straight to toggleMode; the
	 * field order in encode and decode must match.
	 */
	public record TogglePayload(BlockPos anchorPos, int chunkX, int chunkZ, boolean shifted) implements CustomPacketPayload {
		public static final Type<TogglePayload> TYPE = new Type<>(Identifier.fromNamespaceAndPath("kakunecore", "player_anchor_toggle"));
		public static final StreamCodec<RegistryFriendlyByteBuf, TogglePayload> STREAM_CODEC = StreamCodec.of(TogglePayload::encode, TogglePayload::decode);

		private static void encode(RegistryFriendlyByteBuf buffer, TogglePayload payload) {
			buffer.writeBlockPos(payload.anchorPos);
			buffer.writeInt(payload.chunkX);
			buffer.writeInt(payload.chunkZ);
			buffer.writeBoolean(payload.shifted);
		}

		private static TogglePayload decode(RegistryFriendlyByteBuf buffer) {
			return new TogglePayload(buffer.readBlockPos(), buffer.readInt(), buffer.readInt(), buffer.readBoolean());
		}

		@Override
		public Type<TogglePayload> type() {
			return TYPE;
		}
	}

	/**
	 * Carries only the anchor position, which is all the server needs to resend state.
	 */
	public record RequestPayload(BlockPos anchorPos) implements CustomPacketPayload {
		public static final Type<RequestPayload> TYPE = new Type<>(Identifier.fromNamespaceAndPath("kakunecore", "player_anchor_request"));
		public static final StreamCodec<RegistryFriendlyByteBuf, RequestPayload> STREAM_CODEC = StreamCodec.of(RequestPayload::encode, RequestPayload::decode);

		private static void encode(RegistryFriendlyByteBuf buffer, RequestPayload payload) {
			buffer.writeBlockPos(payload.anchorPos);
		}

		private static RequestPayload decode(RegistryFriendlyByteBuf buffer) {
			return new RequestPayload(buffer.readBlockPos());
		}

		@Override
		public Type<RequestPayload> type() {
			return TYPE;
		}
	}
}
