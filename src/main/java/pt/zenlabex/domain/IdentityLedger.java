/*
 * Keeps at most one current identity document per owner, indexed both by document ID and by owner,
 * and hands out strictly increasing serials. issue creates a new document, and for an owner who
 * already has one it removes the old document from the ID index, so looking up an old ID then
 * finds nothing. The validating constructor rebuilds a ledger from stored state, and snapshot and
 * copy pass the current state back out in the form that constructor accepts.
 */
package pt.zenlabex.domain;

import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

public final class IdentityLedger {
    public static final int MAX_OWNERS = 100_000;

    private final UUID seal;
    /**
     * Per-instance capacity between 1 and MAX_OWNERS; it limits distinct owners, not the number of
     * documents issued.
     */
    private final int maxOwners;

    public record Snapshot(UUID seal, long nextSerial, List<Document> documents) {
        public Snapshot {
            Objects.requireNonNull(seal, "seal");
            documents = List.copyOf(documents);
        }
    }

    /**
     * Both maps hold the same documents. LinkedHashMap keeps issue order, which documents() and
     * saved lists follow, and a reissued document moves to the end.
     */
    private final Map<UUID, Document> byId = new LinkedHashMap<>();
    private final Map<UUID, Document> byOwner = new LinkedHashMap<>();
    /**
     * Always greater than every serial in the ledger, as the constructor checks and issue
     * preserves.
     */
    private long nextSerial;

    public IdentityLedger() {
        this(MAX_OWNERS);
    }

    public IdentityLedger(int maxOwners) {
        this(UUID.randomUUID(), 1L, List.of(), maxOwners);
    }

    public IdentityLedger(UUID seal, long nextSerial, Collection<Document> documents) {
        this(seal, nextSerial, documents, MAX_OWNERS);
    }

    public IdentityLedger(UUID seal, long nextSerial, Collection<Document> documents,
            int maxOwners) {
        this.seal = Objects.requireNonNull(seal, "seal");
        Objects.requireNonNull(documents, "documents");
        if (maxOwners < 1 || maxOwners > MAX_OWNERS) {
            throw new IllegalArgumentException("Invalid registry capacity.");
        }
        if (nextSerial < 1L) {
            throw new IllegalArgumentException("Invalid next document serial.");
        }
        if (documents.size() > maxOwners) {
            throw new IllegalArgumentException("Identity registry exceeds capacity.");
        }
        this.maxOwners = maxOwners;
        this.nextSerial = nextSerial;
        Set<Long> serials = new HashSet<>();
        for (Document document : documents) {
            Objects.requireNonNull(document, "document");
            // Serials must lie below nextSerial so that a later issue cannot reuse one; with
            // nextSerial 5, serials 1 to 4 are allowed.
            if (document.serial() >= nextSerial) {
                throw new IllegalArgumentException("Document serial is not below the next serial.");
            }
            if (!serials.add(document.serial())) {
                throw new IllegalArgumentException("Duplicate document serial.");
            }
            if (byId.putIfAbsent(document.id(), document) != null) {
                throw new IllegalArgumentException("Duplicate document ID.");
            }
            if (byOwner.putIfAbsent(document.owner(), document) != null) {
                throw new IllegalArgumentException("Duplicate document owner.");
            }
        }
    }

    public Document issue(UUID owner, ProfileSnapshot profile, long now) {
        Objects.requireNonNull(owner, "owner");
        Objects.requireNonNull(profile, "profile");
        if (now < 0L) {
            throw new IllegalArgumentException("Invalid issue time.");
        }
        Document previous = byOwner.get(owner);
        // Only a new owner counts against capacity: with maxOwners 2 and two owners, reissuing for
        // either succeeds while a third owner is refused.
        if (previous == null && byOwner.size() >= this.maxOwners) {
            throw new IllegalStateException("The identity registry is full.");
        }
        // nextSerial is incremented after use, so issuing at Long.MAX_VALUE would overflow it to a
        // negative value.
        if (this.nextSerial == Long.MAX_VALUE) {
            throw new IllegalStateException("Document serials are exhausted.");
        }

        UUID id;
        // Random IDs are redrawn until unused, so byId never maps one ID to two documents.
        do {
            id = UUID.randomUUID();
        } while (byId.containsKey(id));

        // The document is built before any map changes, so a validation failure leaves the ledger
        // untouched.
        Document issued = new Document(id, owner, this.nextSerial, now, profile);
        if (previous != null) {
            byId.remove(previous.id());
        }
        byId.put(issued.id(), issued);
        byOwner.put(owner, issued);
        this.nextSerial++;
        return issued;
    }

    public Optional<Document> lookup(UUID id) {
        return Optional.ofNullable(byId.get(Objects.requireNonNull(id, "id")));
    }

    public Optional<Document> current(UUID owner) {
        return Optional.ofNullable(byOwner.get(Objects.requireNonNull(owner, "owner")));
    }

    public UUID seal() {
        return seal;
    }

    public long nextSerial() {
        return nextSerial;
    }

    public List<Document> documents() {
        // Returns an unmodifiable copy, so callers cannot change the maps through it.
        return List.copyOf(byId.values());
    }

    public Snapshot snapshot() {
        return new Snapshot(this.seal, this.nextSerial, documents());
    }

    public IdentityLedger copy() {
        // Rebuilding through the validating constructor yields an independent ledger with the same
        // seal and capacity; the document records themselves are shared.
        return new IdentityLedger(this.seal, this.nextSerial, documents(), this.maxOwners);
    }
}
