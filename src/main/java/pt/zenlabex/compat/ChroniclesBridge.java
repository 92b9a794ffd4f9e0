/*
 * Builds a ProfileSnapshot for a server player, reading the character profile of the "cronicasrp"
 * mod when it is loaded and otherwise falling back to the game-profile name. The profile
 * attachment type is found by reflection on first use and kept in a volatile field, so later calls
 * skip the lookup. The attached object is handed to ChroniclesProfileReader, and every failure
 * reaches the caller as an IllegalStateException carrying a message key.
 */
package pt.zenlabex.compat;

import java.util.function.Supplier;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.attachment.AttachmentType;

import pt.zenlabex.domain.ProfileSnapshot;

public final class ChroniclesBridge {
    private static volatile AttachmentType<Object> attachment;

    private ChroniclesBridge() {
    }

    public static boolean loaded() {
        return ModList.get().isLoaded("cronicasrp");
    }

    public static ProfileSnapshot snapshot(ServerPlayer player) {
        // Must run on the server's own thread; a null player or a player with no server fails the
        // same way.
        if (player == null || player.getServer() == null || !player.getServer().isSameThread()) {
            throw new IllegalStateException("gui.zenlabex.invalid_request");
        }
        if (!loaded()) {
            // Without the mod, only the name is filled in: age is 0 and the four text fields are
            // empty.
            return new ProfileSnapshot(ProfileSnapshot.Source.MINECRAFT,
                    player.getGameProfile().getName(), 0, "", "", "", "");
        }
        try {
            return ChroniclesProfileReader.read(player.getData(attachment()));
        } catch (IllegalStateException unavailable) {
            // Rethrown unchanged so the reader's own keys, such as profile_required, are not
            // replaced by profile_unavailable.
            throw unavailable;
        } catch (RuntimeException | LinkageError unavailable) {
            throw new IllegalStateException("gui.zenlabex.profile_unavailable", unavailable);
        }
    }

    // Looks up the profile attachment exported by the other mod once, via reflection.
    @SuppressWarnings("unchecked")
    private static AttachmentType<Object> attachment() {
        // The volatile read lets the common path skip the lock; the re-check inside the lock
        // returns a value another thread stored while this one waited.
        AttachmentType<Object> value = attachment;
        if (value != null) {
            return value;
        }
        synchronized (ChroniclesBridge.class) {
            if (attachment != null) {
                return attachment;
            }
            try {
                Class<?> attachments = Class.forName("pt.cronicasrp.ModAttachments", true,
                        ChroniclesBridge.class.getClassLoader());
                Object exported = attachments.getField("PROFILE").get(null);
                // The field must hold a Supplier whose value is an AttachmentType; anything else
                // counts as the profile being unavailable.
                if (!(exported instanceof Supplier<?> supplier)
                        || !(supplier.get() instanceof AttachmentType<?> type)) {
                    throw new IllegalStateException("gui.zenlabex.profile_unavailable");
                }
                attachment = (AttachmentType<Object>) type;
                return attachment;
            } catch (ReflectiveOperationException | LinkageError unavailable) {
                throw new IllegalStateException("gui.zenlabex.profile_unavailable", unavailable);
            }
        }
    }
}
