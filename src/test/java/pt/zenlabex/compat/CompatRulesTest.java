/*
 * Checks the two compatibility readers. TitlesApiReader.parse must accept only exact title JSON
 * and must leave out titles already expired at the given time. ChroniclesProfileReader.read must
 * turn only a created, well-typed Chronicles character into a ProfileSnapshot. Every other input
 * fails with an IllegalStateException whose message is a translation key.
 */
package pt.zenlabex.compat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.junit.jupiter.api.Test;

import pt.cronicasrp.domain.CharacterProfile;
import pt.cronicasrp.domain.RpProgress;
import pt.zenlabex.domain.ProfileSnapshot;
import pt.zenlabex.domain.PublicTitle;

class CompatRulesTest {
    /**
     * Builds one title object with every field the reader expects, in a fixed order.
     */
    private static String title(String id, String titleId, long grantedAt, long expiresAt) {
        return "{\"id\":\"" + id + "\",\"titleId\":\"" + titleId + "\",\"name\":\"Keeper\",\"description\":\"\","
                + "\"grantedAt\":" + grantedAt + ",\"expiresAt\":" + expiresAt + "}";
    }

    private static String title(long grantedAt, long expiresAt) {
        return title(UUID.randomUUID().toString(), UUID.randomUUID().toString(), grantedAt, expiresAt);
    }

    @Test
    void titlesAreParsedStrictlyAndExpiredOnesLeftOut() {
        // expiresAt 0 means no expiry. At time 100 this title stays, while the one expiring at 50
        // is left out.
        String permanent = title(10L, 0L);
        List<PublicTitle> titles = TitlesApiReader.parse("[" + title(10L, 50L) + "," + permanent + "]", 100L);
        assertEquals(List.of(0L), titles.stream().map(PublicTitle::expiresAt).toList());

        String id = UUID.randomUUID().toString();
        // Each entry breaks one rule. They are an unknown field, a repeated field, a missing
        // field, 17 titles, a grant later than the time 100, an upper-case id, a repeated id, and
        // text after the array.
        List<String> malformed = List.of(
                "[" + permanent.replace("\"description\"", "\"color\"") + "]",
                "[" + permanent.replace("}", ",\"name\":\"Again\"}") + "]",
                "[" + permanent.replace(",\"description\":\"\"", "") + "]",
                "[" + IntStream.range(0, 17).mapToObj(index -> title(10L, 0L)).collect(Collectors.joining(",")) + "]",
                "[" + title(101L, 0L) + "]",
                "[" + title(id.toUpperCase(), UUID.randomUUID().toString(), 10L, 0L) + "]",
                "[" + title(id, UUID.randomUUID().toString(), 10L, 0L) + "," + title(id, UUID.randomUUID().toString(), 10L, 0L) + "]",
                "[" + permanent + "] []");
        for (String json : malformed) {
            assertThrows(IllegalArgumentException.class, () -> TitlesApiReader.parse(json, 100L), json);
        }
    }

    @Test
    void onlyACreatedWellTypedChroniclesProfileIsRead() {
        CharacterProfile created = new CharacterProfile(true, "Alia", 31, "Elf", "A.", "", new RpProgress("Scribe"));
        assertEquals(new ProfileSnapshot(ProfileSnapshot.Source.CHRONICLES, "Alia", 31, "Elf", "Scribe", "A.", ""),
                ChroniclesProfileReader.read(created));
        // A character not yet created fails with profile_required. A plain object, a progress
        // object, null progress or a negative age fails with profile_unavailable.
        assertEquals("gui.zenlabex.profile_required", assertThrows(IllegalStateException.class,
                () -> ChroniclesProfileReader.read(CharacterProfile.NONE)).getMessage());
        for (Object profile : List.of(new Object(), new RpProgress("Scribe"),
                new CharacterProfile(true, "Alia", 31, "Elf", "A.", "", null),
                new CharacterProfile(true, "Alia", -1, "Elf", "A.", "", new RpProgress("Scribe")))) {
            assertEquals("gui.zenlabex.profile_unavailable", assertThrows(IllegalStateException.class,
                    () -> ChroniclesProfileReader.read(profile)).getMessage());
        }
    }
}
