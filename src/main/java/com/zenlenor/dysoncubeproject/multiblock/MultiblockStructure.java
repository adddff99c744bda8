/*
 * Checks whether a box of sizeX by sizeY by sizeZ blocks, centred horizontally on a position and
 * rising upward from it, is entirely air apart from that position. The shape component is not read
 * here.
 */
package com.zenlenor.dysoncubeproject.multiblock;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.shapes.VoxelShape;

public record MultiblockStructure(int sizeX, int sizeY, int sizeZ, VoxelShape shape) {

    public boolean validateSpace(LevelAccessor level, BlockPos pos) {
        if (this.sizeX > 0 && this.sizeY > 0 && this.sizeZ > 0) {
            // Integer halving centres odd sizes exactly: size 3 gives offset -1 and covers x-1 to
            // x+1. Even size 4 gives -2 and covers x-2 to x+1, so the extra column lands on the
            // negative side.
            BlockPos start = pos.offset(-(this.sizeX/2), 0, -(this.sizeZ/2));
            for (int x = 0; x < this.sizeX; x++) {
                for (int y = 0; y < this.sizeY; y++) {
                    for (int z = 0; z < this.sizeZ; z++) {
                        BlockPos checked = start.offset(x, y, z);
                        // The origin is exempt, so whatever already stands there does not fail the
                        // check.
                        if (!checked.equals(pos) && !level.getBlockState(checked).isAir()) {
                            return false;
                        }
                    }
                }
            }
            return true;
        }

        // Any zero or negative dimension rejects the space.
        return false;
    }
}
