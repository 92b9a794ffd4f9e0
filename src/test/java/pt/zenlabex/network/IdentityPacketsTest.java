/*
 * Checks the size limits of the IdentityPackets.Action codec: 24 operation characters and 2048
 * JSON characters round-trip unchanged, one more character in either field fails to encode, and
 * 2049 JSON characters written by hand fail to decode.
 */
package pt.zenlabex.network;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

import net.minecraft.network.RegistryFriendlyByteBuf;

class IdentityPacketsTest {
    @Test
    void actionCodecRefusesLongOperationsAndJson() {
        RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf();
        IdentityPackets.Action action = new IdentityPackets.Action("o".repeat(24), "j".repeat(2048));
        IdentityPackets.Action.CODEC.encode(buffer, action);
        assertEquals(action, IdentityPackets.Action.CODEC.decode(buffer));

        assertThrows(RuntimeException.class, () -> IdentityPackets.Action.CODEC.encode(new RegistryFriendlyByteBuf(),
                new IdentityPackets.Action("o".repeat(25), "{}")));
        assertThrows(RuntimeException.class, () -> IdentityPackets.Action.CODEC.encode(new RegistryFriendlyByteBuf(),
                new IdentityPackets.Action("issue", "j".repeat(2049))));
        RegistryFriendlyByteBuf sent = new RegistryFriendlyByteBuf();
        sent.writeUtf("issue", 24);
        // The 4096 cap lets writeUtf accept all 2049 characters, so the decode call below meets
        // JSON one past the codec's limit and must refuse it on its own.
        sent.writeUtf("j".repeat(2049), 4096);
        assertThrows(RuntimeException.class, () -> IdentityPackets.Action.CODEC.decode(sent));
    }
}
