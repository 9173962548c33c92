// Stand-in for the host API (compile surface); not the real library.
package com.tacz.guns.block.entity;

import net.minecraft.world.level.block.entity.BlockEntity;

public class TargetBlockEntity extends BlockEntity {
}
