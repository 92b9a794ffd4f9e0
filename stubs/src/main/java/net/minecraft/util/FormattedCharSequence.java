// Stand-in for Minecraft's FormattedCharSequence: one line of text split by the Font.
package net.minecraft.util;

public interface FormattedCharSequence {
}
