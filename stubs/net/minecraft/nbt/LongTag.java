// Stand-in for Minecraft's LongTag: only what this project calls.
package net.minecraft.nbt;

public record LongTag(long value) implements Tag {
    public byte getId() {
        return 4;
    }
}
