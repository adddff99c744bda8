// Stand-in for Minecraft's EditBox: only what this project calls.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

import org.jspecify.annotations.Nullable;

public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private @Nullable Component hint;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public String getValue() { return value; }
    public void setValue(String text) { value = text.length() > maxLength ? text.substring(0, maxLength) : text; }
    public void setMaxLength(int maxLength) { this.maxLength = maxLength; setValue(value); }
    public void setHint(Component hint) { this.hint = hint; }
    @Override
    public boolean charTyped(CharacterEvent event) {
        if (!visible || !active || !isFocused()) return false;
        // Appends at the end with no cursor and no character filter, unlike the game's EditBox,
        // which inserts at the cursor and drops disallowed characters.
        setValue(value + Character.toString(event.codepoint()));
        return true;
    }

    @Override protected void onClick(MouseButtonEvent event, boolean doubleClick) { setFocused(true); }

    @Override
    protected void extractWidgetRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        int x0 = getX(), y0 = getY(), textY = y0 + (getHeight() - 8) / 2;
        graphics.fill(x0, y0, x0 + getWidth(), y0 + getHeight(), isFocused() ? 0xFFFFFFFF : 0xFFA0A0A0);
        graphics.fill(x0 + 1, y0 + 1, x0 + getWidth() - 1, y0 + getHeight() - 1, 0xFF000000);
        if (!value.isEmpty()) graphics.text(font, font.plainSubstrByWidth(value, getWidth() - 8), x0 + 4, textY, active ? 0xFFE0E0E0 : 0xFF707070);
        else if (hint != null && !isFocused()) graphics.text(font, hint, x0 + 4, textY, 0xFF707070);
    }
}
