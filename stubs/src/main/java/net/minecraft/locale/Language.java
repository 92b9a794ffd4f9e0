// Stand-in for Minecraft's Language: every assets/*/lang/en_us.json found in the classpath's folders.
package net.minecraft.locale;

import java.io.IOException;
import java.io.Reader;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Stream;

import com.google.gson.Gson;

public class Language {
    /**
     * Built once, when the class loads, from the English files only; the game's Language instance
     * follows the selected language and is replaced when resources reload.
     */
    private static final Language INSTANCE = new Language();

    private final Map<String, String> entries = new HashMap<>();

    @SuppressWarnings("unchecked")
    private Language() {
        try {
            for (URL assets : Collections.list(Language.class.getClassLoader().getResources("assets"))) {
                try (Stream<Path> namespaces = Files.list(Path.of(assets.toURI()))) {
                    for (Path file : namespaces.map(folder -> folder.resolve("lang/en_us.json")).filter(Files::exists).toList()) {
                        try (Reader reader = Files.newBufferedReader(file)) {
                            entries.putAll(new Gson().fromJson(reader, Map.class));
                        }
                    }
                }
            }
        } catch (IOException | URISyntaxException error) {
            throw new IllegalStateException("Cannot read the language files", error);
        }
    }

    public static Language getInstance() {
        return INSTANCE;
    }

    public String getOrDefault(String key) {
        return entries.getOrDefault(key, key);
    }
}
