// Stand-in for the host API (compile surface); not the real library.
package net.minecraft.client.multiplayer;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.LevelChunk;

public class ClientLevel extends Level {
    public Iterable<Entity> m_104735_() { return null; } // entitiesForRendering
    public LevelChunk m_6325_(int p0, int p1) { return null; } // getChunk(int,int)
    public boolean m_7232_(int p0, int p1) { return false; } // hasChunk
}
