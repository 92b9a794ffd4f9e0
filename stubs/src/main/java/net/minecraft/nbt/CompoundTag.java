// Stand-in for Minecraft's CompoundTag: named tags, read back with the real defaults for missing keys.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class CompoundTag implements Tag {
    /**
     * Keeps insertion order, so entries are written in the order they were put; the game's
     * CompoundTag keeps its entries in a hash map.
     */
    private final Map<String, Tag> tags = new LinkedHashMap<>();

    @Override
    public byte getId() {
        return TAG_COMPOUND;
    }

    @Override
    public void write(DataOutput output) throws IOException {
        for (Map.Entry<String, Tag> entry : tags.entrySet()) {
            output.writeByte(entry.getValue().getId());
            output.writeUTF(entry.getKey());
            entry.getValue().write(output);
        }
        output.writeByte(TAG_END);
    }

    @Override
    public CompoundTag copy() {
        CompoundTag copy = new CompoundTag();
        tags.forEach((key, tag) -> copy.tags.put(key, tag.copy()));
        return copy;
    }

    public Tag put(String key, Tag tag) {
        return tags.put(key, tag);
    }

    public void putInt(String key, int value) {
        tags.put(key, new ValueTag(TAG_INT, value));
    }

    public void putLong(String key, long value) {
        tags.put(key, new ValueTag(TAG_LONG, value));
    }

    public void putString(String key, String value) {
        tags.put(key, new ValueTag(TAG_STRING, value));
    }

    public void putUUID(String key, UUID value) {
        long most = value.getMostSignificantBits();
        long least = value.getLeastSignificantBits();
        tags.put(key, new ValueTag(TAG_INT_ARRAY, new int[] {(int) (most >> 32), (int) most, (int) (least >> 32), (int) least}));
    }

    public Tag get(String key) {
        return tags.get(key);
    }

    public boolean contains(String key, int type) {
        Tag tag = tags.get(key);
        // TAG_ANY_NUMERIC matches only int and long tags in this stub; the game's CompoundTag also
        // counts byte, short, float and double tags as numeric.
        return tag != null && (tag.getId() == type || type == TAG_ANY_NUMERIC && (tag.getId() == TAG_INT || tag.getId() == TAG_LONG));
    }

    public boolean hasUUID(String key) {
        return tags.get(key) instanceof ValueTag tag && tag.value() instanceof int[] values && values.length == 4;
    }

    public UUID getUUID(String key) {
        int[] values = (int[]) ((ValueTag) tags.get(key)).value();
        return new UUID((long) values[0] << 32 | values[1] & 0xFFFFFFFFL, (long) values[2] << 32 | values[3] & 0xFFFFFFFFL);
    }

    public int getInt(String key) {
        return contains(key, TAG_ANY_NUMERIC) ? ((Number) ((ValueTag) tags.get(key)).value()).intValue() : 0;
    }

    public long getLong(String key) {
        return contains(key, TAG_ANY_NUMERIC) ? ((Number) ((ValueTag) tags.get(key)).value()).longValue() : 0L;
    }

    public String getString(String key) {
        return contains(key, TAG_STRING) ? (String) ((ValueTag) tags.get(key)).value() : "";
    }

    public CompoundTag getCompound(String key) {
        return tags.get(key) instanceof CompoundTag tag ? tag : new CompoundTag();
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof CompoundTag tag && tag.tags.equals(tags);
    }

    @Override
    public int hashCode() {
        return tags.hashCode();
    }
}
