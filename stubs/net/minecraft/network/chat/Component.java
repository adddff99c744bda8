// Stand-in for Minecraft's Component: only what this project calls.
package net.minecraft.network.chat;

import net.minecraft.util.FormattedCharSequence;

/**
 * getVisualOrderText drops all styling here; Minecraft keeps styles.
 */
public interface Component {
    static MutableComponent literal(String text) { return new MutableComponent(text, null, new Object[0]); }

    static MutableComponent empty() { return literal(""); }

    static MutableComponent translatable(String key, Object... args) { return new MutableComponent(null, key, args); }

    String getString();

    Style getStyle();

    MutableComponent copy();

    default FormattedCharSequence getVisualOrderText() { return FormattedCharSequence.forward(getString()); }
}
