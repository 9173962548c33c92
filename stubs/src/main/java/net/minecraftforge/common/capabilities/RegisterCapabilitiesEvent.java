// Stand-in for the host API; not the real library.
package net.minecraftforge.common.capabilities;

import net.minecraftforge.eventbus.api.Event;

/** Fired on each mod bus while loading; registering a type makes its capability usable. */
public class RegisterCapabilitiesEvent extends Event {
    public <T> void register(Class<T> type) {
        CapabilityManager.get(type.getName()).markRegistered();
    }
}
