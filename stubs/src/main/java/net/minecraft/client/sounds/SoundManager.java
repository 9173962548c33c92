// Stand-in for the host API; not the real library.
package net.minecraft.client.sounds;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletionException;
import net.minecraft.client.resources.sounds.Sound;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.resources.sounds.TickableSoundInstance;

/**
 * Plays sounds without an audio device: opens each sound's stream (so a sound whose stream load
 * fails never plays), keeps it active until stopped, its tickable reports stopped, or (not looping)
 * its placeholder length has run; and records every sound started.
 */
public class SoundManager {
    private final SoundBufferLibrary library = new SoundBufferLibrary();
    private final Map<SoundInstance, Playing> active = new LinkedHashMap<>();
    private final List<SoundInstance> played = new ArrayList<>();

    private static final class Playing {
        final AudioStream stream;
        int ticksLeft;

        Playing(AudioStream stream, int ticksLeft) {
            this.stream = stream;
            this.ticksLeft = ticksLeft;
        }
    }

    public void m_120367_(SoundInstance instance) { // play
        if (active.containsKey(instance) || instance instanceof TickableSoundInstance t && t.m_7801_()) {
            return;
        }
        AudioStream stream;
        try {
            stream = instance.getStream(library, new Sound(instance.getSoundEvent().m_11660_()), instance.isLooping()).join();
        } catch (CompletionException | java.util.concurrent.CancellationException failed) {
            return;
        }
        played.add(instance);
        active.put(instance, new Playing(stream, SoundBufferLibrary.PLACEHOLDER_SECONDS * 20));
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

    /** One client tick: tickable sounds tick, stopped and finished sounds end. */
    public void tick() {
        for (SoundInstance instance : List.copyOf(active.keySet())) {
            Playing playing = active.get(instance);
            if (instance instanceof TickableSoundInstance tickable && !tickable.m_7801_()) {
                tickable.m_7788_();
            }
            boolean finished = !instance.isLooping() && --playing.ticksLeft <= 0;
            if (finished || instance instanceof TickableSoundInstance t && t.m_7801_()) {
                m_120399_(instance);
            }
        }
    }

    /** Host control: every sound started, in order. */
    public List<SoundInstance> getPlayed() { return played; }

    /** Host control: the sounds playing now. */
    public List<SoundInstance> getActive() { return List.copyOf(active.keySet()); }
}
