// Stand-in for the host API; not the real library.
package net.minecraftforge.fml.config;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

/** Every registered mod config; loads those of one type from a folder. */
public class ConfigTracker {
    public static final ConfigTracker INSTANCE = new ConfigTracker();

    private final List<ModConfig> configs = new ArrayList<>();

    public void register(ModConfig config) { configs.add(config); }

    public List<ModConfig> configs() { return configs; }

    public void loadConfigs(ModConfig.Type type, Path folder) {
        for (ModConfig config : configs) {
            if (config.getType() == type) config.getSpec().load(folder.resolve(config.getFileName()));
        }
    }
}
