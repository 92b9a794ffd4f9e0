/*
 * Declares the mod's block and item deferred registers and their entries: the writing desk block,
 * its block item and the identity document item. register must be called with the mod event bus
 * for these entries to be created. The DeferredBlock and DeferredItem handles resolve through
 * get() only after registration.
 */
package pt.zenlabex.block;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.PushReaction;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

import pt.zenlabex.item.IdentityDocumentItem;

public final class BlockRegistry {
    /**
     * The namespace literal must match ZenlaBexMod.ID, or the entries land under a different mod
     * id.
     */
    private static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks("zenlabex");
    private static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("zenlabex");

    /**
     * Strength 2.5 sets both hardness and blast resistance. noOcclusion keeps neighbouring faces
     * rendered around a shape that is not a full block. PushReaction.BLOCK stops pistons from
     * moving the desk.
     */
    public static final DeferredBlock<WritingDeskBlock> WRITING_DESK = BLOCKS.register("writing_desk",
            () -> new WritingDeskBlock(BlockBehaviour.Properties.of()
                    .strength(2.5F)
                    .sound(SoundType.WOOD)
                    .noOcclusion()
                    .pushReaction(PushReaction.BLOCK)));

    /**
     * The item reuses the block's name, writing_desk.
     */
    public static final DeferredItem<BlockItem> WRITING_DESK_ITEM = ITEMS.registerSimpleBlockItem(WRITING_DESK);
    public static final DeferredItem<IdentityDocumentItem> IDENTITY_DOCUMENT = ITEMS.register("identity_document",
            () -> new IdentityDocumentItem(new Item.Properties().stacksTo(1)));

    private BlockRegistry() {
    }

    public static void register(IEventBus bus) {
        BLOCKS.register(bus);
        ITEMS.register(bus);
    }
}
