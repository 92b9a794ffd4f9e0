/*
 * Feeds IdentityScreen JSON snapshots directly, without a running host, and checks the rendered
 * lines and buttons. It covers a station snapshot, a presented document and a marriage
 * certificate. Minecraft.actAs makes a new viewer player the client, so the screen can open.
 */
package pt.zenlabex.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static pt.zenlabex.Host.contains;

import java.nio.file.Path;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import com.mojang.authlib.GameProfile;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractButton;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

class IdentityScreenTest {
    /**
     * Chronicles-source profile fields in the JSON shape the screen reads. The station and
     * presented snapshots share them.
     */
    private static final String PROFILE = "\"profile\":{\"source\":\"CHRONICLES\",\"name\":\"Alia\",\"age\":31,\"race\":\"Elf\","
            + "\"occupation\":\"Scribe\",\"signature\":\"A.\",\"signatureDrawing\":\"\"}";

    @TempDir
    Path world;

    /**
     * Renders the current screen once and returns its text lines, followed by each button as
     * label=active separated by spaces. The tests can then check text and button state with
     * contains.
     */
    private String shown(Minecraft client, String json) {
        IdentityScreen.receive(json);
        GuiGraphics graphics = new GuiGraphics();
        client.screen.render(graphics, 0, 0, 0.0F);
        return String.join("\n", graphics.lines()) + "\n" + client.screen.children().stream().map(AbstractButton.class::cast)
                .map(button -> button.getMessage().getString() + "=" + button.active).collect(Collectors.joining(" "));
    }

    @Test
    void stationDocumentAndCertificateStatesRenderTheirLines() {
        MinecraftServer server = new MinecraftServer(world);
        Minecraft client = Minecraft.actAs(new ServerPlayer(server, server.overworld(), new GameProfile(UUID.randomUUID(), "viewer")));

        contains(shown(client, "{\"stationMode\":true,\"readOnly\":false,\"status\":\"CURRENT\"," + PROFILE
                + ",\"ownerName\":\"alice\",\"paperCount\":3,\"inkCount\":0,\"canIssue\":false,\"canReissue\":true,"
                + "\"titlesStatus\":\"unavailable\",\"marriage\":{\"status\":\"MARRIED\",\"name\":\"bob\"}}"),
                "Alia", "31   Elf", "Scribe", "Minecraft account: alice", "Source: Chronicles character",
                "The public titles could not be consulted.", "Marital status: Married", "Spouse: bob", "Paper: 3   Ink sacs: 0",
                "Issue=false Reissue=true Close=true");

        // Closes the station screen before the document snapshot arrives.
        client.setScreen(null);
        String document = shown(client, "{\"mode\":\"PRESENTED\",\"stationMode\":false,\"readOnly\":true,\"status\":\"OUTDATED\","
                + PROFILE + ",\"authentic\":true,\"serial\":7,\"issuedAt\":86400000,\"ownerUuid\":\"" + UUID.randomUUID()
                + "\",\"presenterName\":\"alice\",\"holderIsOwner\":false}");
        // issuedAt is 86400000 ms, one day after the epoch, so it renders as 1970-01-02.
        contains(document, "Minecraft account: ", "Serial 7, issued 1970-01-02", "Authentic", "Outdated", "Presented by alice",
                "the holder is not the owner", "Close=true");
        // A read-only presented view shows no material counts and no Issue button.
        assertEquals(List.of(), List.of("Paper:", "Issue=").stream().filter(document::contains).toList());

        // A divorced certificate still verifies but is labelled a historical record. marriedAt 0
        // renders as 1970-01-01.
        contains(shown(client, "{\"mode\":\"ITEM\",\"stationMode\":false,\"readOnly\":true,\"status\":\"CURRENT\",\"marriageDocument\":"
                + "{\"id\":\"m-1\",\"a\":\"alice\",\"b\":\"bob\",\"priest\":\"Tom\",\"mode\":\"SEPARATE\",\"marriedAt\":0,"
                + "\"witnesses\":[\"carol\"],\"phase\":\"DIVORCED\"}}"),
                "alice & bob", "Officiated by Tom", "Separate property", "Married on 1970-01-01", "Witness: carol",
                "Historical record", "Verified certificate m-1");
    }
}
