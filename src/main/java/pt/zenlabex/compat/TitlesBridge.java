/*
 * Adds the owner's active titles to a view map when the "realmtitles" mod is loaded, and may only
 * be called on the server thread. titlesAsOf records the time the titles were filtered against,
 * and titlesStatus separates available from unavailable.
 */
package pt.zenlabex.compat;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.neoforged.fml.ModList;

public final class TitlesBridge {
    private TitlesBridge() {
    }

    public static void addTo(Map<String, Object> view, MinecraftServer server, UUID owner) {
        if (server == null || !server.isSameThread() || owner == null) {
            throw new IllegalArgumentException();
        }
        if (!ModList.get().isLoaded("realmtitles")) {
            return;
        }
        long now = System.currentTimeMillis();
        // Defaults are written first, so a failed read still leaves titlesAsOf and an empty titles
        // list.
        view.put("titlesAsOf", now);
        view.put("titles", List.of());
        try {
            view.put("titles", TitlesApiReader.read(server, owner, now,
                    TitlesBridge.class.getClassLoader()));
            view.put("titlesStatus", "available");
        } catch (RuntimeException | LinkageError unavailable) {
            view.put("titlesStatus", "unavailable");
        }
    }
}
