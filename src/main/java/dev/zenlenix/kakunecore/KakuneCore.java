/*
 * Mod entry point that wires every feature to its event bus during construction. It registers the
 * server config spec, then hands the mod bus to the registries that hold anchor content and
 * game-test functions. It then adds mod-bus listeners for the creative tab, chunk loading,
 * networking, config loading and game-test setup. Two fake-player cleanup handlers go on the game
 * bus instead. When this mod's config finishes loading, the configured max-health cap is pushed
 * into the vanilla attribute.
 */
package dev.zenlenix.kakunecore;

import com.mojang.logging.LogUtils;

import dev.zenlenix.kakunecore.attributes.VanillaAttributeLimits;
import dev.zenlenix.kakunecore.attributes.VanillaAttributeLimitsGameTests;
import dev.zenlenix.kakunecore.config.KakuneCoreConfig;
import dev.zenlenix.kakunecore.playeranchor.PlayerAnchorChunkLoader;
import dev.zenlenix.kakunecore.playeranchor.PlayerAnchorFakePlayerManager;
import dev.zenlenix.kakunecore.playeranchor.PlayerAnchorGameTests;
import dev.zenlenix.kakunecore.playeranchor.PlayerAnchorNetwork;
import dev.zenlenix.kakunecore.playeranchor.PlayerAnchorRegistry;

import lain.mods.cos.impl.CosmeticArmorGameTests;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.neoforge.common.NeoForge;

import org.slf4j.Logger;

@Mod(KakuneCore.MOD_ID)
public final class KakuneCore {

    public static final String MOD_ID = "kakunecore";

    public static final Logger LOGGER = LogUtils.getLogger();


    public KakuneCore(final IEventBus modEventBus, final ModContainer container) {
        container.registerConfig(ModConfig.Type.SERVER, KakuneCoreConfig.SPEC);

        PlayerAnchorRegistry.register(modEventBus);
        PlayerAnchorGameTests.registerFunctions(modEventBus);
        VanillaAttributeLimitsGameTests.registerFunctions(modEventBus);
        CosmeticArmorGameTests.registerFunctions(modEventBus);

        modEventBus.addListener(PlayerAnchorRegistry::addCreativeTabContents);
        modEventBus.addListener(PlayerAnchorChunkLoader::register);
        modEventBus.addListener(PlayerAnchorNetwork::register);
        modEventBus.addListener(KakuneCore::onConfigLoading);
        modEventBus.addListener(PlayerAnchorGameTests::register);
        modEventBus.addListener(VanillaAttributeLimitsGameTests::register);
        modEventBus.addListener(CosmeticArmorGameTests::register);

        // Level unload and server stopping are game events, so these listeners use the NeoForge
        // bus rather than the mod bus.
        NeoForge.EVENT_BUS.addListener(PlayerAnchorFakePlayerManager::onLevelUnload);
        NeoForge.EVENT_BUS.addListener(PlayerAnchorFakePlayerManager::onServerStopping);

        LOGGER.info("Kakune Core loaded");
    }

    private static void onConfigLoading(final ModConfigEvent.Loading event) {
        // Loading fires once for each registered config, so the spec identity check limits this to
        // this mod's spec. Reloads are a separate event type and do not re-apply the cap.
        if (event.getConfig().getSpec() == KakuneCoreConfig.SPEC) {
            VanillaAttributeLimits.applyMaxHealthLimit(KakuneCoreConfig.MAX_HEALTH_CAP.getAsDouble());
        }
    }
}
