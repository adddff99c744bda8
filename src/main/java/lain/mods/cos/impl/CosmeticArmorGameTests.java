/*
 * Registers one game test function in a deferred test-function registry and, through register,
 * pairs it with an environment and test data to form a game test; registerFunctions attaches the
 * deferred register to the mod event bus. The test round-trips an InventoryCosArmor through NBT,
 * then builds a ContainerCosArmor for a mock player and checks the slot layout, placement rules,
 * shift-click transfer and the ModPayloads visibility gate. A failed check throws and fails the
 * test; reaching the end calls succeed.
 */
package lain.mods.cos.impl;

import java.util.function.Consumer;

import lain.mods.cos.impl.inventory.ContainerCosArmor;
import lain.mods.cos.impl.inventory.InventoryCosArmor;
import lain.mods.cos.impl.network.ModPayloads;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.gametest.framework.FunctionGameTestInstance;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.gametest.framework.TestData;
import net.minecraft.gametest.framework.TestEnvironmentDefinition;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Rotation;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.event.RegisterGameTestsEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class CosmeticArmorGameTests {
    private static final DeferredRegister<Consumer<GameTestHelper>> TEST_FUNCTIONS =
            DeferredRegister.create(BuiltInRegistries.TEST_FUNCTION, "cosmeticarmorreworked");
    /**
     * The function id comes from the deferred register's namespace, while register below names the
     * test and environment under kakunecore.
     */
    private static final DeferredHolder<Consumer<GameTestHelper>, Consumer<GameTestHelper>> COSMETIC_INVENTORY =
            TEST_FUNCTIONS.register("cosmetic_inventory", () -> CosmeticArmorGameTests::test);

    public static void registerFunctions(IEventBus modEventBus) {
        TEST_FUNCTIONS.register(modEventBus);
    }

    public static void register(RegisterGameTestsEvent event) {
        // AllOf is built with no child definitions, so the environment adds no setup of its own.
        Holder<TestEnvironmentDefinition<?>> environment = event.registerEnvironment(
                Identifier.fromNamespaceAndPath("kakunecore", "cosarmor"),
                new TestEnvironmentDefinition.AllOf());
        // The test runs in the empty structure, unrotated, with 40 ticks allowed, no setup ticks,
        // and is marked required.
        var data = new TestData<>(
                environment,
                Identifier.withDefaultNamespace("empty"),
                40,
                0,
                true,
                Rotation.NONE);
        event.registerTest(
                Identifier.fromNamespaceAndPath("kakunecore", "cosmetic_inventory"),
                new FunctionGameTestInstance(COSMETIC_INVENTORY.getKey(), data));
    }

    /**
     * Throwing inside the test function is what makes the game test framework report a failure.
     */
    private static void require(boolean value, String message) {
        if (!value) {
            throw new IllegalStateException(message);
        }
    }

    private static void test(GameTestHelper helper) {
        var inventory = new InventoryCosArmor();
        var helmet = new ItemStack(Items.DIAMOND_HELMET);
        // A custom name and damage give the stack non-default components, so ItemStack.matches
        // below checks that components survive, not just the item type.
        helmet.set(DataComponents.CUSTOM_NAME, Component.literal("Cosmetic test"));
        helmet.setDamageValue(7);
        inventory.setStackInSlot(3, helmet);
        inventory.setSkinArmor(2, true);
        inventory.setHidden("test", "ring#0", true);

        var restored = new InventoryCosArmor();
        // Both directions use the level's registry access, which item stack encoding needs.
        restored.deserializeNBT(helper.getLevel().registryAccess(), inventory.serializeNBT(helper.getLevel().registryAccess()));
        require(ItemStack.matches(helmet, restored.getStackInSlot(3)), "NBT must retain cosmetic item components");
        require(restored.isSkinArmor(2) && !restored.isSkinArmor(3), "NBT must retain visibility flags");
        require(restored.isHidden("test", "ring#0"), "NBT must retain API hidden flags");
        // The test expects false when clearing a flag that was never set.
        require(!restored.setHidden("missing", "none", false), "Clearing an absent flag must be safe");

        Player player = helper.makeMockPlayer(GameType.SURVIVAL);
        // 1 is the container id for this menu.
        var menu = new ContainerCosArmor(player.getInventory(), restored, player, 1);
        // The mock player never opens this menu itself, so it is assigned here; the ModPayloads
        // checks below depend on it.
        player.containerMenu = menu;
        // 50 is 5 crafting (result plus 2x2) + 4 armor + 36 inventory + 1 offhand + 4 cosmetic, so
        // the cosmetic slots are indices 46 to 49.
        require(menu.slots.size() == 50, "Menu must retain crafting, real armor, inventory, offhand and cosmetic slots");
        require(menu.getSlot(46).mayPlace(helmet) && !menu.getSlot(49).mayPlace(helmet), "Cosmetic slots must validate equipment type");
        require(player.getItemBySlot(EquipmentSlot.HEAD).isEmpty(), "Cosmetic armor must not equip real armor");

        // The test expects menu slot 46 to map to cosmetic slot 3, which held the helmet.
        menu.quickMoveStack(player, 46);
        require(restored.getStackInSlot(3).isEmpty() && player.getInventory().countItem(Items.DIAMOND_HELMET) == 1,
                "Shift-click must transfer exactly one cosmetic item");

        // Visibility writes are gated by the open menu and the slot index.
        require(ModPayloads.canSetSkinArmor(player, 0) && ModPayloads.canSetSkinArmor(player, 3), "Valid visible slots must be accepted");
        // Valid indices are 0 to 3, one per cosmetic slot, so -1 and 4 are just outside that
        // range.
        require(!ModPayloads.canSetSkinArmor(player, -1) && !ModPayloads.canSetSkinArmor(player, 4), "Invalid slots must be rejected");
        // Switching back to the player's own inventory menu shows that even a valid index is
        // refused once the cosmetic menu is closed.
        player.containerMenu = player.inventoryMenu;
        require(!ModPayloads.canSetSkinArmor(player, 0), "Visibility requests require the cosmetic menu");
        helper.succeed();
    }
}
