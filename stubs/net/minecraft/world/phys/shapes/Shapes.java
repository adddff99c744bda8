// Stand-in for Minecraft's Shapes: only what this project calls.
package net.minecraft.world.phys.shapes;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.phys.AABB;

public class Shapes {
    private static final VoxelShape EMPTY = new VoxelShape(List.of());
    private static final VoxelShape BLOCK = box(0, 0, 0, 1, 1, 1);

    public static VoxelShape empty() { return EMPTY; }
    public static VoxelShape block() { return BLOCK; }
    public static VoxelShape box(double x1, double y1, double z1, double x2, double y2, double z2) { return new VoxelShape(List.of(new AABB(x1, y1, z1, x2, y2, z2))); }
    public static VoxelShape or(VoxelShape a, VoxelShape b) { return join(a, b, BooleanOp.OR); }

    public static VoxelShape join(VoxelShape a, VoxelShape b, BooleanOp op) {
        List<AABB> out = new ArrayList<>();
        if (op == BooleanOp.OR) { out.addAll(a.toAabbs()); out.addAll(b.toAabbs()); return new VoxelShape(out); }
        // Minecraft's Shapes.join accepts every BooleanOp, but this stub throws for any op other
        // than OR and AND.
        if (op != BooleanOp.AND) throw new UnsupportedOperationException("Only OR and AND joins are supported");
        for (AABB p : a.toAabbs()) for (AABB q : b.toAabbs())
            out.add(new AABB(Math.max(p.minX, q.minX), Math.max(p.minY, q.minY), Math.max(p.minZ, q.minZ), Math.max(Math.max(p.minX, q.minX), Math.min(p.maxX, q.maxX)), Math.max(Math.max(p.minY, q.minY), Math.min(p.maxY, q.maxY)), Math.max(Math.max(p.minZ, q.minZ), Math.min(p.maxZ, q.maxZ))));
        return new VoxelShape(out);
    }
}
