// Stand-in for Fabric Loader (stubs/): the loader is not served here; this boots the served Mixin library itself.
package net.fabricmc.loader.launch;

import java.io.IOException;
import java.io.InputStream;

import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

/**
 * Loads the game and the mods itself, child-first, passing each class's bytes through the Mixin
 * transformer; everything else (the JDK, this loader, Mixin, LWJGL, slf4j, Gson, JUnit) comes from
 * the parent.
 */
final class KnotClassLoader extends ClassLoader {
    private static final String[] OWN = {"net.minecraft.", "com.mojang.", "dravedex.", "net.fabricmc.api.",
            "net.fabricmc.fabric.", "net.fabricmc.loader.api."};
    private final IMixinTransformer transformer;

    static {
        registerAsParallelCapable();
    }

    KnotClassLoader(ClassLoader parent, IMixinTransformer transformer) {
        super("knot", parent);
        this.transformer = transformer;
    }

    static boolean isOwn(String name) {
        for (String prefix : OWN) if (name.startsWith(prefix)) return true;
        return false;
    }

    /** The class file as it stands on the class path, read through the host's own loader. */
    byte[] originalBytes(String name) throws IOException {
        try (InputStream in = getParent().getResourceAsStream(name.replace('.', '/') + ".class")) {
            return in == null ? null : in.readAllBytes();
        }
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        if (!isOwn(name)) return super.loadClass(name, resolve);
        synchronized (getClassLoadingLock(name)) {
            Class<?> c = findLoadedClass(name);
            if (c == null) {
                byte[] bytes;
                try {
                    bytes = originalBytes(name);
                } catch (IOException e) {
                    throw new ClassNotFoundException(name, e);
                }
                bytes = transformer.transformClassBytes(name, name, bytes);
                if (bytes == null) throw new ClassNotFoundException(name);
                c = defineClass(name, bytes, 0, bytes.length);
            }
            if (resolve) resolveClass(c);
            return c;
        }
    }
}
