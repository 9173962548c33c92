// Stand-in for the host API (compile surface); not the real library.
package net.minecraft.world.level;

import java.util.List;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

public abstract class Level implements BlockGetter {
    public boolean f_46443_; // isClientSide
    public long m_46467_() { return 0L; } // getGameTime
    public ResourceKey<Level> m_46472_() { return null; } // dimension
    public boolean m_46739_(BlockPos p0) { return false; } // isInWorldBounds ?
    public boolean m_46805_(BlockPos p0) { return false; } // hasChunkAt ?
    public boolean m_5776_() { return false; } // isClientSide
    public <T extends Entity> List<T> m_6443_(Class<T> p0, AABB p1, Predicate<? super T> p2) { return null; } // getEntitiesOfClass
    public Entity m_6815_(int p0) { return null; } // getEntity(int)
    public BlockEntity m_7702_(BlockPos p0) { return null; } // getBlockEntity
    public BlockState m_8055_(BlockPos p0) { return null; } // getBlockState
}
