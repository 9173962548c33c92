// Stand-in for the host API (compile surface); not the real library.
package net.minecraftforge.fml;

import java.util.function.Supplier;
import net.minecraftforge.api.distmarker.Dist;

public final class DistExecutor {
    public static void unsafeRunWhenOn(Dist p0, Supplier<Runnable> p1) { }
}
