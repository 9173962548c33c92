// Stand-in for the host API (compile surface); not the real library.
package net.minecraft.world.level.storage;

import java.util.function.Function;
import java.util.function.Supplier;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.saveddata.SavedData;

public class DimensionDataStorage {
    public <T extends SavedData> T m_164861_(Function<CompoundTag, T> p0, Supplier<T> p1, String p2) { return null; } // computeIfAbsent
}
