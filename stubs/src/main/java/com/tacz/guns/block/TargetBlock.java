// Stand-in for the TaCZ gun mod; not the real library.
package com.tacz.guns.block;

import com.tacz.guns.block.entity.TargetBlockEntity;
import com.tacz.guns.init.ModBlocks;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * A two-block-tall shooting target (block tacz:target): a post (LOWER, which holds the block
 * entity) under a board (UPPER) standing across FACING, so its front face looks the opposite way,
 * toward a shooter who faces FACING. A hit is scored on the block entity. STAND false is a
 * knocked-down target: the board is gone.
 */
public class TargetBlock extends Block {
    public static final DirectionProperty FACING = DirectionProperty.create("facing");
    public static final EnumProperty<DoubleBlockHalf> HALF = EnumProperty.create("half", DoubleBlockHalf.class);
    public static final BooleanProperty STAND = BooleanProperty.create("stand");
    private static final VoxelShape POST = Shapes.box(0.4375, 0, 0.4375, 0.5625, 1, 0.5625);
    private static final VoxelShape BOARD_X = Shapes.box(0.4375, 0, 0, 0.5625, 1, 1);
    private static final VoxelShape BOARD_Z = Shapes.box(0, 0, 0.4375, 1, 1, 0.5625);

    public TargetBlock() {
        registerDefaultState(defaultBlockState().setValue(FACING, Direction.NORTH)
                .setValue(HALF, DoubleBlockHalf.LOWER).setValue(STAND, true));
    }

    /** Host control: a standing target on lowerPos (and the block above), facing the given horizontal direction. */
    public static void place(Level level, BlockPos lowerPos, Direction facing) {
        BlockState state = ModBlocks.TARGET.get().defaultBlockState().setValue(FACING, facing).setValue(STAND, true);
        level.setBlock(lowerPos, state.setValue(HALF, DoubleBlockHalf.LOWER));
        level.setBlock(lowerPos.m_7494_(), state.setValue(HALF, DoubleBlockHalf.UPPER));
    }

    @Override public VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos) {
        if (state.m_61143_(HALF) == DoubleBlockHalf.LOWER) return POST;
        if (!state.m_61143_(STAND)) return Shapes.empty();
        return state.m_61143_(FACING).m_122434_() == Direction.Axis.X ? BOARD_X : BOARD_Z;
    }

    @Override public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return state.m_61143_(HALF) == DoubleBlockHalf.LOWER ? new TargetBlockEntity(pos, state) : null;
    }

    @Override public void onProjectileHit(Level level, BlockState state, BlockHitResult hit, Projectile projectile) {
        BlockPos base = state.m_61143_(HALF) == DoubleBlockHalf.UPPER ? hit.m_82425_().m_7495_() : hit.m_82425_();
        if (state.m_61143_(STAND) && level.m_7702_(base) instanceof TargetBlockEntity target) target.recordHit(projectile);
    }
}
