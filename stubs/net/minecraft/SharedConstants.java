// Stand-in for Minecraft's SharedConstants: only what this project calls.
package net.minecraft;

public class SharedConstants {
    private static final Version CURRENT = new Version("26.1", new DataVersion(4786, "main"));

    public static Version getCurrentVersion() {
        return CURRENT;
    }

    public record Version(String name, DataVersion dataVersion) {
    }

    public record DataVersion(int version, String series) {
    }
}
