// Stand-in for Minecraft's Button: only what this project calls.
package net.minecraft.client.gui.components;

import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

public abstract class Button extends AbstractWidget {
    protected final OnPress onPress;

    protected Button(int x, int y, int width, int height, Component message, OnPress onPress) {
        super(x, y, width, height, message);
        this.onPress = onPress;
    }

    public void onPress() { onPress.onPress(this); }

    @Override protected void onClick(MouseButtonEvent event, boolean doubleClick) { onPress(); }

    @FunctionalInterface
    public interface OnPress {
        void onPress(Button button);
    }
}
