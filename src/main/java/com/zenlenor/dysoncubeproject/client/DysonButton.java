/*
 * Draws a flat button in two layers: the whole rectangle in the border colour, then a rectangle
 * inset by one pixel in the fill colour, which leaves a one-pixel outline. The label is centred on
 * top. Instances come only from the static create factory, which takes the message and action
 * before the bounds.
 */
package com.zenlenor.dysoncubeproject.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

/**
 * Flat button in the colours of the Dyson screens: a cyan outline while hovered, a grey one
 * otherwise, and dimmed text while inactive.
 */
public final class DysonButton extends Button {
    private static final int FILL = 0xFF26343D;
    private static final int FILL_INACTIVE = 0xFF1A2228;
    private static final int BORDER = 0xFF50616C;
    private static final int BORDER_HOVERED = 0xFF65D9E6;

    private DysonButton(int x, int y, int width, int height, Component message, OnPress onPress) {
        super(x, y, width, height, message, onPress);
    }

    public static DysonButton create(Component message, OnPress onPress, int x, int y, int width, int height) {
        return new DysonButton(x, y, width, height, message, onPress);
    }

    @Override
    protected void extractWidgetRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        int x0 = getX(), y0 = getY(), x1 = x0 + getWidth(), y1 = y0 + getHeight();
        graphics.fill(x0, y0, x1, y1, active && isMouseOver(mouseX, mouseY) ? BORDER_HOVERED : BORDER);
        graphics.fill(x0 + 1, y0 + 1, x1 - 1, y1 - 1, active ? FILL : FILL_INACTIVE);
        // The label's top is offset by half of (height minus 8). For a 20-high button that is 6,
        // which centres an 8-pixel line.
        graphics.centeredText(Minecraft.getInstance().font, getMessage(), (x0 + x1) / 2, y0 + (getHeight() - 8) / 2, active ? 0xFFE4EEF2 : 0xFF7A8A93);
    }
}
