/*
 * Runs the desk with the cronicasrp, realmtitles and realmmarriage mods loaded and checks what
 * each adds to the station and document views. The Chronicles character replaces the Minecraft
 * profile. Public titles appear in both views. Marital status and spouse are shown. A marriage
 * certificate is verified at the desk. Every test starts from a world where alice, an operator,
 * has placed a desk at 2 64 0 and holds two paper and two ink sacs.
 */
package pt.zenlabex;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static pt.zenlabex.Host.contains;

import java.io.IOException;
import java.nio.file.Path;
import java.util.Base64;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import pt.zenlabex.domain.InkDrawing;

class CompatJobsTest {
    /**
     * A signature drawing string of exactly InkDrawing.BYTES bytes, Base64-encoded behind the
     * prefix, which is the length InkDrawing decodes. It lets the character line give a complete
     * profile.
     */
    private static final String INK = InkDrawing.PREFIX + Base64.getEncoder().encodeToString(new byte[InkDrawing.BYTES]);

    @TempDir
    Path world;
    Host host;

    @BeforeEach
    void start() {
        host = new Host(world, "cronicasrp", "realmtitles", "realmmarriage");
        host.run("join alice", "join bob", "op alice", "alice /identity desk", "alice place 2 64 0",
                "alice give minecraft:paper 2", "alice give minecraft:ink_sac 2");
    }

    @AfterEach
    void stop() throws IOException {
        host.stop();
    }

    private String issueAsCharacter() {
        // Opens the station, issues into slot 2, then holds and uses the document. The returned
        // output therefore holds the station view followed by the document view.
        return host.run("alice character Alia Stone|31|Elf|Scribe|A. Stone|" + INK, "alice use 2 64 0", "alice look",
                "alice click Issue", "alice select 2", "alice use", "alice look");
    }

    @Test
    void theChroniclesCharacterIsTheDocumentsProfile() {
        contains(host.run("alice use 2 64 0", "alice look"), "Create your Chronicles character first.",
                "buttons: [Issue] (inactive)");
        String views = issueAsCharacter();
        contains(views, "Alia Stone", "31   Elf", "Scribe", "A. Stone", "Source: Chronicles character", "Serial 1",
                "Current - matches the owner's profile");
        assertFalse(views.contains("Source: Minecraft profile"));
        // Changing the age after issue leaves the recorded 31 on the document but marks it
        // outdated.
        contains(host.run("alice character Alia Stone|32|Elf|Scribe|A. Stone", "alice use", "alice look"), "31   Elf",
                "Outdated - the owner's profile has changed since issue");
    }

    @Test
    void publicTitlesShowInTheStationAndTheDocument() {
        host.run("alice title Keeper|Keeper of the archive|60");
        String views = issueAsCharacter();
        // Splitting on a heading that occurs twice gives three pieces. So each check proves the
        // text appears in both the station view and the document view.
        assertTrue(views.split("Public titles").length == 3 && views.split("Valid until").length == 3, views);
        contains(views, "Keeper of the archive", "Titles are consulted live");
    }

    @Test
    void marriedPlayersSeeTheirStatusAndSpouse() {
        host.run("alice marry bob Father_Tom carol");
        String views = issueAsCharacter();
        assertTrue(views.split("Marital status: Married\nSpouse: bob").length == 3, views);
        // carol has a character but no marriage, so her station reads Single.
        host.run("join carol", "carol character Carol|40|Human|Smith|C", "carol use 2 64 0");
        contains(host.run("carol look"), "Marital status: Single");
    }

    @Test
    void aMarriageCertificateIsVerifiedAtTheDesk() {
        host.run("alice marry bob Father_Tom carol dave", "alice select 2");
        contains(host.run("alice use 2 64 0", "alice look"), "Marriage certificate", "alice & bob", "Officiated by Father_Tom",
                "Property regime: Separate property", "Married on ", "Witness: carol\nWitness: dave", "Current marriage",
                "Verified certificate ");
        contains(host.run("alice give realmmarriage:marriage_certificate", "alice select 3", "alice use 2 64 0"),
                "[alice] This document is not valid.");
    }
}
