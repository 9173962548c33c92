// Stand-in for the host API; not the real library.
package net.minecraftforge.common.util;

import net.minecraft.nbt.Tag;

public interface INBTSerializable<T extends Tag> {
    void deserializeNBT(T p0);
    T serializeNBT();
}
