/*
 * Runs the mod alone on the scripted host and checks the identity workflow end to end. It covers
 * registration of the desk, document, creative tab, payloads and command, and the station's reach,
 * refresh, expiry and close. It also covers issuing and reissuing from paper and ink, viewing,
 * presenting and inspecting documents, and keeping the registry file across restarts. Each test
 * gets a fresh world folder and host, which is stopped afterwards. Tests that restart the host
 * themselves end by starting a new one, so the teardown still has a host to stop.
 */
package pt.zenlabex;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static pt.zenlabex.Host.contains;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import com.google.gson.JsonObject;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.BlockItem;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

import pt.zenlabex.block.WritingDeskBlock;
import pt.zenlabex.item.IdentityDocumentItem;
import pt.zenlabex.network.IdentityNetwork;
import pt.zenlabex.network.IdentityPackets;
import pt.zenlabex.service.IdentityService;

class IdentityJobsTest {
    @TempDir
    Path world;
    Host host;

    @BeforeEach
    void start() {
        host = new Host(world);
    }

    @AfterEach
    void stop() throws IOException {
        host.stop();
    }

    @Test
    void loadingRegistersDeskDocumentTabPayloadsAndCommand() {
        // The desk is registered as both a block and a block item under the same id.
        assertInstanceOf(WritingDeskBlock.class, BuiltInRegistries.BLOCK.get(ResourceLocation.parse("zenlabex:writing_desk")));
        assertInstanceOf(BlockItem.class, BuiltInRegistries.ITEM.get(ResourceLocation.parse("zenlabex:writing_desk")));
        assertInstanceOf(IdentityDocumentItem.class, BuiltInRegistries.ITEM.get(ResourceLocation.parse("zenlabex:identity_document")));
        // The creative tab lists one desk and then one document, in that order.
        contains(BuiltInRegistries.CREATIVE_MODE_TAB.get(ResourceLocation.parse("zenlabex:realm_identity")).getDisplayItems().toString(),
                "[1 zenlabex:writing_desk, 1 zenlabex:identity_document]");
        // Both the client action packet and the server snapshot packet must be registered as
        // payloads.
        assertTrue(PayloadRegistrar.PAYLOADS.keySet().containsAll(List.<CustomPacketPayload.Type<?>>of(
                IdentityPackets.Action.TYPE, IdentityPackets.Snapshot.TYPE)));
        // The command list is printed while the host starts, so it is read from started rather
        // than from run output.
        contains(host.started, "commands: /identity inspect <token>, /identity desk");
    }

    @Test
    void stationOpensWithinReachRefreshesExpiresAndCloses() {
        host.run("join alice", "op alice", "alice /identity desk", "alice place 2 64 0", "alice give minecraft:paper 2",
                "alice give minecraft:ink_sac 2");
        // From 20 blocks away the use is refused and no screen opens. From 0 64 0 the desk is
        // within reach.
        contains(host.run("alice tp 20 64 0", "alice use 2 64 0", "alice look"), "[alice] Stand within reach of a writing desk.",
                "alice has no screen open");
        // With no character mod loaded, the preview is built from the Minecraft profile.
        contains(host.run("alice tp 0 64 0", "alice use 2 64 0", "alice look"), "Preview of the document", "Name", "alice",
                "Source: Minecraft profile", "Paper: 2   Ink sacs: 2", "buttons: [Issue] [Reissue] (inactive) [Close]");
        // After 100 ticks the open screen shows the new paper count without a new click, so the
        // station refreshes itself while open.
        contains(host.run("alice give minecraft:paper", "tick 100", "alice look"), "Paper: 3");
        // 100 plus 5900 ticks is 6000 ticks after opening, which is 300 seconds at 20 ticks a
        // second. By then the session has expired and the screen is closed.
        contains(host.run("tick 5900", "alice look"), "[alice] The writing desk session has expired.", "alice has no screen open");
        host.run("alice use 2 64 0", "alice click Close");
        // An issue action sent straight after Close finds no session and is answered as expired,
        // so Close ends the session on the server.
        IdentityNetwork.send("issue", new JsonObject());
        contains(host.run("alice inventory"), "[alice] The writing desk session has expired.");
    }

