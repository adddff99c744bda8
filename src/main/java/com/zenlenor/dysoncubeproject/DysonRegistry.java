/*
 * Declares and registers, through NeoForge deferred registers under the "dysoncubeproject"
 * namespace, the mod's blocks, items, block entity types, sounds, creative tab and menus, and then
 * attaches item and energy capabilities to its block entities. The static fields only create
 * holders when the class loads; the real objects are built later by the registry events once
 * register(bus) has attached the six registers to the mod event bus. Suppliers that call get() on
 * other holders rely on that ordering: blocks exist before the items and block entity types that
 * refer to them. registerCapabilities reads the block entity type holders, so it must run after
 * registration has completed.
 */
package com.zenlenor.dysoncubeproject;

import com.zenlenor.dysoncubeproject.block.EMRailEjectorControllerBlock;
import com.zenlenor.dysoncubeproject.block.LogisticsControllerBlock;
import com.zenlenor.dysoncubeproject.block.MultiblockStructureBlock;
import com.zenlenor.dysoncubeproject.block.RayReceiverControllerBlock;
import com.zenlenor.dysoncubeproject.block.entity.EMRailEjectorBlockEntity;
import com.zenlenor.dysoncubeproject.block.entity.LogisticsControllerBlockEntity;
import com.zenlenor.dysoncubeproject.block.entity.MultiblockStructureBlockEntity;
import com.zenlenor.dysoncubeproject.block.entity.RayReceiverBlockEntity;
import com.zenlenor.dysoncubeproject.item.DysonComponentItem;
import com.zenlenor.dysoncubeproject.item.DysonRemoteItem;
import com.zenlenor.dysoncubeproject.item.EMRailEjectorItem;
import com.zenlenor.dysoncubeproject.menu.DysonMachineMenu;
import com.zenlenor.dysoncubeproject.menu.LogisticsMenu;

