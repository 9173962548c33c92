// Stand-in for the host API; not the real library.
package net.minecraft.world.level.saveddata;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;

/** Level-wide data saved to a file when dirty, as {data: ..., DataVersion}. */
public abstract class SavedData {
    private boolean dirty;

    public SavedData() { }

    public abstract CompoundTag m_7176_(CompoundTag tag); // save
    public void m_77762_() { dirty = true; } // setDirty
    public void setDirty(boolean dirty) { this.dirty = dirty; }
    public boolean isDirty() { return dirty; }

    /** Writes the data to the file if dirty, then marks it clean. */
    public void save(File file) {
        if (!dirty) return;
        CompoundTag root = new CompoundTag();
        root.m_128365_("data", m_7176_(new CompoundTag()));
        root.m_128405_("DataVersion", 3465);
        try {
            NbtIo.writeCompressed(root, file);
        } catch (IOException e) {
            throw new UncheckedIOException("Could not save data " + file, e);
        }
        dirty = false;
    }
}
