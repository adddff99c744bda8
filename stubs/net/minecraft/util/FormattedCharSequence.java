// Stand-in for Minecraft's FormattedCharSequence: only what this project calls.
package net.minecraft.util;

public record FormattedCharSequence(String text) {
    public static FormattedCharSequence forward(String text) { return new FormattedCharSequence(text); }
}
