// Stand-in for Minecraft's MinecraftServer: one world folder, its overworld and its players, on one thread.
package net.minecraft.server;

import java.nio.file.Path;

import com.mojang.authlib.GameProfile;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraft.world.level.storage.LevelResource;

public class MinecraftServer {
    private final Path worldPath;
    private final ServerLevel overworld;
    private final PlayerList playerList = new PlayerList();

    public MinecraftServer(Path worldPath) {
        this.worldPath = worldPath;
        this.overworld = new ServerLevel(this, new DimensionDataStorage(worldPath.resolve("data")));
    }

    public boolean isSameThread() {
        // Always true in this stub; Minecraft checks that the caller runs on the server thread.
        return true;
    }

    public ServerLevel overworld() {
        return overworld;
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public Path getWorldPath(LevelResource resource) {
        return worldPath.resolve(resource.getId()).normalize();
    }

    public int getProfilePermissions(GameProfile profile) {
        return playerList.isOp(profile) ? 2 : 0;
    }
}
