// Stand-in for the host API (compile surface); not the real library.
package net.minecraftforge.common.capabilities;

import net.minecraftforge.common.util.LazyOptional;

public class Capability<T> {
    public <R> LazyOptional<R> orEmpty(Capability<R> p0, LazyOptional<T> p1) { return null; }
}
