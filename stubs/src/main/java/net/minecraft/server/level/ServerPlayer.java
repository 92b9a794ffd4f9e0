// Stand-in for Minecraft's ServerPlayer: chat sent to the player is printed as "[NAME] text".
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;

import net.minecraft.network.chat.Component;
import net.minecraft.server.Main;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class ServerPlayer extends Player {
    public final MinecraftServer server;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile gameProfile) {
        super(level, gameProfile);
        this.server = server;
    }

    @Override
    public MinecraftServer getServer() {
        return server;
    }

    public void sendSystemMessage(Component message) {
        Main.out.println("[" + getGameProfile().getName() + "] " + message);
    }

    @Override
    public void displayClientMessage(Component message, boolean overlay) {
        sendSystemMessage(message);
    }

    @Override
    public ItemEntity drop(ItemStack stack, boolean includeThrowerName) {
        Main.out.println(getGameProfile().getName() + " drops " + stack);
        // Unlike Minecraft's ServerPlayer, this stub does not add the dropped entity to the level.
        return super.drop(stack, includeThrowerName);
    }
}
