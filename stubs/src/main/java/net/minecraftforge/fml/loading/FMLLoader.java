// Stand-in for the host API; not the real library.
package net.minecraftforge.fml.loading;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The launcher's view of the mods present: every mod id declared by a META-INF/mods.toml on the
 * class path, plus the stand-in mods named by the system property fml.mods (comma separated; by
 * default the game, Forge and the TaCZ gun mod).
 */
public class FMLLoader {
    /** The modId of each [[mods]] entry (dependency entries name other mods). */
    private static final Pattern MOD_ID = Pattern.compile("^\\[\\[mods]]\\s*$[^\\[]*?^\\s*modId\\s*=\\s*\"([^\"]+)\"", Pattern.MULTILINE);
    private static LoadingModList loadingModList;

    public static synchronized LoadingModList getLoadingModList() {
        if (loadingModList == null) {
            Set<String> ids = new LinkedHashSet<>();
            for (String id : System.getProperty("fml.mods", "minecraft,forge,tacz").split(",")) {
                if (!id.isBlank()) ids.add(id.strip());
            }
            try {
                for (URL url : Collections.list(ClassLoader.getSystemClassLoader().getResources("META-INF/mods.toml"))) {
                    try (InputStream in = url.openStream()) {
                        Matcher matcher = MOD_ID.matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                        while (matcher.find()) ids.add(matcher.group(1));
                    }
                }
            } catch (IOException exception) {
                throw new UncheckedIOException(exception);
            }
            loadingModList = new LoadingModList(Collections.unmodifiableSet(ids));
        }
        return loadingModList;
    }
}
