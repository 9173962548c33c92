// Stand-in for the host API; not the real library. The launcher's part: applies the mod's mixin config.
package net.minecraftforge.fml.loading.mixin;

import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.security.ProtectionDomain;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;
import org.spongepowered.asm.mixin.transformer.IMixinTransformerFactory;
import org.spongepowered.asm.service.MixinService;

/** Java agent (`-javaagent:stubs.jar[=config.json]`): boots Mixin and transforms classes as they load. */
public final class MixinAgent {
    private static final String[] SKIP = {"java/", "jdk/", "sun/", "org/spongepowered/", "org/objectweb/"};

    private MixinAgent() {}

    public static void premain(String args, Instrumentation inst) {
        MixinBootstrap.init();
        MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
        Mixins.addConfiguration(args == null || args.isBlank() ? "tacz_deadeye.mixins.json" : args.trim());
        AgentMixinService service = (AgentMixinService) MixinService.getService();
        service.gotoPhase(MixinEnvironment.Phase.DEFAULT); // in PREINIT no mixin would apply
        IMixinTransformer transformer = service.internal(IMixinTransformerFactory.class).createTransformer();
        inst.addTransformer(new ClassFileTransformer() {
            @Override public byte[] transform(ClassLoader loader, String className, Class<?> redefined,
                    ProtectionDomain domain, byte[] bytes) {
                if (className == null || redefined != null || loader == null) return null;
                for (String prefix : SKIP) if (className.startsWith(prefix)) return null;
                String name = className.replace('/', '.');
                try {
                    byte[] out = transformer.transformClassBytes(name, name, bytes);
                    return out == bytes ? null : out;
                } catch (Throwable t) {
                    // The JVM silently ignores a transformer that throws, so say it here.
                    System.err.println("[mixin agent] transforming " + name + " failed:");
                    t.printStackTrace();
                    return null;
                }
            }
        });
    }
}
