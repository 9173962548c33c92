// Stand-in for the host API; not the real library.
package net.minecraftforge.registries;

import net.minecraftforge.eventbus.api.Event;

/** Fired on each mod bus while loading: the time for deferred registry entries to be created. */
public class RegisterEvent extends Event {
}
