// Stand-in for Minecraft's Direction: the face of a block that was clicked.
package net.minecraft.core;

public enum Direction {
    UP
}
