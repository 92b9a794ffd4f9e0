// Stand-in for Minecraft's client: one per joined player; getInstance() is the client of the player the
// host is acting for. Tasks run at once on the one thread.
package net.minecraft.client;

import java.util.Map;
import java.util.HashMap;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.server.level.ServerPlayer;

public class Minecraft {
    private static final Map<ServerPlayer, Minecraft> CLIENTS = new HashMap<>();
    private static Minecraft instance;

    // The server side of this client's player: the stand-in's connection.
    public final ServerPlayer connection;
    public final Font font = new Font();
    public Screen screen;

    private Minecraft(ServerPlayer connection) {
        this.connection = connection;
    }

    public static Minecraft getInstance() {
        return instance;
    }

    // Makes the client of this player the one the host acts for.
    public static Minecraft actAs(ServerPlayer player) {
        instance = CLIENTS.computeIfAbsent(player, Minecraft::new);
        return instance;
    }

    public void execute(Runnable task) {
        task.run();
    }

    public void setScreen(Screen screen) {
        this.screen = screen;
        if (screen != null) {
            // A fixed 640 by 400 size, where the game passes the scaled window size.
            screen.init(this, 640, 400);
        }
    }
}
