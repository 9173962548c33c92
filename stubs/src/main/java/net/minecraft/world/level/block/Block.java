// Stand-in for the host API; not the real library.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/** A block kind: a full cube unless a subclass gives another shape; may carry a block entity. */
public class Block {
    private BlockState defaultState = new BlockState(this, java.util.Map.of());

    /** Sets the default state (a subclass with properties builds it from defaultBlockState().setValue(...)). */
    protected void registerDefaultState(BlockState state) { defaultState = state; }
    public BlockState defaultBlockState() { return defaultState; }

    public VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos) { return Shapes.block(); }
    public VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos) { return getShape(state, level, pos); }
    /** Called when a projectile hits this block. */
    public void onProjectileHit(Level level, BlockState state, BlockHitResult hit, Projectile projectile) { }
    /** The block entity placed with this block, or null for none. */
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) { return null; }
}
