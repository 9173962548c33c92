// Stand-in for the host API (compile surface); not the real library.
package com.tacz.guns.block;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;




public class TargetBlock extends Block {
    public static DirectionProperty FACING;
    public static EnumProperty<DoubleBlockHalf> HALF;
    public static BooleanProperty STAND;
}