    @Test
    void issueTurnsPaperAndInkIntoADocumentOnce() {
        host.issue();
        // One paper and one ink sac are taken, and the document lands in the first free slot, slot
        // 2.
        contains(host.run("alice look", "alice inventory"), "Identity document issued.", "[Issue] (inactive)",
                "alice slot 0: 1 minecraft:paper", "alice slot 1: 1 minecraft:ink_sac", "alice slot 2: 1 zenlabex:identity_document");
        // The success colour is captured while the screen still shows the success notice.
        int success = noticeColor("Identity document issued.");
        // A second issue while a document is held is refused.
        IdentityNetwork.send("issue", new JsonObject());
        contains(host.run("alice look"), "You already hold a document; reissue it instead.");
        // carol has no paper and no ink, so her issue is refused.
        host.run("join carol", "carol use 2 64 0");
        IdentityNetwork.send("issue", new JsonObject());
        contains(host.run("carol look"), "You need one paper and one ink sac.");
        // 34 documents plus the paper and ink stacks fill all 36 slots. No slot is left for a new
        // document, so nothing is consumed.
        host.run("join dave", "dave give minecraft:paper 2", "dave give minecraft:ink_sac 2", "dave give zenlabex:identity_document 34");
        contains(host.run("dave use 2 64 0", "dave click Issue", "dave look", "dave inventory"), "Your inventory has no free slot.",
                "dave slot 0: 2 minecraft:paper", "dave slot 1: 2 minecraft:ink_sac");
        // The refusal notice is drawn in a different colour from the success notice.
        assertNotEquals(success, noticeColor("Your inventory has no free slot."));
    }

    // The colour in which the screen of the player last acted for draws the given notice.
    private static int noticeColor(String notice) {
        // The one-element array lets the anonymous renderer write the result. It stays 0 if the
        // notice is never drawn.
        int[] color = {0};
        Minecraft.getInstance().screen.render(new GuiGraphics() {
            @Override
            public void drawCenteredString(Font font, String value, int x, int y, int drawn) {
                // Keeps the colour of the last draw of the notice and ignores draws of other
                // strings.
                color[0] = value.equals(notice) ? drawn : color[0];
            }
        }, 0, 0, 0.0F);
        return color[0];
    }

    @Test
    void reissueGivesANewSerialAndVoidsTheOlderDocument() {
        host.issue();
        // Reissue uses the last paper and ink, which frees slot 0 for the new document. The old
        // document stays in slot 2.
        contains(host.run("alice click Reissue", "alice look", "alice inventory"), "reissued; the previous one is void",
                "alice slot 0: 1 zenlabex:identity_document", "alice slot 2: 1 zenlabex:identity_document");
        // Slot 2 is still selected, and the old document now reads as invalid.
        contains(host.run("alice use", "alice look"), "Not verified", "Invalid document");
        // The document in slot 0 carries the next serial, 2.
        contains(host.run("alice select 0", "alice use", "alice look"), "Serial 2", "Authentic");
    }

    @Test
    void aHeldDocumentShowsItsViewAndWarnsAHolderWhoIsNotTheOwner() {
        host.issue();
        contains(host.run("alice use", "alice look"), "Recorded at issue", "alice", "Serial 1, issued ",
                "Authentic - sealed by the realm's registry", "Current - matches the owner's profile", "Held by alice");
        // Puts a copy of alice's document in bob's slot 0, so bob holds a document he does not
        // own.
        Host.player("bob").getInventory().setItem(0, Host.player("alice").getInventory().getItem(2).copy());
        String bob = host.run("bob use", "bob look");
        contains(bob, "Minecraft account: alice", "Held by bob", "Warning: the holder is not the owner of this document.");
        // A document made by give rather than issued at a desk is not verified.
        contains(host.run("bob select 1", "bob give zenlabex:identity_document", "bob use", "bob look"), "Not verified", "Invalid document");
    }

    @Test
    void presentingSendsAnInspectLinkToAPlayerNearby() {
        host.issue();
        String presented = host.run("alice use bob");
        // Presenting sends the recipient a clickable inspect command that carries a token, and
        // confirms the presentation to the presenter.
        contains(presented, "[bob] alice presents an identity document. [Inspect -> /identity inspect ", "[alice] Document presented.");
        // Presenting again straight away hits a cooldown.
        contains(host.run("alice use bob"), "[alice] Wait a moment before presenting again.");
        // bob at 10 blocks away is out of range.
        contains(host.run("bob tp 10 64 0", "alice use bob"), "[alice] The other player must be nearby and in sight.");
        Host.player("bob").getInventory().setItem(0, Host.player("alice").getInventory().getItem(2).copy());
        // bob, moved back beside alice, holds alice's copy and may not present it.
        contains(host.run("bob tp 1 64 0", "bob use alice"), "[bob] Only the owner can present this document.");
        contains(host.run("join carol", "carol give zenlabex:identity_document", "carol use bob"), "[carol] This document is not valid.");
    }

