// Stand-in for the host API (compile surface); not the real library.
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Entity;

public class LookControl {
    public void m_24960_(Entity p0, float p1, float p2) { } // setLookAt
}
