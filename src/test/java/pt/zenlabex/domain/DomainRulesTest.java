/*
 * Checks domain rules. For IdentityLedger it covers issuing, capacity, serials, one current
 * document per owner, independent copies and consistency on load. For InkDrawing it covers exact
 * encoding and pixel bounds. For ProfileSnapshot and PublicTitle it covers the text, age and time
 * limits.
 */
package pt.zenlabex.domain;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Base64;
import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.Test;

class DomainRulesTest {
    /**
     * A Minecraft-source profile that every test document reuses.
     */
    private static final ProfileSnapshot PROFILE = new ProfileSnapshot(ProfileSnapshot.Source.MINECRAFT, "alice", 0, "", "", "", "");

    private static Document document(UUID owner, long serial) {
        return new Document(UUID.randomUUID(), owner, serial, 0L, PROFILE);
    }

    @Test
    void ledgerKeepsCapacitySerialsOwnersAndCopiesApart() {
        UUID alice = UUID.randomUUID();
        // With capacity 1 a second owner is refused, yet the same owner may issue again, which
        // replaces their document.
        IdentityLedger ledger = new IdentityLedger(1);
        Document first = ledger.issue(alice, PROFILE, 10L);
        assertThrows(IllegalStateException.class, () -> ledger.issue(UUID.randomUUID(), PROFILE, 10L));
        Document second = ledger.issue(alice, PROFILE, 20L);
        assertEquals(List.of(1L, 2L), List.of(first.serial(), second.serial()));
        // Reissuing takes the first document out of lookup, and the owner's current document is
        // the second.
        assertTrue(ledger.lookup(first.id()).isEmpty());
        assertEquals(second, ledger.current(alice).orElseThrow());

        // Issuing into the copy changes only the copy. The original's current document stays the
        // second, and its next serial stays 3.
        IdentityLedger copy = ledger.copy();
        copy.issue(alice, PROFILE, 30L);
        assertEquals(second, ledger.current(alice).orElseThrow());
        assertEquals(3L, ledger.nextSerial());

        // A ledger whose next serial is Long.MAX_VALUE refuses to issue.
        IdentityLedger exhausted = new IdentityLedger(UUID.randomUUID(), Long.MAX_VALUE, List.of());
        assertThrows(IllegalStateException.class, () -> exhausted.issue(alice, PROFILE, 0L));
    }

    @Test
    void ledgerRefusesDuplicateIdsOwnersAndSerialsOnLoad() {
        UUID seal = UUID.randomUUID();
        Document one = document(UUID.randomUUID(), 1L);
        // Loading rejects a repeated document id, a second document for one owner, and a repeated
        // serial. It also rejects a nextSerial of 1 alongside serial 1, and two documents against
        // a capacity of 1 given as the last argument.
        assertThrows(IllegalArgumentException.class, () -> new IdentityLedger(seal, 5L,
                List.of(one, new Document(one.id(), UUID.randomUUID(), 2L, 0L, PROFILE))));
        assertThrows(IllegalArgumentException.class, () -> new IdentityLedger(seal, 5L, List.of(one, document(one.owner(), 2L))));
        assertThrows(IllegalArgumentException.class, () -> new IdentityLedger(seal, 5L, List.of(one, document(UUID.randomUUID(), 1L))));
        assertThrows(IllegalArgumentException.class, () -> new IdentityLedger(seal, 1L, List.of(one)));
        assertThrows(IllegalArgumentException.class, () -> new IdentityLedger(seal, 5L,
                List.of(one, document(UUID.randomUUID(), 2L)), 1));
    }

    @Test
    void inkDrawingDecodesOnlyCanonicalDrawings() {
        byte[] pixels = new byte[InkDrawing.BYTES];
        // The test shows how bits map to pixels. Bit 1 of the first byte sets pixel (1, 0), and
        // the top bit of the last byte sets the bottom-right pixel.
        pixels[0] = 0b10;
        pixels[InkDrawing.BYTES - 1] = (byte) 0x80;
        String encoded = InkDrawing.PREFIX + Base64.getEncoder().encodeToString(pixels);
        InkDrawing drawing = InkDrawing.decode(encoded);
        // Re-encoding gives back the exact input string.
        assertEquals(encoded, drawing.encode());
        assertTrue(drawing.isSet(1, 0) && drawing.isSet(InkDrawing.WIDTH - 1, InkDrawing.HEIGHT - 1));
        assertFalse(drawing.isSet(0, 0));
        assertThrows(IndexOutOfBoundsException.class, () -> drawing.isSet(InkDrawing.WIDTH, 0));
        assertThrows(IndexOutOfBoundsException.class, () -> drawing.isSet(0, -1));

        // Rejects a different prefix, an input cut short, and endings whose last two characters
        // become padding or a URL-safe character.
        assertThrows(IllegalArgumentException.class, () -> InkDrawing.decode("ink2:" + encoded.substring(5)));
        assertThrows(IllegalArgumentException.class, () -> InkDrawing.decode(encoded.substring(0, encoded.length() - 4)));
        for (String ending : List.of("==", "-A")) {
            String nonCanonical = encoded.substring(0, encoded.length() - 2) + ending;
            assertThrows(IllegalArgumentException.class, () -> InkDrawing.decode(nonCanonical));
        }
        // An empty string parses to empty rather than throwing.
        assertTrue(InkDrawing.parse("").isEmpty());
    }

    @Test
    void profilesAndTitlesRefuseBadText() {
        // Names fail when they are one over NAME_LIMIT, blank, contain the section sign or contain
        // a line break.
        String longName = "n".repeat(ProfileSnapshot.NAME_LIMIT + 1);
        for (String name : List.of(longName, " ", "a\u00A7b", "a\nb")) {
            assertThrows(IllegalArgumentException.class,
                    () -> new ProfileSnapshot(ProfileSnapshot.Source.CHRONICLES, name, 1, "", "", "", ""));
        }
        // Ages of -1 and 1000 both fail.
        for (int age : new int[] {-1, 1000}) {
            assertThrows(IllegalArgumentException.class,
                    () -> new ProfileSnapshot(ProfileSnapshot.Source.CHRONICLES, "a", age, "", "", "", ""));
        }
        assertThrows(IllegalArgumentException.class, () -> new ProfileSnapshot(ProfileSnapshot.Source.CHRONICLES,
                "a", 1, "", "", "", "ink1:short"));

        UUID id = UUID.randomUUID();
        // Title names fail at 49 characters, when empty, with a leading space, with a section sign
        // or with a left-to-right mark.
        for (String name : List.of("n".repeat(49), "", " Keeper", "Keep\u00A7er", "Keep\u200Eer")) {
            assertThrows(IllegalArgumentException.class, () -> new PublicTitle(id, id, name, "", 1L, 0L));
        }
        // A title that expires at its grant time is refused.
        assertThrows(IllegalArgumentException.class, () -> new PublicTitle(id, id, "Keeper", "", 10L, 10L));
        PublicTitle title = new PublicTitle(id, id, "Keeper", "", 10L, 20L);
        // active is true from grantedAt inclusive to expiresAt exclusive: false at 9, true at 10,
        // false at 20.
        assertEquals(List.of(false, true, false), List.of(title.active(9L), title.active(10L), title.active(20L)));
    }
}
