/*
 * Mod entry point whose constructor wires everything up once at load. It registers the server
 * config, the data components and the registry content, then adds listeners to two buses.
 * Registration and setup listeners go on the mod event bus, while tick, login and command handlers
 * go on the global NeoForge bus. Screen, renderer, model, pipeline and client-state listeners are
 * added only when running on the client distribution.
 */
package com.zenlenor.dysoncubeproject;

import com.zenlenor.dysoncubeproject.client.ClientDysonState;
import com.zenlenor.dysoncubeproject.client.DysonClient;
import com.zenlenor.dysoncubeproject.client.DysonRenderTypes;
import com.zenlenor.dysoncubeproject.client.DysonWorldEffects;
import com.mojang.logging.LogUtils;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.common.NeoForge;

import org.slf4j.Logger;

@Mod(DysonCubeProject.MOD_ID)
public final class DysonCubeProject {
    public static final String MOD_ID = "dysoncubeproject";
    public static final Logger LOGGER = LogUtils.getLogger();

    public DysonCubeProject(IEventBus modEventBus, ModContainer container) {
        // Server-side config, stored in the file dysoncubeproject-server.toml.
        container.registerConfig(ModConfig.Type.SERVER, DysonConfig.SPEC, "dysoncubeproject-server.toml");
        DysonComponents.register(modEventBus);
        DysonRegistry.register(modEventBus);
        DysonGameTests.registerFunctions(modEventBus);
        modEventBus.addListener(DysonRegistry::registerCapabilities);
        modEventBus.addListener(DysonNetwork::register);
        modEventBus.addListener(DysonGameTests::register);
        // Skipped on a dedicated server, so client-only classes are never hooked up there.
        if (FMLEnvironment.getDist().isClient()) {
            modEventBus.addListener(DysonClient::registerScreens);
            modEventBus.addListener(DysonClient::registerRenderers);
            modEventBus.addListener(DysonClient::registerModels);
            modEventBus.addListener(DysonRenderTypes::registerPipelines);
            NeoForge.EVENT_BUS.addListener(ClientDysonState::onLogout);
            NeoForge.EVENT_BUS.addListener(DysonWorldEffects::extract);
            NeoForge.EVENT_BUS.addListener(DysonWorldEffects::submit);
        }
        NeoForge.EVENT_BUS.addListener(DysonEvents::onLevelTick);
        NeoForge.EVENT_BUS.addListener(DysonEvents::onPlayerLogin);
        NeoForge.EVENT_BUS.addListener(DysonCommands::register);
        LOGGER.info("Dyson Cube Project loaded");
    }
}
