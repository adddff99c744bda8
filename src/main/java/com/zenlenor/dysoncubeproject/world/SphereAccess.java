/*
 * Three sphere access levels, each with a lowercase name used in saved data.
 */
package com.zenlenor.dysoncubeproject.world;

public enum SphereAccess {
    PRIVATE("private"),
    SEMI_PUBLIC("semi_public"),
    PUBLIC("public");

    private final String serializedName;

    SphereAccess(String serializedName) {
        this.serializedName = serializedName;
    }

    public String serializedName() {
        return this.serializedName;
    }

    /**
     * Matching ignores case. A null or unknown name falls back to PRIVATE.
     */
    public static SphereAccess fromSerialized(String value) {
        for (SphereAccess access : values()) {
            if (access.serializedName.equalsIgnoreCase(value)) {
                return access;
            }
        }
        return PRIVATE;
    }
}
