// Stand-in for Fabric Loader (stubs/): the loader is not served here; this boots the served Mixin library itself.
package net.fabricmc.loader.launch;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;

/**
 * The start of every run: boots Mixin with the mixin configs that the class path's fabric.mod.json
 * files name, makes the class loader that loads the game and the mods through the Mixin
 * transformer, and runs the given main class inside it. This class never names a game or mod class.
 */
public final class Knot {
    private static KnotClassLoader loader;

    private Knot() {
    }

    static KnotClassLoader loader() {
        return loader;
    }

    /** Boots Mixin and the class loader once; later calls return the same loader. */
    public static synchronized ClassLoader boot(boolean client) throws Exception {
        if (loader != null) return loader;
        System.setProperty("mixin.service", MixinServiceKnot.class.getName());
        MixinBootstrap.init();
        MixinEnvironment.getDefaultEnvironment()
                .setSide(client ? MixinEnvironment.Side.CLIENT : MixinEnvironment.Side.SERVER);
        ClassLoader host = Knot.class.getClassLoader();
        Enumeration<URL> mods = host.getResources("fabric.mod.json");
        while (mods.hasMoreElements()) {
            try (InputStream in = mods.nextElement().openStream()) {
                JsonObject mod = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
                if (mod.has("mixins")) mod.getAsJsonArray("mixins").forEach(m -> Mixins.addConfiguration(m.getAsString()));
            }
        }
        // Mixin applies nothing before the DEFAULT phase, and only this package-private method moves there.
        Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
        gotoPhase.setAccessible(true);
        gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
        loader = new KnotClassLoader(host, MixinServiceKnot.transformer());
        return loader;
    }

    /** {@code client|server <main class> args...}: runs the main class inside the loader. */
    public static void main(String[] args) throws Exception {
        ClassLoader cl = boot(args[0].equals("client"));
        Thread.currentThread().setContextClassLoader(cl);
        String[] rest = java.util.Arrays.copyOfRange(args, 2, args.length);
        Class.forName(args[1], true, cl).getMethod("main", String[].class).invoke(null, (Object) rest);
    }
}
