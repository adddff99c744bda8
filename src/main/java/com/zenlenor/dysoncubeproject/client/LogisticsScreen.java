/*
 * Container screen for a logistics menu. Each tick it reads the menu's synced integer values to
 * relabel and enable its buttons, and it draws energy stats and icons for linked machines from the
 * same values. Every button press, and scrolling over the row list, is sent to the server as an
 * inventory button id through send. The value layout is: indexes 0 to 5 are energy stats, 6 to 8
 * feed the list header, 9 to 11 are category states, 12 to 14 are flags, and each row has a
 * six-value record starting at 16. Remote menus get a shorter panel with no slots or buffer
 * labels.
 */
package com.zenlenor.dysoncubeproject.client;

import com.zenlenor.dysoncubeproject.DysonRegistry;
import com.zenlenor.dysoncubeproject.menu.LogisticsMenu;

import java.util.Locale;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

public final class LogisticsScreen extends AbstractContainerScreen<LogisticsMenu> {
    /**
     * Row buttons send their own index as the button id, so row i sends id i.
     */
    private final DysonButton[] rows = new DysonButton[LogisticsMenu.ROWS];
    /**
     * Category toggles, sending ids 20 to 22 in satellites, beams, sails order.
     */
    private final DysonButton[] categories = new DysonButton[3];
    private final ItemStack railgunIcon = new ItemStack(DysonRegistry.EM_RAIL_EJECTOR_ITEM.get());
    private final ItemStack receiverIcon = new ItemStack(DysonRegistry.RAY_RECEIVER_ITEM.get());
    private DysonButton redistribution;

    public LogisticsScreen(final LogisticsMenu menu, final Inventory inventory, final Component title) {
        // Remote menus show no slots or buffer, so the panel is 20 pixels shorter.
        super(menu, inventory, title, 390, menu.remote ? 265 : 285);
    }

    private Component text(final String key) {
        return Component.translatable("gui.dysoncubeproject.logistics." + key);
    }

    /**
     * Positions are offsets from leftPos/topPos, so this must only be called after super.init has
     * set them.
     */
    private DysonButton button(final String key, final int id, final int x, final int y, final int width) {
        return addRenderableWidget(DysonButton.create(
                text(key), b -> send(id), leftPos + x, topPos + y, width, 18));
    }

    @Override
    protected void init() {
        super.init();
        for (var i = 0; i < rows.length; i++) rows[i] = button("empty", i, 205, 35 + i * 21, 174);
        // Ids 10 and 11 are also what mouseScrolled sends, so the scroll wheel pages the same way
        // these buttons do.
        button("previous", 10, 185, 143, 42);
        button("next", 11, 229, 143, 42);
        button("refresh", 31, 273, 143, 106);
        button("unlink", 30, 185, 164, 194);
        redistribution = button("redistribute", 32, 185, 185, 194);
        redistribution.setTooltip(Tooltip.create(text("redistribute_help")));
        // Opens the sphere browser to bind this controller.
        addRenderableWidget(DysonButton.create(text("browse_cubes"),
                b -> DysonSphereBrowserClient.openForController(this),
                leftPos + 185, topPos + 206, 194, 18)).setTooltip(Tooltip.create(text("bind_help")));
        addRenderableWidget(DysonButton.create(text("help"), b -> {}, leftPos + 356, topPos + 5, 23, 18))
                .setTooltip(Tooltip.create(text("help_text")));
        // Category toggles under the supply panel.
        for (var i = 0; i < 3; i++) categories[i] = button("empty", 20 + i, 12, 82 + i * 20, 161);
        categories[0].setTooltip(Tooltip.create(text("satellite_help")));
    }

    @Override
    protected void containerTick() {
        super.containerTick();
        redistribution.setMessage(Component.literal(menu.value(14) != 0 ? "[x] " : "[ ] ")
                .append(text("redistribute")));
        // Category states 0 / 1 / 2 are shown as [ ] / [x] / [-].
        var names = new String[]{"satellites", "beams", "sails"};
        for (var i = 0; i < 3; i++) {
            var state = menu.value(9 + i);
            categories[i].setMessage(Component.literal(state == 2 ? "[-] " : state == 1 ? "[x] " : "[ ] ")
                    .append(text(names[i])));
            // Categories can only be toggled while value 8 is positive.
            categories[i].active = menu.value(8) > 0;
        }
        for (var i = 0; i < rows.length; i++) {
            // Row record: flags, status, x, y, z, category mask. The low two flag bits give the
            // type (1 is railgun, any other non-zero value is receiver), and bit 4 drives the
            // check box. Flags of 0 mark an empty row.
            var base = 16 + i * 6;
            var flags = menu.value(base);
            rows[i].active = flags != 0;
            if (flags == 0) { rows[i].setMessage(text("empty")); rows[i].setTooltip(null); continue; }
            var position = menu.value(base + 2) + ", " + menu.value(base + 3) + ", " + menu.value(base + 4);
            var statusKey = switch (menu.value(base + 1)) {
                case 1 -> "unloaded"; case 2 -> "invalid"; case 3 -> "incompatible"; default -> "ready";
            };
            var status = text(statusKey);
            var full = Component.literal((flags & 4) != 0 ? "[x] " : "[ ] ")
                    .append(text((flags & 3) == 1 ? "railgun" : "receiver"))
                    .append(" • ").append(status).append(" " + position);
            // The label is cut to 162 pixels to fit beside the icon. The untruncated text stays in
            // the tooltip.
            rows[i].setMessage(Component.literal(font.plainSubstrByWidth(full.getString(), 162)));
            var tip = full.copy();
            // Only railgun rows list categories, with mask bits 4, 2 and 1 matching satellites,
            // beams and sails.
            if ((flags & 3) == 1) for (var c = 0; c < 3; c++) {
                var bit = c == 0 ? 4 : c == 1 ? 2 : 1;
                tip = tip.copy().append("\n" + ((menu.value(base + 5) & bit) != 0 ? "[x] " : "[ ] ")).append(text(names[c]));
            }
            rows[i].setTooltip(Tooltip.create(tip));
        }
    }

