/*
 * Client-side hooks for the Player Anchor. They register the block entity renderer and the item's
 * special model renderer type, and they apply sync payloads from the server to the anchor screen.
 */
package dev.zenlenix.kakunecore.playeranchor.client;

import dev.zenlenix.kakunecore.playeranchor.PlayerAnchorNetwork;
import dev.zenlenix.kakunecore.playeranchor.PlayerAnchorRegistry;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.Identifier;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterSpecialModelRendererEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Subscribed only on the client dist, so these handlers are never registered on a dedicated
 * server.
 */
@EventBusSubscriber(modid = "kakunecore", value = Dist.CLIENT)
public final class PlayerAnchorClient {
	private PlayerAnchorClient() {
	}

	@SubscribeEvent
	public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
		event.registerBlockEntityRenderer(PlayerAnchorRegistry.PLAYER_ANCHOR_BLOCK_ENTITY.get(), PlayerAnchorRenderer::new);
	}

	@SubscribeEvent
	public static void registerSpecialModelRenderers(RegisterSpecialModelRendererEvent event) {
		// Binds the item renderer's codec to the id kakunecore:player_anchor, the type name an
		// item model uses to select it.
		event.register(Identifier.fromNamespaceAndPath("kakunecore", "player_anchor"), PlayerAnchorItemSpecialRenderer.Unbaked.MAP_CODEC);
	}

	/**
	 * An open sync always replaces the current screen. Any other sync updates only an anchor
	 * screen already showing the same position, so updates for another anchor or for a closed
	 * screen are dropped.
	 */
	public static void handleSync(PlayerAnchorNetwork.SyncPayload payload, IPayloadContext context) {
		// Queued onto the client main thread because it reads and sets the current screen.
		context.enqueueWork(() -> {
			Minecraft minecraft = Minecraft.getInstance();
			if (payload.open()) {
				minecraft.setScreen(new PlayerAnchorScreen(payload.anchorPos(), payload.modes()));
			} else if (minecraft.screen instanceof PlayerAnchorScreen screen && screen.isFor(payload.anchorPos())) {
				screen.updateModes(payload.modes());
			}
		});
	}
}
