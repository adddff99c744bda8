// Stand-in for Blaze3D's CompareOp: only what this project calls.
package com.mojang.blaze3d.platform;

public enum CompareOp {
    LESS_THAN_OR_EQUAL
}
