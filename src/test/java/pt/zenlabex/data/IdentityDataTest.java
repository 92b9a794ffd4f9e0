/*
 * Checks that IdentityData saves its ledger to NBT and loads it back unchanged. It also checks
 * that any one damaged field makes load throw IllegalStateException.
 */
package pt.zenlabex.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;

import org.junit.jupiter.api.Test;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;

import pt.zenlabex.domain.IdentityLedger;
import pt.zenlabex.domain.ProfileSnapshot;

class IdentityDataTest {
    /**
     * A ledger with two documents, serials 1 and 2, one from each profile source, saved to a fresh
     * tag.
     */
    private static CompoundTag saved() {
        IdentityData data = new IdentityData();
        data.ledger.issue(UUID.randomUUID(), new ProfileSnapshot(ProfileSnapshot.Source.CHRONICLES, "Alia", 31, "Elf",
                "Scribe", "A.", ""), 5L);
        data.ledger.issue(UUID.randomUUID(), new ProfileSnapshot(ProfileSnapshot.Source.MINECRAFT, "bob", 0, "", "", "", ""), 6L);
        return data.save(new CompoundTag(), null);
    }

    @Test
    void savedRegistryLoadsBackTheSameLedger() {
        IdentityData data = new IdentityData();
        // The data goes through load, save and load again, so the assertion proves a save followed
        // by a load gives the same snapshot.
        data.ledger = IdentityData.load(saved(), null).ledger;
        CompoundTag tag = data.save(new CompoundTag(), null);
        IdentityLedger.Snapshot loaded = IdentityData.load(tag, null).ledger.snapshot();
        assertEquals(data.ledger.snapshot(), loaded);
        assertEquals(2, loaded.documents().size());
    }

    @Test
    void aRegistryWithAWrongVersionFieldOrDocumentIsRefused() {
        // Each damage changes one thing: the version, the nextSerial type, the seal type, the
        // documents type, a zero serial, an age of 1000, an unknown source, or a profile of the
        // wrong tag type.
        List<Consumer<CompoundTag>> damages = List.of(
                tag -> tag.putInt("version", 2),
                tag -> tag.putString("nextSerial", "3"),
                tag -> tag.put("seal", new CompoundTag()),
                tag -> tag.put("documents", new CompoundTag()),
                tag -> ((ListTag) tag.get("documents")).getCompound(0).putLong("serial", 0L),
                tag -> ((ListTag) tag.get("documents")).getCompound(0).getCompound("profile").putInt("age", 1000),
                tag -> ((ListTag) tag.get("documents")).getCompound(1).getCompound("profile").putString("source", "OTHER"),
                tag -> ((ListTag) tag.get("documents")).getCompound(1).put("profile", new ListTag()));
        for (Consumer<CompoundTag> damage : damages) {
            // Each damage gets a freshly saved tag, so damages never add up.
            CompoundTag tag = saved();
            damage.accept(tag);
            assertThrows(IllegalStateException.class, () -> IdentityData.load(tag, null));
        }
    }
}
