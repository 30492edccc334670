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

/** The en_us translations of every assets/<namespace>/lang/en_us.json on the class path. */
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
            for (String namespace : new String[]{"universemod"}) {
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
