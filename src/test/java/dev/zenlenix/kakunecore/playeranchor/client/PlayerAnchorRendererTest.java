/*
 * Checks, under a client-side test host, that player anchors and their item render with an owner's
 * skin. Two players each place an anchor, the level is extracted once, and the submissions without
 * a render type are taken as the figures. Their textures must match each owner's default skin, and
 * their poses must put the feet on the pedestal. The special item renderer registered for the
 * anchor is then baked and given a stack with a profile and one without. Its extents must stay
 * inside one block and bottom out at the pedestal.
 */
package dev.zenlenix.kakunecore.playeranchor.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.vertex.PoseStack;
import com.zenlenor.dysoncubeproject.TestHost;

import dev.zenlenix.kakunecore.playeranchor.PlayerAnchorRegistry;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.renderer.PlayerSkinRenderCache;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.special.SpecialModelRenderer;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ResolvableProfile;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.neoforge.client.event.RegisterSpecialModelRendererEvent;

import org.joml.Vector3f;
import org.joml.Vector3fc;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PlayerAnchorRendererTest {
    /**
     * JUnit injects a fresh directory before the test, which the host uses as its world folder.
     */
    @TempDir
    Path world;

    /** K5: each placed anchor draws a figure in its owner's skin standing on the pedestal; the item's special renderer draws the stack's profile. */
    @Test
    void anchorsAndTheirItemWearTheOwnersSkin() {
        // Try-with-resources closes the host even when an assertion inside fails.
        try (TestHost host = new TestHost(world, Dist.CLIENT)) {
            // host.player is the default player and Alex is a second login, so the two anchors get
            // different owners and different UUID-based skins.
            ServerPlayer dev = host.player, alex = host.login("Alex");
            BlockPos mine = new BlockPos(2, 0, 2), theirs = new BlockPos(-3, 5, 2);
            host.place(dev, PlayerAnchorRegistry.PLAYER_ANCHOR_ITEM.get(), mine);
            host.place(alex, PlayerAnchorRegistry.PLAYER_ANCHOR_ITEM.get(), theirs);
            // Only submissions with a null render type are kept; the test treats these as the two
            // figures and expects dev's first, then Alex's.
            List<SubmitNodeCollector.Submission> figures = Minecraft.getInstance().extractAndSubmitLevel(0).submissions.stream().filter(s -> s.renderType() == null).toList();
            assertEquals(List.of(skin(dev), skin(alex)), figures.stream().map(SubmitNodeCollector.Submission::subject).toList());
            // The feet (1.5 below the model's origin) stand on the 3-pixel pedestal in the middle of the block, seen from the eyes.
            assertEquals(0, new Vector3f(2.5F, 0.1875F - 1.62F, 2.5F).distance(figures.get(0).pose().transformPosition(0, 1.5F, 0, new Vector3f())), 1e-2);
            // Alex's anchor at -3, 5, 2 puts its centre at x -3 + 0.5 = -2.5 and z 2.5, and its
            // feet at 5 + 0.1875 = 5.1875; 1.62 is subtracted because the pose is relative to the
            // eyes.
            assertEquals(0, new Vector3f(-2.5F, 5.1875F - 1.62F, 2.5F).distance(figures.get(1).pose().transformPosition(0, 1.5F, 0, new Vector3f())), 1e-2);

            // Reading from an empty map means the unbaked renderer needs no fields to build.
            var unbaked = RegisterSpecialModelRendererEvent.RENDERERS.get(Identifier.fromNamespaceAndPath("kakunecore", "player_anchor")).read(Map.of());
            // The cast fails the test with a ClassCastException if the registered renderer is of
            // another type.
            var renderer = (PlayerAnchorItemSpecialRenderer) unbaked.bake(new SpecialModelRenderer.BakingContext(new EntityModelSet(), new PlayerSkinRenderCache()));
            ItemStack withProfile = new ItemStack(PlayerAnchorRegistry.PLAYER_ANCHOR_ITEM.get());
            // The profile carries only Alex's UUID, which is enough for the renderer to choose
            // Alex's skin.
            withProfile.set(DataComponents.PROFILE, ResolvableProfile.createUnresolved(alex.getUUID()));
            SubmitNodeCollector collector = new SubmitNodeCollector();
            // Both calls submit into one collector, so its submissions appear in call order;
            // extractArgument reads from the stack whatever submit needs.
            renderer.submit(renderer.extractArgument(withProfile), new PoseStack(), collector, 15728880, 0, false, 0);
            // A plain stack has no PROFILE component, and the next assertion expects it to fall
            // back to the default skin.
            renderer.submit(renderer.extractArgument(new ItemStack(PlayerAnchorRegistry.PLAYER_ANCHOR_ITEM.get())), new PoseStack(), collector, 15728880, 0, false, 0);
            assertEquals(List.of(skin(alex), DefaultPlayerSkin.getDefaultSkin().body().texturePath()), collector.submissions.stream().map(SubmitNodeCollector.Submission::subject).toList());
            // The small figure fits inside its block, feet on the pedestal.
            List<Vector3fc> extents = new ArrayList<>();
            // getExtents reports each corner point through the consumer, and the list collects
            // them for the checks below.
            renderer.getExtents(extents::add);
            // 0.1875 is 3/16 of a block, the pedestal height, so the lowest point of the figure is
            // its feet on the pedestal.
            assertEquals(0.1875F, (float) extents.stream().mapToDouble(Vector3fc::y).min().orElseThrow(), 1e-2);
            // The y value is only bounded above, because the minimum was already pinned to the
            // pedestal height.
            assertTrue(extents.stream().allMatch(p -> p.x() >= 0 && p.x() <= 1 && p.y() <= 1 && p.z() >= 0 && p.z() <= 1));
        }
    }

    /**
     * Gives the expected texture, the default skin chosen from the player's UUID.
     */
    private static Identifier skin(ServerPlayer player) {
        return DefaultPlayerSkin.get(player.getUUID()).body().texturePath();
    }
}
