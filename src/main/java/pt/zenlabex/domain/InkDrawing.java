/*
 * Holds a 256 by 96 one-bit signature drawing as packed bytes and converts it to and from text
 * made of the "ink1:" prefix followed by standard Base64. decode accepts only the exact length,
 * the prefix and the canonical Base64 of a full bitmap. parse additionally lets an empty string
 * mean no drawing. isSet reads single pixels.
 */
package pt.zenlabex.domain;

import java.util.Arrays;
import java.util.Base64;
import java.util.Optional;

public final class InkDrawing {
    public static final int WIDTH = 256;
    public static final int HEIGHT = 96;
    /**
     * 256 × 96 = 24576 bits, packed eight per byte into 3072 bytes.
     */
    public static final int BYTES = WIDTH * HEIGHT / Byte.SIZE;
    public static final String PREFIX = "ink1:";
    /**
     * 3072 bytes encode to 4 × 1024 = 4096 Base64 characters with no padding, so the full string
     * is 4101 characters.
     */
    public static final int MAX_LENGTH = PREFIX.length() + 4 * ((BYTES + 2) / 3);

    private final byte[] pixels;

    private InkDrawing(byte[] pixels) {
        this.pixels = pixels;
    }

    public static InkDrawing decode(String value) {
        if (value == null || value.length() != MAX_LENGTH || !value.startsWith(PREFIX)) {
            throw invalid();
        }
        byte[] pixels;
        try {
            pixels = Base64.getDecoder().decode(value.substring(PREFIX.length()));
        } catch (IllegalArgumentException ex) {
            throw invalid();
        }
        // Re-encoding must give back the input text, so only the canonical form is accepted and
        // encode() reproduces it exactly.
        if (pixels.length != BYTES
                || !Base64.getEncoder().encodeToString(pixels).equals(value.substring(PREFIX.length()))) {
            throw invalid();
        }
        return new InkDrawing(pixels);
    }

    public static Optional<InkDrawing> parse(String value) {
        return "".equals(value) ? Optional.empty() : Optional.of(decode(value));
    }

    public String encode() {
        return PREFIX + Base64.getEncoder().encodeToString(pixels);
    }

    public boolean isSet(int x, int y) {
        if (x < 0 || x >= WIDTH || y < 0 || y >= HEIGHT) {
            throw new IndexOutOfBoundsException("Pixel is outside the drawing.");
        }
        // Pixels are row-major and least significant bit first: x 10, y 1 gives index 266, which
        // is byte 33, bit 2.
        int index = y * WIDTH + x;
        return (pixels[index / Byte.SIZE] & (1 << index % Byte.SIZE)) != 0;
    }

    public byte[] pixels() {
        return pixels.clone();
    }

    @Override
    public boolean equals(Object other) {
        return this == other
                || other instanceof InkDrawing ink && Arrays.equals(pixels, ink.pixels);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(pixels);
    }

    private static IllegalArgumentException invalid() {
        return new IllegalArgumentException("The signature drawing is invalid.");
    }
}
