/*
 * Connects the mod's client side to NeoForge setup events. It binds the two menu types to their
 * screen constructors and the rail ejector and ray receiver block entities to their renderers. It
 * also registers seven standalone block models. Each model key is made from a name under the
 * dysoncubeproject block folder, and registerModel loads a model at the same path for it. The key
 * constants and the registration calls must therefore use matching names for the renderers to find
 * their parts through these keys.
 */
package com.zenlenor.dysoncubeproject.client;

import com.zenlenor.dysoncubeproject.DysonRegistry;
import com.zenlenor.dysoncubeproject.menu.DysonMachineMenu;
import com.zenlenor.dysoncubeproject.menu.LogisticsMenu;

import net.minecraft.client.renderer.block.dispatch.BlockStateModelPart;
import net.minecraft.resources.Identifier;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.ModelEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.client.model.standalone.SimpleUnbakedStandaloneModel;
import net.neoforged.neoforge.client.model.standalone.StandaloneModelKey;

public final class DysonClient {
    /**
     * Keys for the model parts the block entity renderers draw separately; each name here must
     * equal the name passed for the same key in registerModels.
     */
    public static final StandaloneModelKey<BlockStateModelPart> EM_RAIL_BASE =
        modelKey("em_railejector_base");
    public static final StandaloneModelKey<BlockStateModelPart> EM_RAIL_GUN =
        modelKey("em_railejector_gun");
    public static final StandaloneModelKey<BlockStateModelPart> EM_RAIL_PROJECTILE =
        modelKey("em_railejector_projectile");
    public static final StandaloneModelKey<BlockStateModelPart> RECEIVER_BASE =
        modelKey("ray_receiver_base");
    public static final StandaloneModelKey<BlockStateModelPart> RECEIVER_PLATE =
        modelKey("ray_receiver_plate");
    public static final StandaloneModelKey<BlockStateModelPart> RECEIVER_STANDS =
        modelKey("ray_receiver_lens_stands");
    public static final StandaloneModelKey<BlockStateModelPart> RECEIVER_LENS =
        modelKey("ray_receiver_lens");

    private DysonClient() {
    }

    /**
     * Reads the menu types through get() on registry holders, so those menus must already be
     * registered when this event fires; each factory only forwards menu, player inventory and
     * title to the screen constructor.
     */
    public static void registerScreens(RegisterMenuScreensEvent event) {
        event.<DysonMachineMenu, DysonMachineScreen>register(
            DysonRegistry.MACHINE_MENU.get(),
            (menu, inventory, title) ->
                new DysonMachineScreen(menu, inventory, title)
        );
        event.<LogisticsMenu, LogisticsScreen>register(
            DysonRegistry.LOGISTICS_MENU.get(),
            (menu, inventory, title) ->
                new LogisticsScreen(menu, inventory, title)
        );
    }

    /**
     * Renderer constructors are passed by method reference, so each renderer class needs a
     * constructor matching the provider shape this event expects.
     */
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerBlockEntityRenderer(
            DysonRegistry.EM_RAIL_EJECTOR_ENTITY.get(),
            EMRailEjectorRenderer::new
        );
        event.registerBlockEntityRenderer(
            DysonRegistry.RAY_RECEIVER_ENTITY.get(),
            RayReceiverRenderer::new
        );
    }

    // === Standalone block models ===================

    public static void registerModels(ModelEvent.RegisterStandalone event) {
        registerModel(event, EM_RAIL_BASE, "em_railejector_base");
        registerModel(event, EM_RAIL_GUN, "em_railejector_gun");
        registerModel(event, EM_RAIL_PROJECTILE, "em_railejector_projectile");
        registerModel(event, RECEIVER_BASE, "ray_receiver_base");
        registerModel(event, RECEIVER_PLATE, "ray_receiver_plate");
        registerModel(event, RECEIVER_STANDS, "ray_receiver_lens_stands");
        registerModel(event, RECEIVER_LENS, "ray_receiver_lens");
    }

    /**
     * The key's name comes from a supplier, so it is built on demand; ray_receiver_lens becomes
     * dysoncubeproject:block/ray_receiver_lens.
     */
    private static StandaloneModelKey<BlockStateModelPart> modelKey(String name) {
        return new StandaloneModelKey<>(() -> "dysoncubeproject:block/" + name);
    }

    /**
     * Binds a key to a simple wrapped model loaded from the dysoncubeproject namespace at block/
     * plus the name, the same path modelKey builds, so renaming a model means changing both the
     * key constant and its call here.
     */
    private static void registerModel(ModelEvent.RegisterStandalone event,
                                      StandaloneModelKey<BlockStateModelPart> key, String name) {
        event.register(
            key,
            SimpleUnbakedStandaloneModel.simpleModelWrapper(
                Identifier.fromNamespaceAndPath(
                    "dysoncubeproject",
                    "block/" + name
                )
            )
        );
    }
}
