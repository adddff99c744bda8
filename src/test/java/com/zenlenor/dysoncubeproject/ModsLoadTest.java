package com.zenlenor.dysoncubeproject;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.zenlenix.kakunecore.config.KakuneCoreConfig;
import dev.zenlenix.kakunecore.playeranchor.PlayerAnchorRegistry;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.gametest.framework.GameTestRunner;
import net.minecraft.resources.Identifier;
import net.minecraft.server.Launcher;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.RangedAttribute;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModLoader;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * D1 and K1: both mods load through the loader on the dedicated dist and every registration lands.
 */
class ModsLoadTest {
    @TempDir
    Path world;

    @Test
    void bothModsLoadAndRegisterTheirEntries() {
        MinecraftServer server = Launcher.start(world, Dist.DEDICATED_SERVER);
        try {
            assertEquals(List.of("dysoncubeproject", "kakunecore"), ModLoader.getMods().stream().map(ModContainer::getModId).toList());
            assertEquals(id("dysoncubeproject", "controller"), BuiltInRegistries.BLOCK.getKey(DysonRegistry.CONTROLLER.get()));
            assertEquals(id("dysoncubeproject", "em_railejector_controller"), BuiltInRegistries.ITEM.getKey(DysonRegistry.EM_RAIL_EJECTOR_ITEM.get()));
            assertEquals(id("dysoncubeproject", "ray_receiver_controller"), BuiltInRegistries.BLOCK_ENTITY_TYPE.getKey(DysonRegistry.RAY_RECEIVER_ENTITY.get()));
            assertEquals(id("dysoncubeproject", "logistics"), BuiltInRegistries.MENU.getKey(DysonRegistry.LOGISTICS_MENU.get()));
            assertEquals(id("dysoncubeproject", "railgun"), BuiltInRegistries.SOUND_EVENT.getKey(DysonRegistry.RAILGUN.get()));
            assertEquals(id("dysoncubeproject", "sphere_component_solar_sail"), BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(DysonComponents.SOLAR_SAIL.get()));
            assertEquals(id("kakunecore", "player_anchor"), BuiltInRegistries.BLOCK_ENTITY_TYPE.getKey(PlayerAnchorRegistry.PLAYER_ANCHOR_BLOCK_ENTITY.get()));

            // The main tab lists its eight items in order; the anchor goes to the functional blocks tab.
            assertEquals(List.of(DysonRegistry.EM_RAIL_EJECTOR_ITEM.get(), DysonRegistry.RAY_RECEIVER_ITEM.get(), DysonRegistry.SOLAR_SAIL.get(),
                            DysonRegistry.SOLAR_SAIL_PACKAGE.get(), DysonRegistry.BEAM.get(), DysonRegistry.BEAM_PACKAGE.get(),
                            DysonRegistry.CONTROLLER_ITEM.get(), DysonRegistry.REMOTE.get()),
                    DysonRegistry.MAIN_TAB.get().getDisplayItems().stream().map(ItemStack::getItem).toList());
            assertEquals("Dyson Cube", DysonRegistry.MAIN_TAB.get().getDisplayName().getString());
            assertTrue(DysonRegistry.MAIN_TAB.get().getIconItem().is(DysonRegistry.EM_RAIL_EJECTOR_ITEM.get()));
            assertTrue(BuiltInRegistries.CREATIVE_MODE_TAB.getValue(CreativeModeTabs.FUNCTIONAL_BLOCKS.identifier()).getDisplayItems().stream()
                    .anyMatch(stack -> stack.is(PlayerAnchorRegistry.PLAYER_ANCHOR_ITEM.get())));

            // Both server configs were loaded from their defaults and written to the world.
            assertEquals(1000, DysonConfig.POWER_PER_SAIL.get());
            assertTrue(Files.isRegularFile(world.resolve("serverconfig/dysoncubeproject-server.toml")));
            assertEquals(KakuneCoreConfig.DEFAULT_MAX_HEALTH_CAP, ((RangedAttribute) Attributes.MAX_HEALTH.value()).getMaxValue());

            assertNotNull(server.getCommands().getDispatcher().getRoot().getChild("dysoncubeproject"));
            // The stress variable swaps the anchor's local-presence game test for its stress test.
            String anchorTest = Boolean.parseBoolean(System.getenv("KAKUNECORE_RUN_PLAYER_ANCHOR_STRESS")) ? "stress" : "local_presence";
            for (String test : List.of("dysoncubeproject:sphere_state", "dysoncubeproject:logistics", "kakunecore:player_anchor_" + anchorTest,
                    "kakunecore:max_health_cap", "kakunecore:cosmetic_inventory")) {
                assertTrue(GameTestRunner.TESTS.containsKey(Identifier.parse(test)), test);
            }
        } finally {
            server.stop();
        }
    }

    private static Identifier id(String namespace, String path) {
        return Identifier.fromNamespaceAndPath(namespace, path);
    }
}
