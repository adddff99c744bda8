// Stand-in for Minecraft's MouseButtonEvent: only what this project calls.
package net.minecraft.client.input;

public record MouseButtonEvent(double x, double y, int button, int modifiers) {
    public static final int SHIFT = 1;

    public boolean hasShiftDown() {
        return (modifiers & SHIFT) != 0;
    }
}
