// Stand-in for Minecraft's AbstractContainerMenu; the stand-in has no client to sync slots to.
package net.minecraft.world.inventory;

public class AbstractContainerMenu {
    public void broadcastChanges() {
    }
}
