/*
 * Turns the writing desk into a block that passes player clicks to IdentityService, on the server
 * only. A click with an empty hand opens the issuing station at the desk's position. A click while
 * holding the item whose registry key is realmmarriage:marriage_certificate has that held
 * certificate inspected. Any other held item passes on to the default block interaction, which
 * ends in useWithoutItem.
 */
package pt.zenlabex.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

import pt.zenlabex.service.IdentityService;

public class WritingDeskBlock extends Block {
    public WritingDeskBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
            Player player, InteractionHand hand, BlockHitResult hitResult) {
        // The check compares the item's registry key as text. Every other item returns
        // PASS_TO_DEFAULT_BLOCK_INTERACTION, so clicking with it opens the station instead.
        if (!BuiltInRegistries.ITEM.getKey(stack.getItem()).toString().equals("realmmarriage:marriage_certificate")) {
            return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        }
        if (!level.isClientSide && player instanceof ServerPlayer serverPlayer) {
            try {
                IdentityService.inspectMarriageHeld(serverPlayer, hand);
            } catch (IllegalStateException error) {
                serverPlayer.displayClientMessage(Component.translatable(error.getMessage()), false);
            }
        }
        // Success is reported on both sides even when the inspection failed, so the click ends
        // here.
        return ItemInteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
            BlockHitResult hitResult) {
        if (!level.isClientSide && player instanceof ServerPlayer serverPlayer) {
            IdentityService.openStation(serverPlayer, pos);
        }
        return InteractionResult.sidedSuccess(level.isClientSide);
    }
}
