// Stand-in for Brigadier's StringReader: one space-separated word of a typed command.
package com.mojang.brigadier;

public class StringReader {
    private final String string;

    public StringReader(String string) {
        this.string = string;
    }

    public String getRemaining() {
        return string;
    }
}
