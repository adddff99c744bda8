// Stand-in for Blaze3D's ColorTargetState: only what this project calls.
package com.mojang.blaze3d.pipeline;

public record ColorTargetState(BlendFunction blendFunction) {
}
