// Stand-in for the host API (compile surface); not the real library.
package net.minecraft.world.phys.shapes;

import java.util.List;
import net.minecraft.world.phys.AABB;

public abstract class VoxelShape {
    public boolean m_83281_() { return false; } // isEmpty
    public List<AABB> m_83299_() { return null; } // toAabbs
}
