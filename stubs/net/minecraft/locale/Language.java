// Stand-in for Minecraft (stubs/): the game is not served here; only what universemod calls.
package net.minecraft.locale;

import com.google.gson.Gson;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

/** The en_us translations of each mod's assets/<mod id>/lang/en_us.json on the class path. */
public final class Language {
    private static Language instance;
    private final Map<String, String> entries = new HashMap<>();

    public static synchronized Language getInstance() {
        if (instance == null) instance = load();
        return instance;
    }

    @SuppressWarnings("unchecked")
    private static Language load() {
        Language lang = new Language();
        try {
            ClassLoader cl = Language.class.getClassLoader();
            // The namespaces are the mods' ids, as their fabric.mod.json files name them.
            java.util.Set<String> namespaces = new java.util.LinkedHashSet<>();
            for (Enumeration<URL> mods = cl.getResources("fabric.mod.json"); mods.hasMoreElements(); ) {
                try (InputStream in = mods.nextElement().openStream()) {
                    namespaces.add((String) new Gson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), Map.class).get("id"));
                }
            }
            // Only the mods' own en_us files are read here, so a vanilla key comes back as the key
            // itself; the game also loads its own language files.
            for (String namespace : namespaces) {
                Enumeration<URL> urls = cl.getResources("assets/" + namespace + "/lang/en_us.json");
                while (urls.hasMoreElements()) {
                    try (InputStream in = urls.nextElement().openStream()) {
                        lang.entries.putAll(new Gson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), Map.class));
                    }
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("Can't read the language files", e);
        }
        return lang;
    }

    public String getOrDefault(String key) {
        return entries.getOrDefault(key, key);
    }
}
