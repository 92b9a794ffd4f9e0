/*
 * Fetches a player's active titles from the "realmtitles" API and turns the JSON reply into
 * PublicTitle records. read loads the API through the given class loader, checks that VERSION is a
 * static int equal to 1 and that activeTitlesJson is static and returns String, then calls it and
 * hands the reply to parse. parse walks the whole document token by token and rejects anything
 * unexpected. Any failure in read surfaces as an IllegalStateException with titles_unavailable.
 */
package pt.zenlabex.compat;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import java.io.IOException;
import java.io.StringReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import pt.zenlabex.domain.PublicTitle;

public final class TitlesApiReader {
    private static final Set<String> FIELDS = Set.of(
            "id", "titleId", "name", "description", "grantedAt", "expiresAt");

    private TitlesApiReader() {
    }

    public static List<PublicTitle> read(Object server, UUID owner,
            long now, ClassLoader loader) {
        try {
            if (server == null || owner == null || now < 0) {
                throw new IllegalArgumentException();
            }
            // The server class is looked up through the given loader rather than imported, so the
            // method lookup and the isInstance check use the class that loader sees.
            Class<?> serverType = Class.forName("net.minecraft.server.MinecraftServer", false, loader);
            Class<?> api = Class.forName("pt.realmtitles.api.TitlesApi", true, loader);
            Field version = api.getField("VERSION");
            Method method = api.getMethod("activeTitlesJson", serverType, UUID.class);
            if (version.getType() != int.class || !Modifier.isStatic(version.getModifiers())
                    || version.getInt(null) != 1
                    || method.getReturnType() != String.class
                    || !Modifier.isStatic(method.getModifiers())
                    || !serverType.isInstance(server)) {
                throw new IllegalArgumentException();
            }
            // A null reply is passed on and refused by parse.
            return parse((String) method.invoke(null, server, owner), now);
        } catch (ReflectiveOperationException | RuntimeException | LinkageError exception) {
            throw new IllegalStateException("gui.zenlabex.titles_unavailable", exception);
        }
    }

    // Strict parse: an array of at most 16 objects, each with exactly the known fields.
    static List<PublicTitle> parse(String json, long now) {
        // The reply is capped at 32 * 1024 = 32768 characters.
        if (json == null || json.length() > 32 * 1024 || now < 0) {
            throw new IllegalArgumentException();
        }
        try (JsonReader reader = new JsonReader(new StringReader(json))) {
            // Strict mode refuses lenient syntax such as comments, unquoted names and single
            // quotes.
            reader.setLenient(false);
            reader.beginArray();
            List<PublicTitle> result = new ArrayList<>();
            Set<UUID> ids = new HashSet<>();
            Set<UUID> titleIds = new HashSet<>();
            int count = 0;
            while (reader.hasNext()) {
                // The count is checked before each element is read, so a 17th element fails the
                // whole reply.
                if (++count > 16) {
                    throw new IllegalArgumentException();
                }
                reader.beginObject();
                Set<String> fields = new HashSet<>();
                String id = null;
                String titleId = null;
                String name = null;
                String description = null;
                // The -1 defaults are never used for a title, because the field-set check below
                // requires both timestamps to be present.
                long grantedAt = -1;
                long expiresAt = -1;
                while (reader.hasNext()) {
                    String field = reader.nextName();
                    if (!FIELDS.contains(field) || !fields.add(field)) {
                        throw new IllegalArgumentException();
                    }
                    switch (field) {
                        case "id" -> id = string(reader);
                        case "titleId" -> titleId = string(reader);
                        case "name" -> name = string(reader);
                        case "description" -> description = string(reader);
                        case "grantedAt" -> grantedAt = integer(reader);
                        case "expiresAt" -> expiresAt = integer(reader);
                        default -> throw new IllegalArgumentException();
                    }
                }
                reader.endObject();
                // Unknown or repeated names already failed above; this catches missing ones, so
                // each of the six fields appears exactly once.
                if (!fields.equals(FIELDS)) {
                    throw new IllegalArgumentException();
                }
                PublicTitle title = new PublicTitle(uuid(id), uuid(titleId), name,
                        description, grantedAt, expiresAt);
                // A repeated id or titleId anywhere in the array fails the whole reply, as does a
                // title granted after now; titles for which active(now) is false are left out
                // without error.
                if (!ids.add(title.id()) || !titleIds.add(title.titleId())
                        || title.grantedAt() > now) {
                    throw new IllegalArgumentException();
                }
                if (title.active(now)) {
                    result.add(title);
                }
            }
            reader.endArray();
            // Anything after the closing bracket makes the reply fail.
            if (reader.peek() != JsonToken.END_DOCUMENT) {
                throw new IllegalArgumentException();
            }
            return List.copyOf(result);
        } catch (IOException | IllegalStateException exception) {
            throw new IllegalArgumentException("Malformed public titles", exception);
        }
    }

    private static String string(JsonReader reader) throws IOException {
        if (reader.peek() != JsonToken.STRING) {
            throw new IllegalArgumentException();
        }
        return reader.nextString();
    }

    /**
     * Reads the number as its source text, so only plain non-negative decimals without leading
     * zeros pass: "07", "-1", "1.5" and "1e3" fail, and a value above Long.MAX_VALUE makes
     * parseLong throw.
     */
    private static long integer(JsonReader reader) throws IOException {
        if (reader.peek() != JsonToken.NUMBER) {
            throw new IllegalArgumentException();
        }
        String token = reader.nextString();
        if (!token.matches("0|[1-9][0-9]*")) {
            throw new IllegalArgumentException();
        }
        return Long.parseLong(token);
    }

    // Only the canonical lowercase form is accepted.
    private static UUID uuid(String value) {
        // UUID.fromString also accepts uppercase and shortened groups, so the round-trip
        // comparison rejects any text that differs from the printed form.
        UUID uuid = UUID.fromString(value);
        if (!uuid.toString().equals(value)) {
            throw new IllegalArgumentException();
        }
        return uuid;
    }
}
