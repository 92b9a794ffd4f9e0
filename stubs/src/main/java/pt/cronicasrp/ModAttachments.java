// Stand-in for the cronicasrp mod's ModAttachments: each player's character, not yet created by default.
package pt.cronicasrp;

import java.util.function.Supplier;

import net.neoforged.neoforge.attachment.AttachmentType;

import pt.cronicasrp.domain.CharacterProfile;

public final class ModAttachments {
    private static final AttachmentType<CharacterProfile> PROFILE_TYPE = AttachmentType.builder(() -> CharacterProfile.NONE).build();
    public static final Supplier<AttachmentType<CharacterProfile>> PROFILE = () -> PROFILE_TYPE;

    private ModAttachments() {
    }
}
