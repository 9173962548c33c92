// Stand-in for the host API; not the real library.
package net.minecraft.client.sounds;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletionException;
import java.util.concurrent.ThreadLocalRandom;
import net.minecraft.client.resources.sounds.Sound;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.resources.sounds.TickableSoundInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.fml.loading.FMLLoader;

/**
 * Plays sounds without an audio device: finds the sound event in the present mods'
 * assets/<modid>/sounds.json (an unknown event does not play), opens the sound's file (through the
 * instance when the sound streams; a file that fails to load does not play), reads a tick's worth of
 * audio from it every tick until it ends, the sound is stopped or its tickable reports stopped; and
 * records every sound started.
 */
public class SoundManager {
    private final SoundBufferLibrary library = new SoundBufferLibrary();
    private final Map<ResourceLocation, List<Sound>> events = loadSoundEvents();
    private final Map<SoundInstance, Playing> active = new LinkedHashMap<>();
    private final List<SoundInstance> played = new ArrayList<>();

    private record Playing(AudioStream stream, int bytesPerTick) {
        Playing(AudioStream stream) {
            this(stream, Math.max(1, Math.round(stream.m_6206_().getFrameRate() * stream.m_6206_().getFrameSize() / 20.0F)));
        }
    }

    private static Map<ResourceLocation, List<Sound>> loadSoundEvents() {
        Map<ResourceLocation, List<Sound>> events = new HashMap<>();
        try {
            for (String modId : FMLLoader.getLoadingModList().getModIds()) {
                for (URL url : Collections.list(ClassLoader.getSystemClassLoader().getResources("assets/" + modId + "/sounds.json"))) {
                    try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                        for (Map.Entry<String, JsonElement> event : JsonParser.parseReader(reader).getAsJsonObject().entrySet()) {
                            List<Sound> sounds = new ArrayList<>();
                            for (JsonElement entry : event.getValue().getAsJsonObject().getAsJsonArray("sounds")) {
                                JsonObject object = entry.isJsonObject() ? entry.getAsJsonObject() : null;
                                String name = object != null ? object.get("name").getAsString() : entry.getAsString();
                                ResourceLocation location = name.contains(":") ? new ResourceLocation(name) : new ResourceLocation(modId, name);
                                sounds.add(new Sound(location, object != null && object.has("stream") && object.get("stream").getAsBoolean()));
                            }
                            events.put(new ResourceLocation(modId, event.getKey()), sounds);
                        }
                    }
                }
            }
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
        return events;
    }

    public void m_120367_(SoundInstance instance) { // play
        if (active.containsKey(instance) || instance instanceof TickableSoundInstance t && t.m_7801_()) {
            return;
        }
        List<Sound> sounds = events.getOrDefault(instance.getSoundEvent().m_11660_(), List.of());
        if (sounds.isEmpty()) {
            return;
        }
        Sound sound = sounds.get(ThreadLocalRandom.current().nextInt(sounds.size()));
        AudioStream stream;
        try {
            stream = (sound.shouldStream()
                    ? instance.getStream(library, sound, instance.isLooping())
                    : library.m_120204_(sound.m_119790_(), instance.isLooping())).join();
        } catch (CompletionException | java.util.concurrent.CancellationException failed) {
            return;
        }
        played.add(instance);
        active.put(instance, new Playing(stream));
    }

    public void m_120399_(SoundInstance instance) { // stop
        Playing playing = active.remove(instance);
        if (playing != null) {
            try {
                playing.stream.close();
            } catch (IOException ignored) {
                // nothing to release
            }
        }
    }

    public boolean m_120403_(SoundInstance instance) { return active.containsKey(instance); } // isActive

    /** One client tick: tickable sounds tick, each sound plays a tick of its stream, stopped and ended sounds end. */
    public void tick() {
        for (SoundInstance instance : List.copyOf(active.keySet())) {
            Playing playing = active.get(instance);
            if (instance instanceof TickableSoundInstance tickable && !tickable.m_7801_()) {
                tickable.m_7788_();
            }
            boolean ended;
            try {
                ended = playing.stream().m_7118_(playing.bytesPerTick()).remaining() == 0;
            } catch (IOException failed) {
                ended = true;
            }
            if (ended || instance instanceof TickableSoundInstance t && t.m_7801_()) {
                m_120399_(instance);
            }
        }
    }

    /** Host control: every sound started, in order. */
    public List<SoundInstance> getPlayed() { return played; }

    /** Host control: the sounds playing now. */
    public List<SoundInstance> getActive() { return List.copyOf(active.keySet()); }
}
