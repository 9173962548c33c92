// Stand-in for the host API; not the real library.
package net.minecraft.world.level.storage;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.world.level.saveddata.SavedData;

/** A level's SavedData by name: loaded from dataDir/name.dat on first use, cached, saved with save(). */
public class DimensionDataStorage {
    private final File dataDir;
    private final Map<String, SavedData> cache = new LinkedHashMap<>();

    public DimensionDataStorage(File dataDir) { this.dataDir = dataDir; }

    @SuppressWarnings("unchecked")
    public <T extends SavedData> T m_164861_(Function<CompoundTag, T> load, Supplier<T> create, String name) { // computeIfAbsent
        T data = (T) cache.get(name);
        if (data == null) {
            File file = file(name);
            if (file.exists()) {
                try {
                    data = load.apply(NbtIo.readCompressed(file).m_128469_("data"));
                } catch (IOException e) {
                    // An unreadable file throws here; the game's DimensionDataStorage logs the
                    // error and falls back to the create supplier.
                    throw new UncheckedIOException("Could not load data " + file, e);
                }
            } else {
                data = create.get();
            }
            cache.put(name, data);
        }
        return data;
    }

    public File file(String name) { return new File(dataDir, name + ".dat"); }

    /** Saves every dirty entry. */
    public void save() { cache.forEach((name, data) -> data.save(file(name))); }
}
