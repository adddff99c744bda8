/*
 * Runs a client-mode TestHost to check the client side of the mod: the sphere snapshot the client
 * keeps, and what the renderers, the sky and the registration events produce. Each test builds a
 * host on a fresh world, changes server state through host calls, and advances ticks so that
 * syncing and machines run. It then reads the client state or one extracted frame. The static
 * helpers read that frame: models names the block-model parts drawn, geometry picks a submission
 * by render type, and localTop measures height in a submission's own space.
 */
package com.zenlenor.dysoncubeproject.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.zenlenor.dysoncubeproject.DysonRegistry;
import com.zenlenor.dysoncubeproject.TestHost;
import com.zenlenor.dysoncubeproject.world.DysonSphereSavedData;

import dev.zenlenix.kakunecore.playeranchor.PlayerAnchorRegistry;

import java.nio.file.Path;
import java.util.List;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.block.dispatch.BlockStateModelPart;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.attribute.EnvironmentAttributes;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.ModelEvent;
import net.neoforged.neoforge.client.event.RegisterRenderPipelinesEvent;

import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DysonClientTest {
    @TempDir
    Path world;

    /** D4: the client keeps the SphereSyncPayload of its own player from login and each sync, and logging out resets it. */
    @Test
    void clientKeepsItsPlayersSphereUntilLogout() {
        try (TestHost host = new TestHost(world, Dist.CLIENT)) {
            ServerPlayer dev = host.player;
            String cube = dev.getUUID().toString();
            // Before any login the client already holds a snapshot for the host player's own cube,
            // with zero beams and sails against the 100_000 figure.
            assertEquals(new ClientDysonState.Snapshot(cube, 0, 0, 100_000, 0, 0), ClientDysonState.current());
            host.login("Alex");
            host.setSphere(cube, 12500, 25000);
            // Setting the sphere changes the server only; the client copy stays at zero until a
            // sync arrives during the ticks that follow.
            assertEquals(0, ClientDysonState.current().beams());
            host.tick(20);
            // After 20 ticks the sync has landed; 25_000_000 is 1000 times the 25000 sails, and
            // progress is 25000 / 100000 = 0.25.
            assertEquals(new ClientDysonState.Snapshot(cube, 12500, 25000, 100_000, 25_000_000L, 0), ClientDysonState.current());
            assertEquals(0.25F, ClientDysonState.current().progress());
            Minecraft.getInstance().disconnect();
            // Disconnecting puts the shared EMPTY instance itself back, so assertSame checks
            // identity rather than equal fields.
            assertSame(ClientDysonState.EMPTY, ClientDysonState.current());
        }
    }

    /** D14 (and D1's client registrations): the ejector and receiver renderers, the Cube in the sky, the five pipelines and seven models. */
    @Test
    void renderersAndSkyDrawFromTheServersState() {
        try (TestHost host = new TestHost(world, Dist.CLIENT)) {
            ServerPlayer dev = host.player;
            String cube = dev.getUUID().toString();
            // Exactly three block entity renderers: the mod's ejector and receiver, plus the
            // player anchor from the kakunecore library.
            assertEquals(Set.of(DysonRegistry.EM_RAIL_EJECTOR_ENTITY.get(), DysonRegistry.RAY_RECEIVER_ENTITY.get(), PlayerAnchorRegistry.PLAYER_ANCHOR_BLOCK_ENTITY.get()),
                    EntityRenderersEvent.RegisterRenderers.BLOCK_ENTITY_RENDERERS.keySet());
            assertEquals(7, ModelEvent.RegisterStandalone.MODELS.size());
            // Each standalone model is baked, and the model id it names must exist as a .json
            // under assets/<namespace>/models.
            for (var model : ModelEvent.RegisterStandalone.MODELS.values()) assertResource("models", ((BlockStateModelPart) model.bake()).model(), ".json");
            List<RenderPipeline> pipelines = RegisterRenderPipelinesEvent.PIPELINES.values().stream().filter(p -> p.location().getNamespace().equals("dysoncubeproject")).toList();
            assertEquals(5, pipelines.size());
            // The additive pipeline keeps the game's debug shaders; the other four bring their own.
            for (RenderPipeline pipeline : pipelines) if (pipeline.vertexShader().getNamespace().equals("dysoncubeproject")) {
                assertResource("shaders", pipeline.vertexShader(), ".vsh");
                assertResource("shaders", pipeline.fragmentShader(), ".fsh");
            }

            BlockPos ejector = new BlockPos(3, 0, 0), receiver = new BlockPos(-3, 0, 0);
            host.place(dev, DysonRegistry.EM_RAIL_EJECTOR_ITEM.get(), ejector);
            host.place(dev, DysonRegistry.RAY_RECEIVER_ITEM.get(), receiver);
            host.setSphere(cube, 12500, 50000);
            // One beam item goes in from below; launching it later takes the sphere from 12500 to
            // 12501 beams.
            host.insertItems(ejector, Direction.DOWN, new ItemStack(DysonRegistry.BEAM.get()));
            host.tick(40);
            SubmitNodeCollector frame = Minecraft.getInstance().extractAndSubmitLevel(0);
            // List equality also checks order, so the ejector's two parts must come before the
            // receiver's four.
            assertEquals(List.of("em_railejector_base", "em_railejector_gun", "ray_receiver_base", "ray_receiver_plate", "ray_receiver_lens_stands", "ray_receiver_lens"), models(frame));
            // The base stands where the block is, seen from the player's eyes.
            assertEquals(new Vector3f(3, -1.62F, 0), frame.submissions.getFirst().pose().getTranslation(new Vector3f()));
            assertEquals(20, geometry(frame, DysonRenderTypes.HOLO_HEX).vertices().size());
            assertTrue(geometry(frame, DysonRenderTypes.RAIL_ELECTRIC).vertices().size() > 0);

            // The Cube hangs 100 blocks away on the sun's path; the additive fill rises to half its height (50000 of 100000 sails).
            var shell = geometry(frame, DysonRenderTypes.HOLOGRAM);
            // The sun angle is converted from degrees to radians; at angle 0 the expected centre
            // would be (0, 100), straight overhead.
            float sun = (float) Math.toRadians(dev.level().environmentAttributes().getValue(EnvironmentAttributes.SUN_ANGLE, BlockPos.ZERO));
            Vector3f centre = shell.pose().getTranslation(new Vector3f());
            assertEquals(-100 * Math.sin(sun), centre.x, 1e-3);
            assertEquals(100 * Math.cos(sun), centre.y, 1e-3);
            // In the shell's own space its top sits at 12, while the half-filled additive part
            // ends at 0.
            assertEquals(12F, localTop(shell), 1e-3);
            assertEquals(0F, localTop(geometry(frame, DysonRenderTypes.ADDITIVE)), 1e-3);

            // At 120 ticks the beam is launched: beam, shockwave and projectile follow it for 27 ticks.
            host.tick(81);
            frame = Minecraft.getInstance().extractAndSubmitLevel(0);
            assertEquals(12501, DysonSphereSavedData.get(dev.level()).spheres().get(cube).beams());
            assertTrue(models(frame).contains("em_railejector_projectile"));
            assertEquals(List.of(8, 8), frame.submissions.stream().filter(s -> s.renderType() == DysonRenderTypes.RAIL_BEAM).map(s -> s.vertices().size()).toList());
            // While the launch runs, the electric effect carries 7 × 32 × 2 = 448 vertices.
            assertEquals(7 * 32 * 2, geometry(frame, DysonRenderTypes.RAIL_ELECTRIC).vertices().size());
            host.tick(27);
            assertTrue(Minecraft.getInstance().extractAndSubmitLevel(0).submissions.stream().noneMatch(s -> s.renderType() == DysonRenderTypes.RAIL_BEAM));
        }
    }

    /**
     * Builds /assets/<namespace>/<folder>/<path><extension> on the classpath, e.g.
     * dysoncubeproject:foo in shaders with .vsh gives /assets/dysoncubeproject/shaders/foo.vsh;
     * the id is the failure message.
     */
    private static void assertResource(String folder, Identifier id, String extension) {
        assertNotNull(DysonClientTest.class.getResource("/assets/" + id.getNamespace() + "/" + folder + "/" + id.getPath() + extension), id.toString());
    }

    /**
     * Only submissions whose subject is a list count as block models; the first part's model path
     * loses its first six characters, so block/ray_receiver_lens reads ray_receiver_lens.
     */
    private static List<String> models(SubmitNodeCollector frame) {
        return frame.submissions.stream().filter(s -> s.subject() instanceof List<?>)
                .map(s -> ((BlockStateModelPart) ((List<?>) s.subject()).getFirst()).model().getPath().substring("block/".length())).toList();
    }

    /**
     * Render types are compared by reference and the first match wins; if none matches, the
     * AssertionError names the type.
     */
    private static SubmitNodeCollector.Submission geometry(SubmitNodeCollector frame, RenderType type) {
        return frame.submissions.stream().filter(s -> s.renderType() == type).findFirst().orElseThrow(() -> new AssertionError("No " + type));
    }

    /** The highest point of a submission in its own (untransformed) space. */
    private static float localTop(SubmitNodeCollector.Submission submission) {
        // JOML's invert changes the matrix it is called on, so the pose is copied first and the
        // submission's own matrix stays as it was.
        Matrix4f back = new Matrix4f(submission.pose()).invert();
        // Each vertex is mapped back through the inverse and the largest y is kept; a submission
        // with no vertices fails in orElseThrow.
        return (float) submission.vertices().stream().mapToDouble(v -> back.transformPosition(v.position(), new Vector3f()).y).max().orElseThrow();
    }
}