import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.common.extensions.IMenuTypeExtension;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class DysonRegistry {
    /**
     * Each register collects entries by name and builds nothing until register(bus) hooks it into
     * the matching registry event.
     */
    private static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks("dysoncubeproject");
    private static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("dysoncubeproject");
    private static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES = DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, "dysoncubeproject");
    private static final DeferredRegister<SoundEvent> SOUNDS = DeferredRegister.create(Registries.SOUND_EVENT, "dysoncubeproject");
    private static final DeferredRegister<CreativeModeTab> CREATIVE_TABS = DeferredRegister.create(Registries.CREATIVE_MODE_TAB, "dysoncubeproject");
    private static final DeferredRegister<MenuType<?>> MENUS = DeferredRegister.create(Registries.MENU, "dysoncubeproject");

    /**
     * The controller copies all of the iron block's properties, so it shares that block's
     * hardness, sound and tool requirements.
     */
    public static final DeferredBlock<LogisticsControllerBlock> CONTROLLER = BLOCKS.registerBlock("controller", LogisticsControllerBlock::new, () -> BlockBehaviour.Properties.ofFullCopy(Blocks.IRON_BLOCK));
    /**
     * CONTROLLER.get() sits inside the factory lambda, so it resolves only during item
     * registration, after the block exists; calling it while the field initialises would fail.
     */
    public static final DeferredItem<BlockItem> CONTROLLER_ITEM = ITEMS.registerItem("controller", properties -> new BlockItem(CONTROLLER.get(), properties));
    public static final DeferredItem<DysonRemoteItem> REMOTE = ITEMS.registerItem("remote", DysonRemoteItem::new);
    /**
     * This type is bound only to the CONTROLLER block, and registerCapabilities keys the
     * controller's item and energy providers on it.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<LogisticsControllerBlockEntity>> CONTROLLER_ENTITY = BLOCK_ENTITIES.register("controller", () -> new BlockEntityType<>(LogisticsControllerBlockEntity::new, CONTROLLER.get()));
    /**
     * IMenuTypeExtension.create produces a menu type whose client-side factory also receives the
     * extra buffer data the server sends when the menu opens.
     */
    public static final DeferredHolder<MenuType<?>, MenuType<LogisticsMenu>> LOGISTICS_MENU = MENUS.register("logistics", () -> IMenuTypeExtension.create(LogisticsMenu::new));

    /**
     * The structure block is not occluding, so the faces around it still render, and it has no
     * loot table, so breaking it drops nothing. No item is registered for it and it does not
     * appear in the creative tab.
     */
    public static final DeferredBlock<MultiblockStructureBlock> MULTIBLOCK_STRUCTURE = BLOCKS.registerBlock("multiblock_structure", MultiblockStructureBlock::new, () -> BlockBehaviour.Properties.ofFullCopy(Blocks.IRON_BLOCK).noOcclusion().noLootTable());
    public static final DeferredBlock<EMRailEjectorControllerBlock> EM_RAIL_EJECTOR = BLOCKS.registerBlock("em_railejector_controller", EMRailEjectorControllerBlock::new, () -> BlockBehaviour.Properties.ofFullCopy(Blocks.IRON_BLOCK).noOcclusion());
    public static final DeferredBlock<RayReceiverControllerBlock> RAY_RECEIVER = BLOCKS.registerBlock("ray_receiver_controller", RayReceiverControllerBlock::new, () -> BlockBehaviour.Properties.ofFullCopy(Blocks.IRON_BLOCK).noOcclusion());
    /**
     * Each controller item uses the same id as its block, so block and item share one name.
     */
    public static final DeferredItem<EMRailEjectorItem> EM_RAIL_EJECTOR_ITEM = ITEMS.registerItem("em_railejector_controller", properties -> new EMRailEjectorItem(EM_RAIL_EJECTOR.get(), properties));
    public static final DeferredItem<BlockItem> RAY_RECEIVER_ITEM = ITEMS.registerItem("ray_receiver_controller", properties -> new BlockItem(RAY_RECEIVER.get(), properties));
    /**
     * Each component item carries its amount as a default data component on its type. A sail holds
     * 1 under SOLAR_SAIL and a sail package holds 8. A beam holds 1 under BEAM and a beam package
     * holds 4.
     */
    public static final DeferredItem<DysonComponentItem> SOLAR_SAIL = ITEMS.registerItem("solar_sail", properties -> componentItem(properties, DysonComponents.SOLAR_SAIL.get(), 1));
    public static final DeferredItem<DysonComponentItem> SOLAR_SAIL_PACKAGE = ITEMS.registerItem("solar_sail_package", properties -> componentItem(properties, DysonComponents.SOLAR_SAIL.get(), 8));
    public static final DeferredItem<DysonComponentItem> BEAM = ITEMS.registerItem("beam", properties -> componentItem(properties, DysonComponents.BEAM.get(), 1));
    public static final DeferredItem<DysonComponentItem> BEAM_PACKAGE = ITEMS.registerItem("beam_package", properties -> componentItem(properties, DysonComponents.BEAM.get(), 4));
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<MultiblockStructureBlockEntity>> MULTIBLOCK_STRUCTURE_ENTITY = BLOCK_ENTITIES.register("multiblock_structure", () -> new BlockEntityType<>(MultiblockStructureBlockEntity::new, MULTIBLOCK_STRUCTURE.get()));
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<EMRailEjectorBlockEntity>> EM_RAIL_EJECTOR_ENTITY = BLOCK_ENTITIES.register("em_railejector_controller", () -> new BlockEntityType<>(EMRailEjectorBlockEntity::new, EM_RAIL_EJECTOR.get()));
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<RayReceiverBlockEntity>> RAY_RECEIVER_ENTITY = BLOCK_ENTITIES.register("ray_receiver_controller", () -> new BlockEntityType<>(RayReceiverBlockEntity::new, RAY_RECEIVER.get()));
    /**
     * Both sounds come from the sound helper below, so their ids are "dysoncubeproject:railgun"
     * and "dysoncubeproject:ray".
     */
    public static final DeferredHolder<SoundEvent, SoundEvent> RAILGUN = sound("railgun");
    public static final DeferredHolder<SoundEvent, SoundEvent> RAY = sound("ray");
    /**
     * The tab uses the ejector item as its icon and lists the eight items in the order they are
     * accepted below.
     */
    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> MAIN_TAB = CREATIVE_TABS.register("main", () -> CreativeModeTab.builder()
            .title(Component.translatable("itemGroup.dysoncubeproject.main"))
            .icon(() -> new ItemStack(EM_RAIL_EJECTOR_ITEM.get()))
            .displayItems((parameters, output) -> {
                output.accept(EM_RAIL_EJECTOR_ITEM.get());
                output.accept(RAY_RECEIVER_ITEM.get());
                output.accept(SOLAR_SAIL.get());
                output.accept(SOLAR_SAIL_PACKAGE.get());
                output.accept(BEAM.get());
                output.accept(BEAM_PACKAGE.get());
                output.accept(CONTROLLER_ITEM.get());
                output.accept(REMOTE.get());
            })
            .build());
    public static final DeferredHolder<MenuType<?>, MenuType<DysonMachineMenu>> MACHINE_MENU = MENUS.register("machine", () -> IMenuTypeExtension.create(DysonMachineMenu::new));
    /**
     * The class only holds static registrations and is never instantiated.
     */
    private DysonRegistry() {}

    /**
     * The amount is set on the properties before the item is constructed, so every new stack of
     * the item starts out with that component value.
     */
    private static DysonComponentItem componentItem(Item.Properties properties, DataComponentType<Integer> component, int amount) {
        return new DysonComponentItem(properties.component(component, amount));
    }

    /**
     * The sound's id matches its registry name under the mod namespace. A variable-range event
     * takes its hearing distance from the volume it is played at.
     */
    private static DeferredHolder<SoundEvent, SoundEvent> sound(String name) {
        return SOUNDS.register(name, () -> SoundEvent.createVariableRangeEvent(Identifier.fromNamespaceAndPath("dysoncubeproject", name)));
    }

    /**
     * Call this once with the mod event bus while the mod is being constructed; entries added to a
     * register after that point are never registered.
     */
    public static void register(IEventBus bus) {
        BLOCKS.register(bus);
        ITEMS.register(bus);
        BLOCK_ENTITIES.register(bus);
        SOUNDS.register(bus);
        CREATIVE_TABS.register(bus);
        MENUS.register(bus);
    }

    /**
     * Runs during RegisterCapabilitiesEvent. The controller exposes its input handler on every
     * side and picks its energy port per side. The ejector offers items and energy, and the ray
     * receiver offers energy, only through the DOWN face. Every other face returns null, which
     * means no capability.
     */
    public static void registerCapabilities(RegisterCapabilitiesEvent event) {
        event.registerBlockEntity(Capabilities.Item.BLOCK, CONTROLLER_ENTITY.get(), (entity, side) -> entity.input);
        event.registerBlockEntity(Capabilities.Energy.BLOCK, CONTROLLER_ENTITY.get(), (entity, side) -> entity.energyPort(side));
        event.registerBlockEntity(Capabilities.Item.BLOCK, EM_RAIL_EJECTOR_ENTITY.get(), (blockEntity, side) -> side == Direction.DOWN ? blockEntity.input() : null);
        event.registerBlockEntity(Capabilities.Energy.BLOCK, EM_RAIL_EJECTOR_ENTITY.get(), (blockEntity, side) -> side == Direction.DOWN ? blockEntity.energy() : null);
        event.registerBlockEntity(Capabilities.Energy.BLOCK, RAY_RECEIVER_ENTITY.get(), (blockEntity, side) -> side == Direction.DOWN ? blockEntity.energy() : null);
        // The structure block directly above an ejector controller exposes the ejector's energy
        event.registerBlock(
                Capabilities.Energy.BLOCK,
                (level, pos, state, blockEntity, side) -> {
                    // The block entity is looked up by position, and the lambda returns the
                    // ejector's energy for any requested face.
                    BlockEntity found = level.getBlockEntity(pos);
                    // A structure that is not linked has a null controllerPos, and it exposes
                    // nothing.
                    if (found instanceof MultiblockStructureBlockEntity structure && structure.controllerPos() != null) {
                        BlockEntity controller = level.getBlockEntity(structure.controllerPos());
                        // The instanceof check rejects controllers that are missing or are not
                        // ejectors, such as a ray receiver. With an ejector at y 64, only the
                        // structure block at y 64+1 = 65 in the same column qualifies; a structure
                        // at y 66 returns null.
                        if (controller instanceof EMRailEjectorBlockEntity ejector && pos.equals(structure.controllerPos().above())) {
                            return ejector.energy();
                        }
                    }
                    // Returning null tells the capability lookup that this block offers no energy
                    // at this position.
                    return null;
                },
                MULTIBLOCK_STRUCTURE.get()
        );
    }
}
