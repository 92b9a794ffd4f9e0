// Stand-in for Minecraft's Registry: maps ids to entries and back.
package net.minecraft.core;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class Registry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<ResourceLocation, T> byLocation = new LinkedHashMap<>();
    private final Map<T, ResourceLocation> byValue = new HashMap<>();

    public Registry(ResourceKey<? extends Registry<T>> key) {
        this.key = key;
    }

    /**
     * Registering an id twice silently replaces its entry here, while the game refuses duplicate
     * ids.
     */
    public static <V> V register(Registry<? super V> registry, ResourceLocation location, V value) {
        registry.byLocation.put(location, value);
        registry.byValue.put(value, location);
        return value;
    }

    public ResourceKey<? extends Registry<T>> key() {
        return key;
    }

    public ResourceLocation getKey(T value) {
        return byValue.get(value);
    }

    public T get(ResourceLocation location) {
        return byLocation.get(location);
    }

    public Set<ResourceLocation> keySet() {
        return byLocation.keySet();
    }
}
