// Stand-in for Minecraft's DoubleTag: only what this project calls.
package net.minecraft.nbt;

public record DoubleTag(double value) implements Tag {
    public byte getId() {
        return 6;
    }
}
