// Stand-in for Minecraft's FormattedText: text that can be split into lines.
package net.minecraft.network.chat;

public interface FormattedText {
    String getString();
}
