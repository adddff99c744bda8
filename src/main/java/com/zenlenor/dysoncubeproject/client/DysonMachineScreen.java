/*
 * Draws the Dyson machine container screen from flat colour fills instead of a texture. The screen
 * has a bordered panel, the player's inventory slot grid and an energy bar, plus an input slot and
 * a charge bar for the rail ejector variant. Labels read sphere, sail, beam and power values
 * straight from the menu on every frame, and compact shortens large numbers. Two buttons send
 * click ids 0 and 1 to the server as inventory button clicks. A third button closes the container
 * and opens the sphere browser instead.
 */
package com.zenlenor.dysoncubeproject.client;

import com.zenlenor.dysoncubeproject.menu.DysonMachineMenu;

import java.util.Locale;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Inventory;

public final class DysonMachineScreen
    extends AbstractContainerScreen<DysonMachineMenu> {
    /**
     * ARGB colours used by the fills; each fill draws over whatever was drawn before it in
     * extractBackground.
     */
    private static final int PANEL = 0xF2121A22;
    private static final int BORDER = 0xFF65D9E6;
    private static final int SLOT = 0xFF26343D;
    private static final int BAR_BACK = 0xFF26313A;
    private static final int ENERGY = 0xFFDD4040;
    private static final int PROGRESS = 0xFF65D9E6;

    public DysonMachineScreen(DysonMachineMenu menu,
                              Inventory inventory,
                              Component title) {
        // A 230 by 246 image becomes imageWidth and imageHeight, which bound the panel fill and
        // border and set the centre used for the title.
        super(menu, inventory, title, 230, 246);
        // Places the inventory caption above the slot grid, which starts at x 34, y 160.
        this.inventoryLabelX = 34;
        this.inventoryLabelY = 148;
    }

    @Override
    protected void init() {
        super.init();
        // Ids 0 and 1 go to the server as button clicks on this container, so their effect depends
        // on the server-side menu handling those ids.
        this.addRenderableWidget(
            DysonButton.create(
            Component.translatable("gui.dysoncubeproject.use_sphere"),
            button -> sendButton(0),
            this.leftPos + 18,
            this.topPos + 78,
            62,
            18
        )
        );
        this.addRenderableWidget(
            DysonButton.create(
            Component.translatable("gui.dysoncubeproject.personal_sphere"),
            button -> sendButton(1),
                this.leftPos + 84,
                this.topPos + 78,
            62,
            18
        )
        );
        // This button sends no click; open() closes this container first and then shows the
        // browser screen.
        this.addRenderableWidget(
            DysonButton.create(
                Component.translatable("gui.dysoncubeproject.browse_spheres"),
                button -> DysonSphereBrowserClient.open(),
                this.leftPos + 150,
                this.topPos + 78,
                62,
                18
            )
        );
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor graphics,
                                  int mouseX,
                                  int mouseY,
                                  float partialTick) {
        // The panel is filled after the super call, so it covers anything the super call drew
        // there.
        super.extractBackground(graphics, mouseX, mouseY, partialTick);
        graphics.fill(
            this.leftPos,
            this.topPos,
            this.leftPos + this.imageWidth,
            this.topPos + this.imageHeight,
            PANEL
        );
        drawBorder(
            graphics,
            this.leftPos,
            this.topPos,
            this.leftPos + this.imageWidth,
            this.topPos + this.imageHeight,
            BORDER
        );
        // For rail ejectors, an 18-pixel square in the border colour at 17,40 with a 16-pixel
        // slot-coloured square inset one pixel frames the input slot.
        if (this.menu.isRailEjector()) {
            graphics.fill(
            this.leftPos + 17,
            this.topPos + 40,
            this.leftPos + 35,
            this.topPos + 58,
            BORDER
        );
            graphics.fill(
            this.leftPos + 18,
            this.topPos + 41,
            this.leftPos + 34,
            this.topPos + 57,
            SLOT
        );
        }
        // Energy bar 194 pixels wide; for example 25,000 of 100,000 FE fills 48 pixels.
        drawBar(
            graphics,
            18,
            112,
            194,
            9,
            this.menu.energy(),
            this.menu.energyCapacity(),
            ENERGY
        );
        if (this.menu.isRailEjector()) {
            // Charge is measured against a fixed 120, the same number the Charge label prints, so
            // the two must change together.
            drawBar(
                graphics,
                18,
                136,
                194,
                7,
                this.menu.workProgress(),
                120L,
                PROGRESS
            );
        }

        // Backgrounds only for the 27 main inventory slots, 3 rows of 9 stepping 18 pixels from
        // 34,160; the menu's slots need matching positions to sit on them.
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 9; column++) {
                drawSlot(
                    graphics,
                    34 + column * 18,
                    160 + row * 18
                );
            }
        }
        // The hotbar row sits at y 218, four pixels lower than the 18-pixel step after the third
        // row at y 196 would put it.
        for (int column = 0; column < 9; column++) {
            drawSlot(graphics, 34 + column * 18, 218);
        }
    }

    @Override
    protected void extractLabels(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        // Label positions are relative to the panel's top-left corner, while the background fills
        // add leftPos and topPos themselves.
        graphics.centeredText(
            this.font,
            this.title,
            this.imageWidth / 2,
            8,
            0xFFFFFFFF
        );
        graphics.centeredText(
            this.font,
            Component.literal(sphereLabel()),
            this.imageWidth / 2,
            20,
            0xFFB7C8D1
        );
        graphics.text(
            this.font,
            Component.literal(
                "Sails: " + this.menu.sails() +
                    " / " + this.menu.maxSails()
            ),
            43,
            37,
            0xFFE4EEF2
        );
        graphics.text(
            this.font,
            Component.literal(
                "Beams: " + this.menu.beams() +
                    " / " + this.menu.maxBeams()
            ),
            43,
            49,
            0xFFE4EEF2
        );
        graphics.text(
            this.font,
            Component.literal(
                "Cube power: " +
                    compact(this.menu.spherePower()) +
                    " FE"
            ),
            43,
            61,
            0xFFE4EEF2
        );
        graphics.text(
            this.font,
            Component.literal(
                "Energy: " +
                    compact(this.menu.energy()) +
                    " / " +
                    compact(this.menu.energyCapacity()) +
                    " FE"
            ),
            18,
            101,
            0xFFE4EEF2
        );
        // Rail ejectors show an input caption, the launch multiplier and the charge count. Other
        // machines instead show the power consumed last tick, on the same row as the charge line.
        if (this.menu.isRailEjector()) {
            graphics.text(
                this.font,
                Component.literal("Input"),
                15,
                29,
                0xFFB7C8D1
            );
            graphics.text(
                this.font,
                Component.literal(
                    "Launch x" +
                        this.menu.rampup()
                ),
                160,
                38,
                0xFFB7C8D1
            );
            graphics.text(
                this.font,
                Component.literal(
                    "Charge: " +
                        this.menu.workProgress() +
                        " / 120"
                ),
                18,
                125,
                0xFFB7C8D1
            );
        } else {
            graphics.text(
                this.font,
                Component.literal(
                    "Consumed last tick: " +
                        compact(this.menu.consumedPower()) +
                        " FE"
                ),
                43,
                125,
                0xFFB7C8D1
            );
        }
        graphics.text(
            this.font,
            this.playerInventoryTitle,
            this.inventoryLabelX,
            this.inventoryLabelY,
            0xFFB7C8D1
        );
    }

    private void sendButton(int id) {
        // When there is no game client or game mode the click is simply dropped.
        if (this.minecraft != null
            && this.minecraft.gameMode != null) {
            this.minecraft.gameMode.handleInventoryButtonClick(
                this.menu.containerId,
                id
            );
        }
    }

    /**
     * Fits the sphere line into the panel width less 8 pixels on each side. If the full line is
     * too wide, an id longer than 18 characters keeps its first 10 and last 5 characters around an
     * ellipsis; a 36-character id becomes 16 characters. The result is still trimmed to width if
     * the line remains too long.
     */
    private String sphereLabel() {
        String sphereId = this.menu.sphereId();
        String label = "Cube: " + sphereId;
        if (this.font.width(label) <= this.imageWidth - 16) {
            return label;
        }
        String shortened = sphereId.length() <= 18
            ? sphereId
            : sphereId.substring(0, 10)
                + "…"
                + sphereId.substring(sphereId.length() - 5);
        return this.font.plainSubstrByWidth(
            "Cube: " + shortened,
            this.imageWidth - 16
        );
    }

    /**
     * Draws a 16-pixel slot background inside a one-pixel grey frame; x and y are relative to the
     * panel.
     */
    private void drawSlot(GuiGraphicsExtractor graphics,
                          int x,
                          int y) {
        graphics.fill(
            this.leftPos + x - 1,
            this.topPos + y - 1,
            this.leftPos + x + 17,
            this.topPos + y + 17,
            0xFF55646D
        );
        graphics.fill(
            this.leftPos + x,
            this.topPos + y,
            this.leftPos + x + 16,
            this.topPos + y + 16,
            SLOT
        );
    }

    /**
     * Draws a track, then a left-aligned fill in proportion to value over max. A max of zero or
     * less gives an empty bar instead of a division by zero. A value above max is capped at the
     * full width, and a negative value is clamped to empty.
     */
    private void drawBar(GuiGraphicsExtractor graphics,
                         int x,
                         int y,
                         int width,
                         int height,
                         long value,
                         long max,
                         int color) {
        graphics.fill(
            this.leftPos + x,
            this.topPos + y,
            this.leftPos + x + width,
            this.topPos + y + height,
            BAR_BACK
        );
        int filled = max <= 0L
            ? 0
            : Mth.clamp(
                (int) (width * Math.min(1.0D, (double) value / max)),
                0,
                width
            );
        graphics.fill(
            this.leftPos + x,
            this.topPos + y,
            this.leftPos + x + filled,
            this.topPos + y + height,
            color
        );
    }

    /**
     * Four one-pixel strips along the inside edges of the rectangle from x0,y0 up to but not
     * including x1,y1.
     */
    private static void drawBorder(GuiGraphicsExtractor graphics,
                                   int x0,
                                   int y0,
                                   int x1,
                                   int y1,
                                   int color) {
        graphics.fill(x0, y0, x1, y0 + 1, color);
        graphics.fill(x0, y1 - 1, x1, y1, color);
        graphics.fill(x0, y0, x0 + 1, y1, color);
        graphics.fill(x1 - 1, y0, x1, y1, color);
    }

    /**
     * Picks the largest power-of-thousand suffix the value reaches and prints two decimals in
     * Locale.ROOT, so the decimal separator is always a dot. For example, 1,234,567 gives 1.23M
     * and 999 stays 999. Negative values skip every branch and print as plain numbers.
     */
    private static String compact(long value) {
        if (value >= 1_000_000_000_000L) {
            return String.format(
                Locale.ROOT,
                "%.2fT",
                value / 1_000_000_000_000.0D
            );
        }
        if (value >= 1_000_000_000L) {
            return String.format(
                Locale.ROOT,
                "%.2fG",
                value / 1_000_000_000.0D
            );
        }
        if (value >= 1_000_000L) {
            return String.format(
                Locale.ROOT,
                "%.2fM",
                value / 1_000_000.0D
            );
        }
        if (value >= 1_000L) {
            return String.format(
                Locale.ROOT,
                "%.2fk",
                value / 1_000.0D
            );
        }
        return Long.toString(value);
    }
}
