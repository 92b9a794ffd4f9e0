/*
 * Connects the mod to NeoForge. The mod event bus gets the block and item registers, the creative
 * tab and the network registration, and the game event bus gets commands, logout and server stop.
 * The /identity command has two branches: "inspect" passes a UUID token to
 * IdentityService.acceptOffer, and "desk" gives an operator a writing desk item. Logout forwards
 * the player's UUID to IdentityService, and server stop forwards the server.
 */
package pt.zenlabex;

import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.UuidArgument;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.registries.DeferredRegister;

import pt.zenlabex.block.BlockRegistry;
import pt.zenlabex.network.IdentityNetwork;
import pt.zenlabex.service.IdentityService;

@Mod(ZenlaBexMod.ID)
public final class ZenlaBexMod {
    public static final String ID = "zenlabex";
    /**
     * The static block adds the tab entry at class load, before the constructor attaches this
     * register to the bus, so the entry exists when registration runs.
     */
    private static final DeferredRegister<CreativeModeTab> TABS = DeferredRegister.create(Registries.CREATIVE_MODE_TAB, ID);

    static {
        TABS.register("realm_identity", () -> CreativeModeTab.builder()
                .title(Component.translatable("itemGroup.zenlabex"))
                .icon(() -> new ItemStack(BlockRegistry.IDENTITY_DOCUMENT.get()))
                .displayItems((parameters, output) -> {
                    output.accept(BlockRegistry.WRITING_DESK_ITEM.get());
                    output.accept(BlockRegistry.IDENTITY_DOCUMENT.get());
                })
                .build());
    }

    /**
     * Registries and network payloads belong on the mod bus passed in here, while command, logout
     * and stop events are fired on NeoForge.EVENT_BUS.
     */
    public ZenlaBexMod(IEventBus bus) {
        BlockRegistry.register(bus);
        TABS.register(bus);
        bus.addListener(IdentityNetwork::register);
        NeoForge.EVENT_BUS.addListener(ZenlaBexMod::commands);
        NeoForge.EVENT_BUS.addListener(ZenlaBexMod::logout);
        NeoForge.EVENT_BUS.addListener(ZenlaBexMod::stopped);
    }

    private static void commands(RegisterCommandsEvent event) {
        event.getDispatcher().register(Commands.literal("identity")
                .then(Commands.literal("inspect").then(Commands.argument("token", UuidArgument.uuid())
                        .executes(context -> {
                            // A non-player source throws here, outside the try, so Brigadier
                            // reports it as a command failure.
                            ServerPlayer player = context.getSource().getPlayerOrException();
                            try {
                                IdentityService.acceptOffer(player, UuidArgument.getUuid(context, "token"));
                                // Returns 1 on success and 0 in the catch, which is the command's
                                // result count.
                                return 1;
                            } catch (RuntimeException error) {
                                // Only show messages that are known translation keys of this mod
                                String key = error.getMessage();
                                // For example, a null message or "boom" becomes
                                // gui.zenlabex.invalid_request, while "gui.zenlabex.x" is passed
                                // through unchanged.
                                if (key == null || !key.startsWith("gui.zenlabex.")) {
                                    key = "gui.zenlabex.invalid_request";
                                }
                                // The false flag sends the text to chat instead of the action bar.
                                player.displayClientMessage(Component.translatable(key), false);
                                return 0;
                            }
                        })))
                .then(Commands.literal("desk").requires(source -> source.hasPermission(2)).executes(context -> {
                    ServerPlayer player = context.getSource().getPlayerOrException();
                    ItemStack stack = new ItemStack(BlockRegistry.WRITING_DESK_ITEM.get());
                    // add returns false when the stack does not fit in the inventory, so the item
                    // is dropped into the world instead.
                    if (!player.getInventory().add(stack)) {
                        player.drop(stack, false);
                    }
                    return 1;
                })));
    }

    private static void logout(PlayerEvent.PlayerLoggedOutEvent event) {
        IdentityService.logout(event.getEntity().getUUID());
    }

    private static void stopped(ServerStoppedEvent event) {
        IdentityService.stop(event.getServer());
    }
}
