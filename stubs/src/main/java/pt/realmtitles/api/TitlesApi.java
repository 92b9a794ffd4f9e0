// Stand-in for the realmtitles mod's TitlesApi: the titles granted to each player, as JSON.
package pt.realmtitles.api;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import com.google.gson.Gson;

import net.minecraft.server.MinecraftServer;

public final class TitlesApi {
    public static final int VERSION = 1;
    private static final Map<UUID, List<Title>> GRANTED = new HashMap<>();

    private TitlesApi() {
    }

    private record Title(String id, String titleId, String name, String description, long grantedAt, long expiresAt) {
    }

    // Grants the title now, for that many minutes (0: permanent), replacing an earlier grant of it.
    public static void grant(UUID owner, String name, String description, long minutes) {
        long now = System.currentTimeMillis();
        String titleId = UUID.nameUUIDFromBytes(name.getBytes()).toString();
        List<Title> titles = GRANTED.computeIfAbsent(owner, key -> new ArrayList<>());
        titles.removeIf(title -> title.titleId().equals(titleId));
        titles.add(new Title(UUID.randomUUID().toString(), titleId, name, description, now,
                minutes == 0L ? 0L : now + minutes * 60_000L));
    }

    public static String activeTitlesJson(MinecraftServer server, UUID owner) {
        return new Gson().toJson(GRANTED.getOrDefault(owner, List.of()));
    }
}
