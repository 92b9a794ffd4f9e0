// Stand-in for Minecraft's ClickEvent: the command a chat part runs when clicked (the only action used).
package net.minecraft.network.chat;

public class ClickEvent {
    private final String value;

    public ClickEvent(Action action, String value) {
        // The action is dropped; the game's ClickEvent keeps it.
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public enum Action {
        RUN_COMMAND
    }
}
