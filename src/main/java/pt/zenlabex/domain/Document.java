/*
 * An issued identity document: a random ID, its owner, a serial, an issue time and the profile it
 * certifies. The constructor rejects null references, serials below 1 and negative issue times.
 */
package pt.zenlabex.domain;

import java.util.Objects;
import java.util.UUID;

public record Document(
        UUID id, UUID owner, long serial, long issuedAt,
        ProfileSnapshot profile) {
    public Document {
        Objects.requireNonNull(id, "id");
        Objects.requireNonNull(owner, "owner");
        Objects.requireNonNull(profile, "profile");
        if (serial < 1L) {
            throw new IllegalArgumentException("Invalid document serial.");
        }
        if (issuedAt < 0L) {
            throw new IllegalArgumentException("Invalid issue time.");
        }
    }
}
