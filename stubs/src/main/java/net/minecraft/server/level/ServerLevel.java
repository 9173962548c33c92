// Stand-in for the host API (compile surface); not the real library.
package net.minecraft.server.level;

import java.util.UUID;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.DimensionDataStorage;

public class ServerLevel extends Level {
    public Entity m_8791_(UUID p0) { return null; } // getEntity(UUID)
    public DimensionDataStorage m_8895_() { return null; } // getDataStorage
}
