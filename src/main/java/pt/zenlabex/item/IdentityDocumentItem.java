/*
 * Makes the identity document act on the server only. Using it in the air shows the holder the
 * document in that hand. Using it on another player offers the document to that player through
 * IdentityService.offer.
 */
package pt.zenlabex.item;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import pt.zenlabex.service.IdentityService;

public class IdentityDocumentItem extends Item {
    public IdentityDocumentItem(Item.Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        if (!level.isClientSide && player instanceof ServerPlayer serverPlayer) {
            IdentityService.inspectHeld(serverPlayer, hand);
        }
        return InteractionResultHolder.sidedSuccess(player.getItemInHand(hand), level.isClientSide);
    }

    @Override
    public InteractionResult interactLivingEntity(ItemStack stack, Player player, LivingEntity target,
            InteractionHand hand) {
        // Non-player targets return PASS, so the click goes on to other handling.
        if (!(target instanceof Player)) {
            return InteractionResult.PASS;
        }
        // The offer needs both players on the server side. The client only reports success.
        if (!player.level().isClientSide && player instanceof ServerPlayer presenter
                && target instanceof ServerPlayer recipient) {
            IdentityService.offer(presenter, recipient, hand);
        }
        return InteractionResult.sidedSuccess(player.level().isClientSide);
    }
}
