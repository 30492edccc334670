// Stand-in for Fabric Loader (stubs/): the loader is not served here; only what universemod calls.
package net.fabricmc.loader.api;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.function.Consumer;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.datagen.v1.DataGeneratorEntrypoint;
import net.fabricmc.fabric.api.datagen.v1.FabricDataGenerator;

/** The mods on the class path (their fabric.mod.json files) and their entrypoints. */
public final class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();
    private volatile Path gameDir = Path.of(System.getProperty("universemod.gameDir", "run"));
    private boolean initialized;

    public static FabricLoader getInstance() {
        return INSTANCE;
    }

    public Path getGameDir() { return gameDir; }
    public void setGameDir(Path gameDir) { this.gameDir = gameDir; }

    public Path getConfigDir() {
        return gameDir.resolve("config");
    }

    /** Creates each mod's entrypoint objects under {@code key}, calls them in turn and returns them. */
    public <T> List<T> invokeEntrypoints(String key, Class<T> type, Consumer<T> call) {
        List<T> invoked = new ArrayList<>();
        try {
            Enumeration<URL> mods = FabricLoader.class.getClassLoader().getResources("fabric.mod.json");
            while (mods.hasMoreElements()) {
                JsonObject mod;
                try (InputStream in = mods.nextElement().openStream()) {
                    mod = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
                }
                JsonObject entrypoints = mod.getAsJsonObject("entrypoints");
                if (entrypoints == null || !entrypoints.has(key)) continue;
                for (JsonElement e : entrypoints.getAsJsonArray(key)) {
                    T entrypoint = type.cast(Class.forName(e.getAsString()).getDeclaredConstructor().newInstance());
                    call.accept(entrypoint);
                    invoked.add(entrypoint);
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Could not create an entrypoint of " + key, e);
        }
        return invoked;
    }

    /** Calls the {@code main} entrypoints, then on a client the {@code client} ones; once per run. */
    public synchronized void initialize(boolean client) {
        if (initialized) return;
        initialized = true;
        invokeEntrypoints("main", ModInitializer.class, ModInitializer::onInitialize);
        if (client) invokeEntrypoints("client", ClientModInitializer.class, ClientModInitializer::onInitializeClient);
    }

    /** A datagen run: calls the {@code fabric-datagen} entrypoints with a generator for {@code output}. */
    public List<DataGeneratorEntrypoint> runDatagen(Path output) {
        FabricDataGenerator generator = new FabricDataGenerator(output);
        return invokeEntrypoints("fabric-datagen", DataGeneratorEntrypoint.class,
                e -> e.onInitializeDataGenerator(generator));
    }
}
