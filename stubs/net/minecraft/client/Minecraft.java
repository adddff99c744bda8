// Stand-in for Minecraft's Minecraft: only what this project calls.
package net.minecraft.client;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.PlayerSkinRenderCache;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.ExtractLevelRenderStateEvent;
import net.neoforged.neoforge.client.event.SubmitCustomGeometryEvent;
import net.neoforged.neoforge.common.NeoForge;

import org.jspecify.annotations.Nullable;

public class Minecraft {
    public static final int GUI_WIDTH = 640, GUI_HEIGHT = 360;
    private static final Minecraft INSTANCE = new Minecraft();
    public final Font font = new Font();
    public @Nullable LocalPlayer player;
    public @Nullable ClientLevel level;
    public @Nullable Screen screen;
    public @Nullable MultiPlayerGameMode gameMode;
    private @Nullable MinecraftServer server;
    private ModelManager modelManager = new ModelManager();
    private final Map<BlockEntityType<?>, BlockEntityRenderer<?, ?>> blockEntityRenderers = new HashMap<>();

    public static Minecraft getInstance() { return INSTANCE; }

    /**
     * Exists only here: it wires the client to an integrated server and builds its level and
     * player straight from the server player, with no connection or login.
     */
    public static Minecraft startIntegrated(MinecraftServer server, ServerPlayer serverPlayer) {
        Minecraft minecraft = INSTANCE;
        minecraft.server = server;
        minecraft.modelManager = new ModelManager();
        BlockEntityRendererProvider.Context context = new BlockEntityRendererProvider.Context(new EntityModelSet(), new PlayerSkinRenderCache());
        minecraft.blockEntityRenderers.clear();
        EntityRenderersEvent.RegisterRenderers.BLOCK_ENTITY_RENDERERS.forEach((type, provider) -> minecraft.blockEntityRenderers.put(type, provider.create(context)));
        minecraft.level = new ClientLevel((ServerLevel) serverPlayer.level());
        minecraft.player = new LocalPlayer(minecraft.level, serverPlayer.getGameProfile());
        minecraft.player.setPos(serverPlayer.getX(), serverPlayer.getY(), serverPlayer.getZ());
        minecraft.gameMode = new MultiPlayerGameMode();
        return minecraft;
    }

    public @Nullable MinecraftServer getSingleplayerServer() { return server; }
    public ModelManager getModelManager() { return modelManager; }

    /**
     * Always opens the given screen at a fixed 640 by 360; Minecraft sizes screens from the scaled
     * window and can swap null for a title or death screen.
     */
    public void setScreen(@Nullable Screen next) {
        if (screen != null) screen.removed();
        screen = next;
        if (next != null) next.init(this, GUI_WIDTH, GUI_HEIGHT);
    }

    /**
     * Only ticks the screen; Minecraft's tick also advances the level, the player and input.
     */
    public void tick() {
        if (screen != null) screen.tick();
    }

    public GuiGraphicsExtractor extractScreen(int mouseX, int mouseY) {
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor(GUI_WIDTH, GUI_HEIGHT);
        graphics.fill(0, 0, GUI_WIDTH, GUI_HEIGHT, 0xFF000000);
        if (screen != null) {
            screen.extractBackground(graphics, mouseX, mouseY, 0);
            screen.extractRenderState(graphics, mouseX, mouseY, 0);
        }
        graphics.extractDeferredElements();
        return graphics;
    }

    public SubmitNodeCollector extractAndSubmitLevel(float partialTick) {
        SubmitNodeCollector collector = new SubmitNodeCollector();
        if (level == null || player == null) return collector;
        CameraRenderState camera = new CameraRenderState();
        camera.pos = new Vec3(player.getX(), player.getY() + 1.62, player.getZ());
        NeoForge.EVENT_BUS.post(new ExtractLevelRenderStateEvent(level));
        PoseStack pose = new PoseStack();
        for (BlockEntity blockEntity : level.blockEntities()) submit(blockEntity, partialTick, camera, pose, collector);
        NeoForge.EVENT_BUS.post(new SubmitCustomGeometryEvent(collector, pose));
        return collector;
    }

    @SuppressWarnings("unchecked")
    private <T extends BlockEntity, S extends BlockEntityRenderState> void submit(T blockEntity, float partialTick, CameraRenderState camera, PoseStack pose, SubmitNodeCollector collector) {
        BlockEntityRenderer<T, S> renderer = (BlockEntityRenderer<T, S>) blockEntityRenderers.get(blockEntity.getType());
        if (renderer == null) return;
        S state = renderer.createRenderState();
        renderer.extractRenderState(blockEntity, state, partialTick, camera.pos, null);
        pose.pushPose();
        pose.translate(state.blockPos.getX() - camera.pos.x, state.blockPos.getY() - camera.pos.y, state.blockPos.getZ() - camera.pos.z);
        renderer.submit(state, pose, collector, camera);
        pose.popPose();
    }

    /**
     * Keeps the server reference and never stops the integrated server, unlike Minecraft's
     * disconnect.
     */
    public void disconnect() {
        NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
        setScreen(null);
        player = null;
        level = null;
        gameMode = null;
    }
}
