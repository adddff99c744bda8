// Stand-in for Minecraft's MapColor: only what this project calls.
package net.minecraft.world.level.material;

public class MapColor {
    private static final MapColor[] BY_ID = new MapColor[64];
    public static final MapColor NONE = new MapColor(0, 0);
    public static final MapColor METAL = new MapColor(6, 0xA7A7A7);
    public static final MapColor STONE = new MapColor(11, 0x707070);
    public static final MapColor COLOR_PURPLE = new MapColor(24, 0x7F3FB2);

    public final int id, col;

    private MapColor(int id, int col) { this.id = id; this.col = col; BY_ID[id] = this; }

    public int getPackedId(Brightness brightness) { return id << 2 | brightness.id; }

    public static int getColorFromPackedId(int packed) {
        MapColor color = BY_ID[packed >> 2 & 63];
        if (color == null || color == NONE) return 0;
        int m = Brightness.values()[packed & 3].modifier;
        int r = (color.col >> 16 & 255) * m / 255, g = (color.col >> 8 & 255) * m / 255, b = (color.col & 255) * m / 255;
        return 0xFF000000 | r << 16 | g << 8 | b;
    }

    public enum Brightness {
        LOW(0, 180), NORMAL(1, 220), HIGH(2, 255), LOWEST(3, 135);

        public final int id, modifier;

        Brightness(int id, int modifier) { this.id = id; this.modifier = modifier; }
    }
}
