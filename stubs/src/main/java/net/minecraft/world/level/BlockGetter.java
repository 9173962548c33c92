// Stand-in for the host API (compile surface); not the real library.
package net.minecraft.world.level;

import net.minecraft.world.phys.BlockHitResult;

public interface BlockGetter {
    public default BlockHitResult m_45547_(ClipContext p0) { return null; } // clip
}
