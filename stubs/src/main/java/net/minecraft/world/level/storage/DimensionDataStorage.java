// Stand-in for Minecraft's DimensionDataStorage: one SavedData per name, kept in <world>/data/<name>.dat.
package net.minecraft.world.level.storage;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.world.level.saveddata.SavedData;

public class DimensionDataStorage {
    private final Map<String, SavedData> cache = new LinkedHashMap<>();
    private final Path dataFolder;

    public DimensionDataStorage(Path dataFolder) {
        this.dataFolder = dataFolder;
    }

    @SuppressWarnings("unchecked")
    public <T extends SavedData> T computeIfAbsent(SavedData.Factory<T> factory, String name) {
        T data = (T) cache.get(name);
        if (data == null) {
            data = read(factory, name);
            if (data == null) {
                data = factory.constructor().get();
            }
            cache.put(name, data);
        }
        return data;
    }

    private <T extends SavedData> T read(SavedData.Factory<T> factory, String name) {
        Path file = dataFolder.resolve(name + ".dat");
        if (Files.exists(file)) {
            try {
                return factory.deserializer().apply(NbtIo.read(file), null);
            } catch (Exception error) {
                System.err.println("Error loading saved data: " + name + ": " + error);
            }
        }
        return null;
    }

    public void save() {
        cache.forEach((name, data) -> {
            if (data.isDirty()) {
                try {
                    Files.createDirectories(dataFolder);
                    // Minecraft nests this tag under "data" with a data version and compresses the
                    // file; the bare tag is written here.
                    NbtIo.write(data.save(new CompoundTag(), null), dataFolder.resolve(name + ".dat"));
                } catch (IOException error) {
                    // Minecraft logs a failed write instead of throwing.
                    throw new UncheckedIOException(error);
                }
                data.setDirty(false);
            }
        });
    }
}
