// Stand-in for the host API (compile surface); not the real library.
package net.minecraft.world.level.chunk;

import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;

public class LevelChunk {
    public Map<BlockPos, BlockEntity> m_62954_() { return null; } // getBlockEntities
}
