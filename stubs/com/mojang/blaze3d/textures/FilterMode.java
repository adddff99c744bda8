// Stand-in for Blaze3D's FilterMode: only what this project calls.
package com.mojang.blaze3d.textures;

public enum FilterMode {
    NEAREST, LINEAR
}
