// Stand-in for Minecraft's Player: a game profile, an inventory and its hands.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class Player extends LivingEntity {
    private final GameProfile gameProfile;
    private final Inventory inventory = new Inventory(this);
    public AbstractContainerMenu containerMenu = new AbstractContainerMenu();

    protected Player(Level level, GameProfile gameProfile) {
        super(level);
        this.gameProfile = gameProfile;
        setUUID(gameProfile.getId());
    }

    public GameProfile getGameProfile() {
        return gameProfile;
    }

    public Inventory getInventory() {
        return inventory;
    }

    @Override
    public ItemStack getItemInHand(InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? inventory.getSelected() : inventory.getItem(Inventory.SLOT_OFFHAND);
    }

    @Override
    public boolean isSpectator() {
        return false;
    }

    @Override
    public Component getDisplayName() {
        return Component.literal(gameProfile.getName());
    }

    public abstract void displayClientMessage(Component message, boolean overlay);

    public ItemEntity drop(ItemStack stack, boolean includeThrowerName) {
        // An empty stack still yields an entity here; Minecraft returns null for it.
        return new ItemEntity(level(), position().x(), position().y(), position().z(), stack);
    }
}
