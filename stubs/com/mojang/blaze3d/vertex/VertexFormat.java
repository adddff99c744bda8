// Stand-in for Blaze3D's VertexFormat: only what this project calls.
package com.mojang.blaze3d.vertex;

import java.util.List;

public record VertexFormat(List<String> elements) {
    public enum Mode {
        QUADS
    }
}