    @Override
    public void extractBackground(final GuiGraphicsExtractor g, final int mouseX, final int mouseY, final float partialTick) {
        super.extractBackground(g, mouseX, mouseY, partialTick);
        // Draws a one-pixel cyan border by filling the whole panel and then covering all but its
        // edge with the dark inner colour.
        g.fill(leftPos, topPos, leftPos + imageWidth, topPos + imageHeight, 0xff65d9e6);
        g.fill(leftPos + 1, topPos + 1, leftPos + imageWidth - 1, topPos + imageHeight - 1, 0xf2121a22);
        for (var row = 0; row < rows.length; row++) {
            // Reads the same row flags as containerTick, so the icon square at x 185 sits just
            // left of the row button at x 205.
            var type = menu.value(16 + row * 6) & 3;
            if (type == 0) continue;
            var x = leftPos + 185;
            var y = topPos + 35 + row * 21;
            g.fill(x, y, x + 18, y + 18, 0xff50616c);
            g.fill(x + 1, y + 1, x + 17, y + 17, 0xff26343d);
            g.item(type == 1 ? railgunIcon : receiverIcon, x + 1, y + 1);
        }
        if (!menu.remote) {
            for (final Slot slot : menu.slots) {
                g.fill(leftPos + slot.x - 1, topPos + slot.y - 1, leftPos + slot.x + 17,
                        topPos + slot.y + 17, 0xff55646d);
                g.fill(leftPos + slot.x, topPos + slot.y, leftPos + slot.x + 16, topPos + slot.y + 16,
                        0xff26343d);
            }
        }
    }

    protected void extractLabels(final GuiGraphicsExtractor g, final int mouseX, final int mouseY) {
        g.centeredText(font, title, imageWidth / 2, 7, 0xffffffff);
        g.text(font, font.plainSubstrByWidth(menu.sphereId, 160), 12, 22, 0xffb7c8d1);
        line(g, "supply", compact(menu.value(0)) + " FE", 35);
        line(g, "collection", compact(menu.value(1)) + " FE", 47);
        line(g, "collected_imported", compact(menu.value(2)) + " / " + compact(menu.value(3)), 59);
        line(g, "distributed_exported", compact(menu.value(4)) + " / " + compact(menu.value(5)), 71);
        // Value 12 of zero means the network is empty. Otherwise the header shows value 6 plus
        // one, out of value 7, then value 8.
        if (menu.value(12) == 0) g.text(font, text("empty_network"), 185, 22, 0xffb7c8d1);
        else g.text(font, (menu.value(6) + 1) + " / " + menu.value(7) + "  •  " + menu.value(8) + " ✓", 185, 22, 0xffb7c8d1);
        // Buffer and inventory labels are not drawn in remote mode.
        if (!menu.remote) {
            g.text(font, text("buffer"), 12, 142, 0xffb7c8d1);
            g.text(font, playerInventoryTitle, 12, 189, 0xffb7c8d1);
        }
        g.text(font, text("io"), 185, 229, 0xffb7c8d1);
        g.text(font, text("period"), 185, 241, 0xffb7c8d1);
        if (menu.value(13) != 0) g.text(font, text("no_destination"), 185, 253, 0xffe2be70);
    }

    private void line(final GuiGraphicsExtractor g, final String key, final String value, final int y) {
        g.text(font, text(key).copy().append(" " + value), 12, y, 0xffe4eef2);
    }

    private static String compact(final int value) {
        // Example: 1500 becomes "1.5k" and 2345678 becomes "2.3M". Locale.ROOT keeps a dot as the
        // decimal separator. Values below 1000, including negatives, print unchanged.
        if (value >= 1_000_000) return String.format(Locale.ROOT, "%.1fM", value / 1_000_000D);
        if (value >= 1_000) return String.format(Locale.ROOT, "%.1fk", value / 1_000D);
        return Integer.toString(value);
    }

    private void send(final int id) {
        // Clicks are dropped if there is no client or game mode to carry them.
        if (minecraft != null && minecraft.gameMode != null)
            minecraft.gameMode.handleInventoryButtonClick(menu.containerId, id);
    }

    @Override
    public boolean mouseScrolled(final double x, final double y, final double scrollX, final double scrollY) {
        // The hit area spans the row list, x 185..379 and y 35..140. Scrolling up sends previous
        // (10) and scrolling down sends next (11), and the event is consumed.
        if (x >= leftPos + 185 && x < leftPos + 379 && y >= topPos + 35 && y < topPos + 140 && scrollY != 0) {
            send(scrollY > 0 ? 10 : 11);
            return true;
        }
        return super.mouseScrolled(x, y, scrollX, scrollY);
    }
}
