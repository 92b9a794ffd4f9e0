// Stand-in for Minecraft's GuiGraphics: draws nothing, but records the text drawn, so that the host can print
// a screen as lines, top to bottom. Text drawn inside a scissor (a scrolled area) is recorded whole, as if
// the area were scrolled through, between the text drawn before and after it.
package net.minecraft.client.gui;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

public class GuiGraphics {
    private final PoseStack pose = new PoseStack();
    private final Map<Long, Map<Integer, String>> text = new TreeMap<>();
    private long area;

    public PoseStack pose() {
        return pose;
    }

    public void fill(int minX, int minY, int maxX, int maxY, int color) {
    }

    public void enableScissor(int minX, int minY, int maxX, int maxY) {
        area++;
    }

    public void disableScissor() {
        area++;
    }

    public int drawString(Font font, String value, int x, int y, int color, boolean dropShadow) {
        if (!value.isBlank()) {
            // Keying rows by area above y keeps scissored text between what came before and after;
            // area 1, y 20 gives 4294967316.
            text.computeIfAbsent((area << 32) + y, row -> new TreeMap<>()).merge(x, value, (first, second) -> first + " " + second);
        }
        return x + font.width(value);
    }

    public int drawString(Font font, Component value, int x, int y, int color, boolean dropShadow) {
        return drawString(font, value.getString(), x, y, color, dropShadow);
    }

    public int drawString(Font font, FormattedCharSequence value, int x, int y, int color, boolean dropShadow) {
        return drawString(font, value.toString(), x, y, color, dropShadow);
    }

    public void drawCenteredString(Font font, String value, int x, int y, int color) {
        drawString(font, value, x - font.width(value) / 2, y, color, true);
    }

    public void drawCenteredString(Font font, Component value, int x, int y, int color) {
        drawCenteredString(font, value.getString(), x, y, color);
    }

    // The recorded text, a line for each height, its parts from left to right.
    public List<String> lines() {
        return text.values().stream().map(row -> String.join("   ", row.values())).toList();
    }
}
