// Stand-in for Minecraft's GuiEventListener: a widget a screen hands input to.
package net.minecraft.client.gui.components.events;

public interface GuiEventListener {
}
