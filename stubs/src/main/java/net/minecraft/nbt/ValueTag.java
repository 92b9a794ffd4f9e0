// Stand-in for Minecraft's IntTag, LongTag, StringTag and IntArrayTag in one immutable value tag.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.Arrays;
import java.util.Objects;

record ValueTag(byte getId, Object value) implements Tag {
    @Override
    public void write(DataOutput output) throws IOException {
        switch (getId) {
            case TAG_INT -> output.writeInt((Integer) value);
            case TAG_LONG -> output.writeLong((Long) value);
            case TAG_STRING -> output.writeUTF((String) value);
            default -> {
                int[] values = (int[]) value;
                output.writeInt(values.length);
                for (int element : values) {
                    output.writeInt(element);
                }
            }
        }
    }

    @Override
    public Tag copy() {
        // Returns the same tag, sharing any int array, where the game's IntArrayTag copy clones
        // its array.
        return this;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ValueTag tag && tag.getId == getId && Objects.deepEquals(tag.value, value);
    }

    @Override
    public int hashCode() {
        return value instanceof int[] values ? Arrays.hashCode(values) : value.hashCode();
    }
}
