// Stand-in for the host API; not the real library.
package net.minecraftforge.fml;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.capabilities.RegisterCapabilitiesEvent;
import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ConfigTracker;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.registries.RegisterEvent;
import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Opcodes;

/**
 * Loads the mods on the class path as Forge does: finds each mod's classes next to its
 * META-INF/mods.toml, constructs its @Mod class with its own mod event bus, registers its
 * @Mod.EventBusSubscriber classes on their bus and side, then runs the loading events and loads
 * the CLIENT and COMMON configs.
 */
public final class ModLoader {
    private static final String MOD = "Lnet/minecraftforge/fml/common/Mod;";
    private static final String SUBSCRIBER = "Lnet/minecraftforge/fml/common/Mod$EventBusSubscriber;";
    private static final Map<String, IEventBus> MOD_BUSES = new LinkedHashMap<>();
    private static Dist dist;

    private ModLoader() {
    }

    public static Dist dist() { return dist; }

    public static IEventBus modEventBus(String modId) { return MOD_BUSES.get(modId); }

    /** Loads every mod once; gameDir holds config/ and the world. */
    public static synchronized void loadMods(Path gameDir, Dist side) {
        if (dist != null) throw new IllegalStateException("Mods are already loaded");
        dist = side;
        System.setProperty("fml.gameDir", gameDir.toAbsolutePath().toString());
        List<ScannedClass> scanned = new ArrayList<>();
        try {
            for (URL url : Collections.list(ClassLoader.getSystemClassLoader().getResources("META-INF/mods.toml"))) {
                scanned.addAll(scan(url));
            }
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
        for (ScannedClass mod : scanned) {
            if (mod.modId == null) continue;
            IEventBus modBus = new EventBus();
            MOD_BUSES.put(mod.modId, modBus);
            ModLoadingContext.get().setActiveModId(mod.modId);
            try {
                Class.forName(mod.name).getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException exception) {
                throw new IllegalStateException("Failed to construct mod " + mod.modId, exception);
            }
            for (ScannedClass subscriber : scanned) {
                // A subscriber with no modid is registered once for each mod found on the class
                // path, in any jar or root; Forge matches such a subscriber only against the mod
                // file it comes from.
                String owner = subscriber.subscriberModId == null || subscriber.subscriberModId.isEmpty() ? mod.modId : subscriber.subscriberModId;
                if (!subscriber.subscriber || !owner.equals(mod.modId) || !subscriber.dists.contains(side.name())) continue;
                try {
                    Class<?> type = Class.forName(subscriber.name);
                    ("MOD".equals(subscriber.bus) ? modBus : MinecraftForge.EVENT_BUS).register(type);
                } catch (ClassNotFoundException exception) {
                    throw new IllegalStateException(exception);
                }
            }
            ModLoadingContext.get().setActiveModId(null);
        }
        MOD_BUSES.values().forEach(bus -> bus.post(new RegisterCapabilitiesEvent()));
        // Each mod bus gets a single RegisterEvent here, and no setup events such as
        // FMLCommonSetupEvent follow; Forge posts RegisterEvent once per registry and then runs
        // its setup events.
        MOD_BUSES.values().forEach(bus -> bus.post(new RegisterEvent()));
        // No SERVER config is loaded by this loader; Forge loads those from the world's
        // serverconfig folder when a server starts.
        ConfigTracker.INSTANCE.loadConfigs(ModConfig.Type.COMMON, FMLPaths.CONFIGDIR.get());
        if (side == Dist.CLIENT) {
            ConfigTracker.INSTANCE.loadConfigs(ModConfig.Type.CLIENT, FMLPaths.CONFIGDIR.get());
            MOD_BUSES.values().forEach(bus -> bus.post(new net.minecraftforge.client.event.RegisterKeyMappingsEvent()));
        }
    }

    /** The annotated classes under the class path root that holds this mods.toml. */
    private static List<ScannedClass> scan(URL modsToml) throws IOException {
        List<ScannedClass> found = new ArrayList<>();
        if ("jar".equals(modsToml.getProtocol())) {
            try (JarFile jar = ((JarURLConnection) modsToml.openConnection()).getJarFile()) {
                for (JarEntry entry : Collections.list(jar.entries())) {
                    if (!entry.getName().endsWith(".class")) continue;
                    try (InputStream in = jar.getInputStream(entry)) {
                        read(in.readAllBytes(), found);
                    }
                }
            }
            return found;
        }
        Path root;
        try {
            root = Path.of(modsToml.toURI()).getParent().getParent();
        } catch (URISyntaxException exception) {
            throw new IOException(exception);
        }
        try (Stream<Path> files = Files.walk(root)) {
            for (Path file : (Iterable<Path>) files.filter(path -> path.toString().endsWith(".class"))::iterator) {
                read(Files.readAllBytes(file), found);
            }
        }
        return found;
    }

    private static void read(byte[] bytes, List<ScannedClass> found) {
        ScannedClass scanned = new ScannedClass();
        new ClassReader(bytes).accept(new ClassVisitor(Opcodes.ASM9) {
            @Override
            public void visit(int version, int access, String name, String signature, String superName, String[] interfaces) {
                scanned.name = name.replace('/', '.');
            }

            @Override
            public AnnotationVisitor visitAnnotation(String descriptor, boolean visible) {
                if (MOD.equals(descriptor)) return new AnnotationVisitor(Opcodes.ASM9) {
                    @Override
                    public void visit(String name, Object value) { scanned.modId = (String) value; }
                };
                if (!SUBSCRIBER.equals(descriptor)) return null;
                scanned.subscriber = true;
                return new AnnotationVisitor(Opcodes.ASM9) {
                    @Override
                    public void visit(String name, Object value) {
                        if ("modid".equals(name)) scanned.subscriberModId = (String) value;
                    }

                    @Override
                    public void visitEnum(String name, String descriptor, String value) {
                        if ("bus".equals(name)) scanned.bus = value;
                    }

                    @Override
                    public AnnotationVisitor visitArray(String name) {
                        scanned.dists.clear();
                        return new AnnotationVisitor(Opcodes.ASM9) {
                            @Override
                            public void visitEnum(String name, String descriptor, String value) { scanned.dists.add(value); }
                        };
                    }
                };
            }
        }, ClassReader.SKIP_CODE);
        if (scanned.modId != null || scanned.subscriber) found.add(scanned);
    }

    private static final class ScannedClass {
        String name;
        String modId;
        boolean subscriber;
        String subscriberModId;
        String bus = "FORGE";
        final List<String> dists = new ArrayList<>(List.of("CLIENT", "DEDICATED_SERVER"));
    }
}
