// Stand-in for Minecraft's ByteTag: only what this project calls.
package net.minecraft.nbt;

public record ByteTag(byte value) implements Tag {
    public byte getId() {
        return 1;
    }
}
