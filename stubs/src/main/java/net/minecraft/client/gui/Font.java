// Stand-in for Minecraft's Font: every character 6 pixels wide, lines wrapped on spaces.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.FormattedText;
import net.minecraft.util.FormattedCharSequence;

public class Font {
    public int width(String text) {
        return text.codePointCount(0, text.length()) * 6;
    }

    public String plainSubstrByWidth(String text, int maxWidth) {
        return text.substring(0, text.offsetByCodePoints(0, Math.min(text.codePointCount(0, text.length()), maxWidth / 6)));
    }

    public List<FormattedCharSequence> split(FormattedText text, int maxWidth) {
        List<FormattedCharSequence> lines = new ArrayList<>();
        String line = null;
        for (String word : text.getString().split(" ", -1)) {
            // A word wider than maxWidth stays whole on its own line, unlike the game, which
            // breaks it: 12 letters at 60 px give a 72 px line.
            if (line == null || width(line + " " + word) > maxWidth) {
                if (line != null) {
                    lines.add(new Line(line));
                }
                line = word;
            } else {
                line += " " + word;
            }
        }
        lines.add(new Line(line));
        return lines;
    }

    private record Line(String text) implements FormattedCharSequence {
        @Override
        public String toString() {
            return text;
        }
    }
}
