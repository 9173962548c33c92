// Stand-in for the host API; not the real library.
package net.minecraft.world.level.chunk;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

/** A 16x16 column of a level (a view; the level keeps the data). */
public class LevelChunk {
    private final Level level;
    private final int x, z;

    public LevelChunk(Level level, int chunkX, int chunkZ) { this.level = level; this.x = chunkX; this.z = chunkZ; }

    public int getX() { return x; }
    public int getZ() { return z; }

    public Map<BlockPos, BlockEntity> m_62954_() { // getBlockEntities
        Map<BlockPos, BlockEntity> out = new LinkedHashMap<>();
        level.getBlockEntities().forEach((pos, be) -> {
            if (pos.m_123341_() >> 4 == x && pos.m_123343_() >> 4 == z) out.put(pos, be);
        });
        return out;
    }
}
