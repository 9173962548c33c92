// Stand-in for the host API; not the real library.
package net.minecraftforge.eventbus.api;

import java.lang.reflect.Type;

/** An event whose handlers are chosen by its type argument, such as AttachCapabilitiesEvent&lt;Entity&gt;. */
public interface IGenericEvent<T> {
    Type getGenericType();
}
