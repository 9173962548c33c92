// Stand-in for the host API (compile surface); not the real library.
package net.minecraftforge.registries;

import java.util.function.Supplier;
import net.minecraftforge.eventbus.api.IEventBus;

public class DeferredRegister<T> {
    public static <B> DeferredRegister<B> create(IForgeRegistry<B> p0, String p1) { return null; }
    public void register(IEventBus p0) { }
    public <I extends T> RegistryObject<I> register(String p0, Supplier<? extends I> p1) { return null; }
}
