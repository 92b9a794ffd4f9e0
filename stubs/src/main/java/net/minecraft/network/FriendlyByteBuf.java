// Stand-in for Minecraft's FriendlyByteBuf: length-prefixed UTF-8 strings, refused past their limit as the
// real buffer refuses them.
package net.minecraft.network;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

public class FriendlyByteBuf {
    private final ByteArrayOutputStream written = new ByteArrayOutputStream();
    private int readerIndex;

    public FriendlyByteBuf writeUtf(String string, int maxLength) {
        byte[] bytes = string.getBytes(StandardCharsets.UTF_8);
        if (string.length() > maxLength || bytes.length > maxLength * 3) {
            throw new IllegalArgumentException("String too big (was " + string.length() + " characters, max " + maxLength + ")");
        }
        // The length prefix is four bytes here, where the game writes a VarInt; refusals throw
        // IllegalArgumentException instead of the game's encoder and decoder exceptions.
        written.writeBytes(ByteBuffer.allocate(Integer.BYTES).putInt(bytes.length).array());
        written.writeBytes(bytes);
        return this;
    }

    public String readUtf(int maxLength) {
        byte[] bytes = written.toByteArray();
        int length = ByteBuffer.wrap(bytes, readerIndex, Integer.BYTES).getInt();
        if (length > maxLength * 3) {
            throw new IllegalArgumentException("The received encoded string buffer length is longer than maximum allowed (" + length + " > " + maxLength * 3 + ")");
        }
        String string = new String(bytes, readerIndex + Integer.BYTES, length, StandardCharsets.UTF_8);
        readerIndex += Integer.BYTES + length;
        if (string.length() > maxLength) {
            throw new IllegalArgumentException("The received string length is longer than maximum allowed (" + string.length() + " > " + maxLength + ")");
        }
        return string;
    }
}
