// Stand-in for Minecraft's Mth: only what this project calls.
package net.minecraft.util;

public class Mth {
    /**
     * Exact Math.sin and Math.cos, where Minecraft reads a lookup table.
     */
    public static float sin(float value) { return (float) Math.sin(value); }
    public static float cos(float value) { return (float) Math.cos(value); }
    public static float clamp(float value, float min, float max) { return value < min ? min : Math.min(value, max); }
    public static int clamp(int value, int min, int max) { return Math.min(Math.max(value, min), max); }
    public static double frac(double value) { return value - Math.floor(value); }
}
