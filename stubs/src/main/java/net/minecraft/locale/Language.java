// Stand-in for the host API; not the real library.
package net.minecraft.locale;

import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import net.minecraftforge.fml.loading.FMLLoader;

/** The game's language (en_us): every present mod's assets/<modid>/lang/en_us.json on the class path. */
public class Language {
    private static Language instance;
    private final Map<String, String> translations = new HashMap<>();

    private Language() {
        try {
            for (String modId : FMLLoader.getLoadingModList().getModIds()) {
                String file = "assets/" + modId + "/lang/en_us.json";
                for (URL url : Collections.list(ClassLoader.getSystemClassLoader().getResources(file))) {
                    try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                        JsonParser.parseReader(reader).getAsJsonObject().entrySet()
                                .forEach(entry -> translations.put(entry.getKey(), entry.getValue().getAsString()));
                    }
                }
            }
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }

    public static synchronized Language getInstance() {
        if (instance == null) instance = new Language();
        return instance;
    }

    /** The translation, or the key itself when no language file has it (as the game shows it). */
    public String getOrDefault(String key) { return translations.getOrDefault(key, key); }
}