    @Test
    void inspectShowsThePresentedDocumentOnceToItsRecipient() {
        host.issue();
        String token = Host.token(host.run("alice use bob"));
        // Only the recipient may use the token. carol's failed attempt does not use it up, since
        // bob succeeds afterwards.
        contains(host.run("join carol", "carol /identity inspect " + token), "[carol] This presentation is not valid or has expired.");
        contains(host.run("bob /identity inspect " + token, "bob look"), "Presented by alice", "Authentic", "Serial 1");
        // A token works only once.
        contains(host.run("bob /identity inspect " + token), "[bob] This presentation is not valid or has expired.");
        // A random token that was never issued is answered the same way.
        contains(host.run("bob /identity inspect " + UUID.randomUUID()), "[bob] This presentation is not valid or has expired.");
    }

    @Test
    void anOfferExpiresAfterThirtySeconds() {
        host.issue();
        String token = Host.token(host.run("alice use bob"));
        // 600 ticks is thirty seconds, so the offer has expired before bob inspects it.
        contains(host.run("tick 600", "bob /identity inspect " + token), "[bob] This presentation is not valid or has expired.");
    }

    @Test
    void deskCommandGivesOpsADeskDroppedWhenTheInventoryIsFull() {
        host.run("join alice", "join bob", "op alice");
        contains(host.run("alice /identity desk", "alice inventory"), "alice slot 0: 1 zenlabex:writing_desk");
        // Non-operators are not offered the command at all, and get nothing.
        contains(host.run("bob /identity desk"), "[bob] Unknown or incomplete command");
        assertFalse(host.run("bob inventory").contains("writing_desk"));
        // 36 documents fill bob's inventory, so the desk is dropped instead of given.
        host.run("op bob", "bob give zenlabex:identity_document 36");
        contains(host.run("bob /identity desk"), "bob drops 1 zenlabex:writing_desk");
    }

    @Test
    void documentsStayValidAcrossARestartAndAnUnreadableRegistryIsKept() throws IOException {
        host.issue();
        // After a restart, the saved registry still authenticates serial 1.
        host.stop();
        host = new Host(world);
        contains(host.run("join alice", "alice select 2", "alice use", "alice look"), "Serial 1", "Authentic");
        host.stop();
        Path registry = world.resolve("data/realm_identity.dat");
        // Replaces the registry file with unreadable bytes. The desk then refuses requests, and
        // the test checks that the file is left byte for byte unchanged after the host stops.
        byte[] garbage = "not a registry".getBytes();
        Files.write(registry, garbage);
        host = new Host(world);
        // The new desk goes to slot 3, since slots 0 to 2 are taken.
        contains(host.run("join alice", "op alice", "alice /identity desk", "alice select 3", "alice place 2 64 0",
                "alice use 2 64 0", "alice look"), "[alice] Invalid request.", "alice has no screen open");
        host.stop();
        assertArrayEquals(garbage, Files.readAllBytes(registry));
        // Starts a fresh host for the teardown to stop.
        host = new Host(world);
    }

    @Test
    void logoutAndStopDropTheStationsAndOffersTheyConcern() throws IOException {
        host.issue();
        String token = Host.token(host.run("alice use bob"));
        // When alice leaves, her pending offer to bob is dropped.
        contains(host.run("leave alice", "bob /identity inspect " + token), "[bob] This presentation is not valid or has expired.");
        // bob leaves with his station open. After he rejoins, an issue request finds the session
        // gone.
        host.run("bob give minecraft:paper", "bob give minecraft:ink_sac", "bob use 2 64 0", "leave bob", "join bob", "bob look");
        IdentityNetwork.send("issue", new JsonObject());
        contains(host.run("bob inventory"), "[bob] The writing desk session has expired.");
        host.run("join alice", "alice select 2", "bob tp 1 64 0");
        String second = Host.token(host.run("alice use bob"));
        // An offer exists while the host runs and is gone once the host stops.
        assertTrue(IdentityService.pendingOffer(UUID.fromString(second)).isPresent());
        host.stop();
        assertFalse(IdentityService.pendingOffer(UUID.fromString(second)).isPresent());
        host = new Host(world);
    }
}
