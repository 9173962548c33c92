// Stand-in for the host API; not the real library.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/** The vanilla blocks this host has: air (no shape) and stone (a full cube). */
public class Blocks {
    public static final Block AIR = new Block() {
        @Override public VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos) { return Shapes.empty(); }
    };
    public static final Block STONE = new Block();
}
