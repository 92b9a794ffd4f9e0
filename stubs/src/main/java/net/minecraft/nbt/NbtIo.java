// Stand-in for Minecraft's NbtIo: writes and reads a compound as uncompressed NBT.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.IntStream;

public final class NbtIo {
    private NbtIo() {
    }

    public static void write(CompoundTag tag, Path path) throws IOException {
        try (DataOutputStream output = new DataOutputStream(Files.newOutputStream(path))) {
            // Writes the root compound's entries with no leading type byte and empty name, both of
            // which the game's NbtIo writes before the root, so its files and these cannot be read
            // by each other.
            tag.write(output);
        }
    }

    public static CompoundTag read(Path path) throws IOException {
        try (DataInputStream input = new DataInputStream(Files.newInputStream(path))) {
            CompoundTag tag = (CompoundTag) read(Tag.TAG_COMPOUND, input);
            if (input.read() != -1) {
                throw new IOException("Data after the root tag");
            }
            return tag;
        }
    }

    private static Tag read(byte type, DataInput input) throws IOException {
        switch (type) {
            case Tag.TAG_INT:
                return new ValueTag(type, input.readInt());
            case Tag.TAG_LONG:
                return new ValueTag(type, input.readLong());
            case Tag.TAG_STRING:
                return new ValueTag(type, input.readUTF());
            case Tag.TAG_INT_ARRAY:
                IntStream.Builder values = IntStream.builder();
                for (int count = input.readInt(); count > 0; count--) {
                    values.add(input.readInt());
                }
                return new ValueTag(type, values.build().toArray());
            case Tag.TAG_LIST:
                ListTag list = new ListTag();
                byte elements = input.readByte();
                for (int count = input.readInt(); count > 0; count--) {
                    list.add(read(elements, input));
                }
                return list;
            case Tag.TAG_COMPOUND:
                CompoundTag compound = new CompoundTag();
                for (byte entry = input.readByte(); entry != Tag.TAG_END; entry = input.readByte()) {
                    compound.put(input.readUTF(), read(entry, input));
                }
                return compound;
            default:
                // Only the six types this stub knows are read; the game reads every NBT type.
                throw new IOException("Unknown tag type " + type);
        }
    }
}
