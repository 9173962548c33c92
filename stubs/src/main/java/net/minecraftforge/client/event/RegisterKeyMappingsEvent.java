// Stand-in for the host API; not the real library.
package net.minecraftforge.client.event;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.KeyMapping;
import net.minecraftforge.eventbus.api.Event;

/** Mod-bus event: mods list their key mappings for the controls menu. */
public class RegisterKeyMappingsEvent extends Event {
    private final List<KeyMapping> registered = new ArrayList<>();

    public void register(KeyMapping mapping) { registered.add(mapping); }

    public List<KeyMapping> getRegistered() { return registered; }
}
