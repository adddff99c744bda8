package com.zenlenor.dysoncubeproject.client;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.MouseButtonEvent;

/** The client player's eyes and mouse: draws the open screen (saved as a PNG) and clicks its widgets by label. */
public final class Gui {
    private Gui() {
    }

    /** Draws the current screen with the mouse at 0, 0 and saves it as java.io.tmpdir/t5-screens/name.png. */
    public static GuiGraphicsExtractor draw(String name) {
        GuiGraphicsExtractor graphics = Minecraft.getInstance().extractScreen(0, 0);
        try {
            graphics.save(Path.of(System.getProperty("java.io.tmpdir"), "t5-screens", name + ".png"));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return graphics;
    }

    /** Every text of the drawn screen. */
    public static List<String> texts(String name) {
        return draw(name).texts;
    }

    public static AbstractWidget widget(String label) {
        return Minecraft.getInstance().screen.children().stream().filter(w -> w.getMessage().getString().startsWith(label)).findFirst()
                .orElseThrow(() -> new AssertionError("No widget " + label));
    }

    /** A left click in the middle of the first widget whose label starts with label; true when the screen took it. */
    public static boolean click(String label) {
        AbstractWidget widget = widget(label);
        return Minecraft.getInstance().screen.mouseClicked(new MouseButtonEvent(widget.getX() + widget.getWidth() / 2.0, widget.getY() + widget.getHeight() / 2.0, 0, 0), false);
    }

    /** Types the text into the screen's focused widget. */
    public static void type(String text) {
        text.codePoints().forEach(codepoint -> Minecraft.getInstance().screen.charTyped(new CharacterEvent(codepoint, 0)));
    }

    public static void assertShown(List<String> texts, String... expected) {
        for (String text : expected) assertTrue(texts.contains(text), () -> text + " not in " + texts);
    }
}
