/*
 * Adds the marriage status of owner as seen by viewer to a view map, by calling the static
 * statusJson method of the "realmmarriage" API through reflection. Nothing is added when that mod
 * is not loaded. Any failure, including a VERSION other than 1, stores a map with status
 * UNAVAILABLE instead.
 */
package pt.zenlabex.compat;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.neoforged.fml.ModList;

public final class MarriageBridge {
    private MarriageBridge() {
    }

    public static void addTo(Map<String, Object> view, MinecraftServer server, UUID owner, UUID viewer) {
        if (!ModList.get().isLoaded("realmmarriage")) {
            return;
        }
        try {
            Class<?> api = Class.forName("pt.realmmarriage.api.MarriageApi");
            if (api.getField("VERSION").getInt(null) != 1) {
                throw new IllegalStateException();
            }
            String json = (String) api.getMethod("statusJson", MinecraftServer.class, UUID.class, UUID.class)
                    .invoke(null, server, owner, viewer);
            // Null replies and replies longer than 2048 characters are refused before parsing.
            if (json == null || json.length() > 2048) {
                throw new IllegalStateException();
            }
            JsonObject result = JsonParser.parseString(json).getAsJsonObject();
            // A missing status makes get return null, and the NullPointerException that follows
            // lands in the catch below like any other unknown status.
            if (!Set.of("SINGLE", "ENGAGED", "MARRIED", "DIVORCED")
                    .contains(result.get("status").getAsString())) {
                throw new IllegalStateException();
            }
            view.put("marriage", result);
        } catch (ReflectiveOperationException | RuntimeException | LinkageError exception) {
            view.put("marriage", Map.of("status", "UNAVAILABLE"));
        }
    }
}
