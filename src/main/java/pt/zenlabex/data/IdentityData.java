/*
 * Persists the identity ledger as world saved data in the overworld's data storage under the
 * realm_identity name. get either loads the stored tag through load or, when no data file is
 * present, creates an empty ledger marked dirty so that it is written. load checks every field's
 * tag type and the list shape before building ProfileSnapshot, Document and IdentityLedger
 * objects. save writes the same tag layout back from a ledger snapshot. Callers swap the whole
 * ledger through replace, which marks the data dirty.
 */
package pt.zenlabex.data;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.storage.LevelResource;

import pt.zenlabex.domain.Document;
import pt.zenlabex.domain.IdentityLedger;
import pt.zenlabex.domain.ProfileSnapshot;

public final class IdentityData extends SavedData {
    private static final String FILE_ID = "realm_identity";

    /**
     * The live ledger is public and mutable, so changes made through its issue method are only
     * written if something calls setDirty, whereas replace does this itself.
     */
    public IdentityLedger ledger = new IdentityLedger();

    public static IdentityData get(MinecraftServer server) {
        return server.overworld().getDataStorage().computeIfAbsent(
                new SavedData.Factory<>(() -> {
                    // This supplier is the fallback when no data was loaded. If the file exists,
                    // or its existence cannot be determined (Files.notExists then returns false),
                    // it throws instead of starting an empty ledger that would overwrite the
                    // stored one on the next save.
                    Path file = server.getWorldPath(LevelResource.ROOT)
                            .resolve("data/realm_identity.dat");
                    if (!Files.notExists(file)) {
                        throw new IllegalStateException(
                                "Cannot read realm_identity.dat. Preserve the file and restore a world backup.");
                    }
                    IdentityData fresh = new IdentityData();
                    // Marking the new ledger dirty makes its random seal and starting serial get
                    // written, so the seal stays the same after a restart.
                    fresh.setDirty();
                    return fresh;
                }, IdentityData::load),
                FILE_ID);
    }

    public void replace(IdentityLedger replacement) {
        // Null is rejected before assignment, so a bad call keeps the current ledger.
        this.ledger = Objects.requireNonNull(replacement, "replacement");
        setDirty();
    }

    public static IdentityData load(CompoundTag tag, HolderLookup.Provider registries) {
        // requireType and requireUuid throw IllegalStateException, which the catch below does not
        // wrap, so structural errors report the field name directly.
        requireType(tag, "version", Tag.TAG_INT);
        if (tag.getInt("version") != 1) {
            throw new IllegalStateException("Unsupported identity registry version.");
        }
        requireUuid(tag, "seal");
        requireType(tag, "nextSerial", Tag.TAG_LONG);
        // An empty ListTag may report element type TAG_END, so the compound-type check only
        // applies to non-empty lists; more than MAX_OWNERS entries are refused before any are
        // read.
        if (!(tag.get("documents") instanceof ListTag documents)
                || ((!documents.isEmpty() && documents.getElementType() != Tag.TAG_COMPOUND)
                        || documents.size() > IdentityLedger.MAX_OWNERS)) {
            throw new IllegalStateException("Invalid identity registry document list.");
        }
        List<Document> records = new ArrayList<>(documents.size());
        try {
            for (int index = 0; index < documents.size(); index++) {
                CompoundTag entry = documents.getCompound(index);
                requireUuid(entry, "id");
                requireUuid(entry, "owner");
                requireType(entry, "serial", Tag.TAG_LONG);
                requireType(entry, "issuedAt", Tag.TAG_LONG);
                requireType(entry, "profile", Tag.TAG_COMPOUND);
                CompoundTag profile = entry.getCompound("profile");
                // All six text fields must be string tags; the record constructor then applies the
                // length and character limits.
                for (String key : List.of(
                        "source", "name", "race", "occupation", "signature",
                        "signatureDrawing")) {
                    requireType(profile, key, Tag.TAG_STRING);
                }
                requireType(profile, "age", Tag.TAG_INT);
                // Source.valueOf throws IllegalArgumentException for a name that is not an enum
                // constant, and that is rethrown below like the record validation errors.
                ProfileSnapshot snapshot = new ProfileSnapshot(
                        ProfileSnapshot.Source.valueOf(profile.getString("source")),
                        profile.getString("name"), profile.getInt("age"),
                        profile.getString("race"), profile.getString("occupation"),
                        profile.getString("signature"),
                        profile.getString("signatureDrawing"));
                records.add(new Document(entry.getUUID("id"), entry.getUUID("owner"),
                        entry.getLong("serial"), entry.getLong("issuedAt"), snapshot));
            }
            IdentityData data = new IdentityData();
            // The ledger constructor checks the cross-record rules: unique IDs, owners and
            // serials, and every serial below nextSerial.
            data.ledger = new IdentityLedger(tag.getUUID("seal"), tag.getLong("nextSerial"), records);
            return data;
        } catch (IllegalArgumentException | NullPointerException exception) {
            throw new IllegalStateException("Invalid identity registry; preserve the world backup.", exception);
        }
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        // Writing from a snapshot gives one consistent document list in the ledger's ID-map order,
        // in the tag layout that load checks.
        IdentityLedger.Snapshot snapshot = this.ledger.snapshot();
        tag.putInt("version", 1);
        tag.putUUID("seal", snapshot.seal());
        tag.putLong("nextSerial", snapshot.nextSerial());
        ListTag documents = new ListTag();
        for (Document entry : snapshot.documents()) {
            CompoundTag document = new CompoundTag();
            document.putUUID("id", entry.id());
            document.putUUID("owner", entry.owner());
            document.putLong("serial", entry.serial());
            document.putLong("issuedAt", entry.issuedAt());
            ProfileSnapshot profile = entry.profile();
            CompoundTag identity = new CompoundTag();
            // The enum constant name is stored so that Source.valueOf in load can read it back.
            identity.putString("source", profile.source().name());
            identity.putString("name", profile.name());
            identity.putInt("age", profile.age());
            identity.putString("race", profile.race());
            identity.putString("occupation", profile.occupation());
            identity.putString("signature", profile.signature());
            identity.putString("signatureDrawing", profile.signatureDrawing());
            document.put("profile", identity);
            documents.add(document);
        }
        tag.put("documents", documents);
        return tag;
    }

    private static void requireType(CompoundTag tag, String key, int type) {
        if (!tag.contains(key, type)) {
            throw new IllegalStateException("Invalid or missing identity registry field: " + key);
        }
    }

    private static void requireUuid(CompoundTag tag, String key) {
        if (!tag.hasUUID(key)) {
            throw new IllegalStateException("Invalid or missing identity registry UUID: " + key);
        }
    }
}
