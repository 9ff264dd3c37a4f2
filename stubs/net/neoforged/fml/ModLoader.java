package net.neoforged.fml;

import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Stream;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;

// Stands in for NeoForge's mod loader: constructs the @Mod class and registers on the game's bus
// the @EventBusSubscriber classes of its package for the running side, found by listing the
// package's compiled classes, as the game scans the mod's jar.
public final class ModLoader {

    private ModLoader() {
    }

    public static Object load(Class<?> modClass, Dist dist) throws Exception {
        String modId = modClass.getAnnotation(Mod.class).value();
        Object mod = modClass.getDeclaredConstructor().newInstance();

        Path location = Path.of(modClass.getProtectionDomain().getCodeSource().getLocation().toURI());
        Path root = Files.isDirectory(location) ? location : FileSystems.newFileSystem(location).getPath("/");
        List<Path> files;
        try (Stream<Path> listing = Files.list(root.resolve(modClass.getPackageName().replace('.', '/')))) {
            files = listing.toList();
        }
        for (Path file : files) {
            String name = file.getFileName().toString();
            if (!name.endsWith(".class")) {
                continue;
            }
            Class<?> type = Class.forName(modClass.getPackageName() + "." + name.replace(".class", ""),
                    false, modClass.getClassLoader());
            EventBusSubscriber subscriber = type.getAnnotation(EventBusSubscriber.class);
            if (subscriber != null && subscriber.modid().equals(modId)
                    && Arrays.asList(subscriber.value()).contains(dist)) {
                NeoForge.EVENT_BUS.register(type);
            }
        }
        return mod;
    }
}
