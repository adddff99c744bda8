/*
 * Boots both mods through the loader in a TestHost on the dedicated dist and checks three things.
 * Each kind of registry entry must resolve to its expected identifier. The creative tabs must hold
 * their items. Each mod must have written its server config into the temporary world. The
 * registries are read only through the holders' get(), so the test also shows those holders are
 * bound once loading ends.
 */
package com.zenlenor.dysoncubeproject;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.zenlenix.kakunecore.playeranchor.PlayerAnchorRegistry;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModLoader;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** D1 and K1: both mods load through the loader on the dedicated dist and every registration lands (commands, game tests and the client's in their jobs' tests). */
class ModsLoadTest {
    @TempDir
    Path world;

    /** D1 and K1: the registries hold each kind of entry, the main tab its eight items, and both server configs are written. */
    @Test
    void bothModsLoadAndRegisterTheirEntries() {
        try (TestHost host = new TestHost(world, Dist.DEDICATED_SERVER)) {
            // The mod list is compared as an ordered list, so dysoncubeproject must come before
            // kakunecore.
            assertEquals(List.of("dysoncubeproject", "kakunecore"), ModLoader.getMods().stream().map(ModContainer::getModId).toList());
            // Each line covers one registry kind: block, item, block entity type, menu, sound
            // event, data component type and the anchor's block entity type. The asserted path,
            // not the field name, is what the key must match.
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
            // The tab icon is the ejector item, which is also the first entry in the list above.
            assertTrue(DysonRegistry.MAIN_TAB.get().getIconItem().is(DysonRegistry.EM_RAIL_EJECTOR_ITEM.get()));
            // The anchor item is looked for in the vanilla functional blocks tab, fetched by its
            // identifier, not in the mod's own tab.
            assertTrue(BuiltInRegistries.CREATIVE_MODE_TAB.getValue(CreativeModeTabs.FUNCTIONAL_BLOCKS.identifier()).getDisplayItems().stream()
                    .anyMatch(stack -> stack.is(PlayerAnchorRegistry.PLAYER_ANCHOR_ITEM.get())));
            // Each config must exist as a regular file under serverconfig in the world directory,
            // named after the mod id plus -server.toml.
            for (String mod : List.of("dysoncubeproject", "kakunecore")) assertTrue(Files.isRegularFile(world.resolve("serverconfig/" + mod + "-server.toml")), mod);
        }
    }

    /**
     * Shorthand for building the expected Identifier from a namespace and a path.
     */
    private static Identifier id(String namespace, String path) {
        return Identifier.fromNamespaceAndPath(namespace, path);
    }
}
