// Stand-in for Minecraft's BlockBehaviour: only what this project calls.
package net.minecraft.world.level.block.state;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public abstract class BlockBehaviour {
    protected final Properties properties;

    protected BlockBehaviour(Properties properties) { this.properties = properties; }

    protected abstract MapCodec<? extends Block> codec();
    public Properties properties() { return properties; }

    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) { return InteractionResult.PASS; }
    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) { return InteractionResult.TRY_WITH_EMPTY_HAND; }
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) { return Shapes.block(); }
    protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) { return getShape(state, level, pos, context); }
    protected RenderShape getRenderShape(BlockState state) { return RenderShape.MODEL; }
    protected void affectNeighborsAfterRemoval(BlockState state, ServerLevel level, BlockPos pos, boolean movedByPiston) {}
    protected ItemStack getCloneItemStack(LevelReader level, BlockPos pos, BlockState state, boolean includeData) { return new ItemStack((Block) this); }

    public static class Properties {
        public MapColor mapColor = MapColor.NONE;
        public boolean canOcclude = true, lootTable = true;
        public ResourceKey<Block> id;

        public static Properties of() { return new Properties(); }

        /**
         * Copies only the map colour, occlusion and loot-table flags; Minecraft's full copy
         * carries over every property.
         */
        public static Properties ofFullCopy(BlockBehaviour block) {
            Properties p = new Properties(), o = block.properties;
            p.mapColor = o.mapColor; p.canOcclude = o.canOcclude; p.lootTable = o.lootTable;
            return p;
        }

        public Properties mapColor(MapColor color) { mapColor = color; return this; }
        /**
         * Both values are ignored here; Minecraft stores them as the block's destroy time and
         * explosion resistance.
         */
        public Properties strength(float destroyTime, float explosionResistance) { return this; }
        public Properties noOcclusion() { canOcclude = false; return this; }
        public Properties noLootTable() { lootTable = false; return this; }
        /**
         * No flag is set in this stub; in Minecraft the block then drops loot only when mined with
         * a suitable tool.
         */
        public Properties requiresCorrectToolForDrops() { return this; }
        public Properties setId(ResourceKey<Block> id) { this.id = id; return this; }
    }
}
