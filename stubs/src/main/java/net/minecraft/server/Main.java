// Example host: plays the game's part for the stand-in. It loads zenlabex (and the stand-in mods named after
// the world folder), prints what they registered, starts a server on the world folder and reads one player
// action a line from standard input (see README.md).
package net.minecraft.server;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractButton;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import net.neoforged.neoforge.registries.RegisterEvent;

import pt.cronicasrp.ModAttachments;
import pt.cronicasrp.domain.CharacterProfile;
import pt.cronicasrp.domain.RpProgress;
import pt.realmmarriage.api.MarriageApi;
import pt.realmtitles.api.TitlesApi;
import pt.zenlabex.ZenlaBexMod;

public class Main {
    private static final List<String> STAND_IN_MODS = List.of("cronicasrp", "realmtitles", "realmmarriage");
    private static final String USAGE = "usage: join|op|leave NAME, tick N, stop, or NAME give|select|tp|place|use|/COMMAND"
            + "|click|close|look|inventory|character|title|marry ... (see README.md)";
    // Where chat, screens and the host's answers are printed.
    public static PrintStream out = System.out;
    private static Set<String> loaded;

    static {
        // The event bus logs through log4j's API; its simple logger is enough here.
        System.setProperty("log4j2.loggerContextFactory", "org.apache.logging.log4j.simple.SimpleLoggerContextFactory");
    }

    private final MinecraftServer server;
    private final CommandDispatcher<CommandSourceStack> commands = new CommandDispatcher<>();

    public Main(Path world, List<String> mods) {
        load(mods);
        server = new MinecraftServer(world);
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(commands));
        List<String> usages = new ArrayList<>();
        usage(commands.getRoot(), "", usages);
        out.println("commands: " + String.join(", ", usages));
    }

    /**
     * Takes a world folder and mod ids, then reads player actions from standard input; the game's
     * Main instead parses dedicated server options and runs that server.
     */
    public static void main(String[] args) throws IOException {
        if (args.length < 1 || !STAND_IN_MODS.containsAll(List.of(args).subList(1, args.length))) {
            System.err.println("usage: WORLD_FOLDER [" + String.join("] [", STAND_IN_MODS) + "]");
            System.exit(2);
        }
        Main host = new Main(Path.of(args[0]), List.of(args).subList(1, args.length));
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        do {
            line = input.readLine();
        } while (line != null && host.run(line));
        host.stop();
    }

    // The mods are loaded once for the process, as the game loads them once.
    private static void load(List<String> mods) {
        Set<String> ids = new HashSet<>(mods);
        ids.add(ZenlaBexMod.ID);
        if (loaded != null) {
            if (!loaded.equals(ids)) {
                throw new IllegalStateException("Mods already loaded: " + loaded);
            }
            return;
        }
        loaded = ids;
        ModList.of(ids);
        out.println("vanilla items: " + Items.PAPER + ", " + Items.INK_SAC);
        IEventBus modBus = BusBuilder.builder().build();
        new ZenlaBexMod(modBus);
        if (ids.contains("realmmarriage")) {
            MarriageApi.register(modBus);
        }
        for (Registry<?> registry : List.of(BuiltInRegistries.BLOCK, BuiltInRegistries.ITEM, BuiltInRegistries.CREATIVE_MODE_TAB)) {
            modBus.post(new RegisterEvent(registry));
            out.println(registry.key().location().path() + ": " + registry.keySet().stream()
                    .filter(id -> !id.namespace().equals("minecraft")).map(ResourceLocation::toString).collect(Collectors.joining(", ")));
        }
        BuiltInRegistries.CREATIVE_MODE_TAB.keySet().forEach(id -> out.println("creative tab " + id + " \""
                + BuiltInRegistries.CREATIVE_MODE_TAB.get(id).getDisplayName().getString() + "\": "
                + BuiltInRegistries.CREATIVE_MODE_TAB.get(id).getDisplayItems()));
        modBus.post(new RegisterPayloadHandlersEvent());
        PayloadRegistrar.PAYLOADS.forEach((type, registration) -> out.println("payload " + type.id()
                + (registration.toServer() ? " to server" : " to client")));
    }

    private static void usage(CommandNode<CommandSourceStack> node, String path, List<String> usages) {
        if (node.getCommand() != null) {
            usages.add(path);
        }
        node.getChildren().forEach(child -> usage(child, path + (path.isEmpty() ? "/" : " ") + child.getUsageText(), usages));
    }

    // Runs one line; false once the line is "stop".
    public boolean run(String line) {
        String[] words = line.trim().split("\\s+");
        try {
            switch (words[0]) {
                case "" -> {
                }
                case "join" -> join(words[1]);
                case "op" -> server.getPlayerList().op(player(words[1]).getGameProfile());
                case "leave" -> leave(player(words[1]));
                case "tick" -> tick(Integer.parseInt(words[1]));
                case "stop" -> {
                    return false;
                }
                default -> act(player(words[0]), words, line.trim().substring(words[0].length()).trim());
            }
        } catch (IndexOutOfBoundsException | NumberFormatException malformed) {
            out.println(USAGE);
        } catch (IllegalArgumentException refused) {
            out.println(refused.getMessage());
        } catch (IOException error) {
            throw new UncheckedIOException(error);
        }
        return true;
    }

    private ServerPlayer player(String name) {
        ServerPlayer player = server.getPlayerList().getPlayerByName(name);
        if (player == null) {
            throw new IllegalArgumentException("No player " + name);
        }
        return player;
    }

    private void join(String name) throws IOException {
        UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        ServerPlayer player = new ServerPlayer(server, server.overworld(), new GameProfile(id, name));
        player.setPos(0.0D, 64.0D, 0.0D);
        server.getPlayerList().getPlayers().add(player);
        Path file = playerFile(player);
        if (Files.exists(file)) {
            ListTag items = (ListTag) NbtIo.read(file).get("Inventory");
            for (int index = 0; index < items.size(); index++) {
                CompoundTag item = items.getCompound(index);
                ItemStack stack = new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.parse(item.getString("id"))), item.getInt("count"));
                if (item.contains("components", Tag.TAG_COMPOUND)) {
                    stack.set(DataComponents.CUSTOM_DATA, CustomData.of(item.getCompound("components")));
                }
                player.getInventory().setItem(item.getInt("Slot"), stack);
            }
        }
        out.println(name + " joined the game");
    }

    // Player inventories are kept in <world>/playerdata/<uuid>.dat, as the game keeps them.
    private Path playerFile(ServerPlayer player) {
        return server.getWorldPath(LevelResource.ROOT).resolve("playerdata/" + player.getUUID() + ".dat");
    }

    private void leave(ServerPlayer player) throws IOException {
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        ListTag items = new ListTag();
        for (int slot = 0; slot <= Inventory.SLOT_OFFHAND; slot++) {
            ItemStack stack = player.getInventory().getItem(slot);
            if (!stack.isEmpty()) {
                CompoundTag item = new CompoundTag();
                // Slot is an int holding the raw inventory index; the game saves Slot as a byte
                // and numbers armor slots from 100 and the offhand from 150.
                item.putInt("Slot", slot);
                item.putString("id", stack.getItem().toString());
                item.putInt("count", stack.getCount());
                if (stack.get(DataComponents.CUSTOM_DATA) != null) {
                    // The custom data tag itself is stored under components, where the game stores
                    // a map of component ids there, with custom data under minecraft:custom_data.
                    item.put("components", stack.get(DataComponents.CUSTOM_DATA).copyTag());
                }
                items.add(item);
            }
        }
        CompoundTag data = new CompoundTag();
        data.put("Inventory", items);
        Files.createDirectories(playerFile(player).getParent());
        // Only the inventory is saved, uncompressed, where the game's player files hold the whole
        // player and are gzip-compressed.
        NbtIo.write(data, playerFile(player));
        server.getPlayerList().getPlayers().remove(player);
        Minecraft.actAs(player).setScreen(null);
        out.println(player.getGameProfile().getName() + " left the game");
    }

    private void tick(int count) {
        for (int tick = 0; tick < count; tick++) {
            server.overworld().tick(() -> true);
            for (ServerPlayer player : List.copyOf(server.getPlayerList().getPlayers())) {
                Minecraft client = Minecraft.actAs(player);
                if (client.screen != null) {
                    client.screen.tick();
                }
            }
        }
    }

    public void stop() throws IOException {
        for (ServerPlayer player : List.copyOf(server.getPlayerList().getPlayers())) {
            leave(player);
        }
        server.overworld().getDataStorage().save();
        NeoForge.EVENT_BUS.post(new ServerStoppedEvent(server));
        out.println("stopped");
    }

    private void act(ServerPlayer player, String[] words, String action) {
        Minecraft client = Minecraft.actAs(player);
        String name = player.getGameProfile().getName();
        String rest = action.substring(words[1].length()).trim();
        if (words[1].startsWith("/")) {
            try {
                commands.execute(action.substring(1), new CommandSourceStack(player));
            } catch (CommandSyntaxException error) {
                player.displayClientMessage(Component.literal(error.getMessage()), false);
            }
            return;
        }
        switch (words[1]) {
            case "give" -> {
                Item item = BuiltInRegistries.ITEM.get(ResourceLocation.parse(words[2]));
                ItemStack stack = new ItemStack(item, words.length > 3 ? Integer.parseInt(words[3]) : 1);
                if (item == null || stack.isEmpty()) {
                    throw new IllegalArgumentException("Unknown item " + words[2]);
                }
                if (!player.getInventory().add(stack)) {
                    player.drop(stack, false);
                }
            }
            case "select" -> {
                int slot = Integer.parseInt(words[2]);
                if (slot < 0 || slot > 8) {
                    throw new IllegalArgumentException("Hotbar slots are 0 to 8");
                }
                player.getInventory().selected = slot;
            }
            case "tp" -> player.setPos(Double.parseDouble(words[2]), Double.parseDouble(words[3]), Double.parseDouble(words[4]));
            case "place" -> {
                ItemStack held = player.getItemInHand(InteractionHand.MAIN_HAND);
                if (held.getItem() instanceof BlockItem block) {
                    player.level().setBlock(position(words), block.getBlock().defaultBlockState(), 3);
                    held.shrink(1);
                } else {
                    out.println(name + " holds no block");
                }
            }
            case "use" -> use(player, words);
            case "click" -> {
                AbstractButton button = client.screen == null ? null : client.screen.children().stream()
                        .filter(child -> child instanceof AbstractButton each && each.getMessage().getString().equals(rest))
                        .map(AbstractButton.class::cast).findFirst().orElse(null);
                if (button == null || !button.active) {
                    out.println(name + " has no active button " + rest);
                } else {
                    button.onPress();
                }
            }
            case "close" -> {
                if (client.screen != null) {
                    client.screen.onClose();
                }
            }
            case "look" -> look(client, name);
            case "inventory" -> {
                for (int slot = 0; slot <= Inventory.SLOT_OFFHAND; slot++) {
                    if (!player.getInventory().getItem(slot).isEmpty()) {
                        out.println(name + " slot " + slot + ": " + player.getInventory().getItem(slot));
                    }
                }
            }
            case "character" -> {
                requireLoaded("cronicasrp");
                String[] fields = rest.split("\\|", -1);
                player.setData(ModAttachments.PROFILE.get(), new CharacterProfile(true, fields[0], Integer.parseInt(fields[1]),
                        fields[2], fields[4], fields.length > 5 ? fields[5] : "", new RpProgress(fields[3])));
            }
            case "title" -> {
                requireLoaded("realmtitles");
                String[] fields = rest.split("\\|", -1);
                TitlesApi.grant(player.getUUID(), fields[0], fields[1], Long.parseLong(fields[2]));
            }
            case "marry" -> {
                requireLoaded("realmmarriage");
                MarriageApi.marry(player, player(words[2]), words[3], Arrays.asList(words).subList(4, words.length));
            }
            default -> throw new IllegalArgumentException("Unknown action " + words[1] + "; " + USAGE);
        }
    }

    // A right-click, as the game hands it on: on a block, to the block with the held item and then without
    // it; on a player, to the held item; in the air, to the held item.
    private void use(ServerPlayer player, String[] words) {
        ItemStack held = player.getItemInHand(InteractionHand.MAIN_HAND);
        if (words.length == 5) {
            BlockPos pos = position(words);
            BlockHitResult hit = new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false);
            BlockState state = player.level().getBlockState(pos);
            if (state.useItemOn(held, player.level(), player, InteractionHand.MAIN_HAND, hit)
                    == ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION) {
                state.useWithoutItem(player.level(), player, hit);
            }
        } else if (words.length == 3) {
            held.getItem().interactLivingEntity(held, player, player(words[2]), InteractionHand.MAIN_HAND);
        } else if (words.length == 2) {
            held.getItem().use(player.level(), player, InteractionHand.MAIN_HAND);
        } else {
            throw new IndexOutOfBoundsException("use takes X Y Z, a player or nothing");
        }
    }

    private static BlockPos position(String[] words) {
        return new BlockPos(Integer.parseInt(words[2]), Integer.parseInt(words[3]), Integer.parseInt(words[4]));
    }

    private static void requireLoaded(String mod) {
        if (!ModList.get().isLoaded(mod)) {
            throw new IllegalArgumentException(mod + " is not loaded");
        }
    }

    private static void look(Minecraft client, String name) {
        if (client.screen == null) {
            out.println(name + " has no screen open");
            return;
        }
        GuiGraphics graphics = new GuiGraphics();
        client.screen.render(graphics, 0, 0, 0.0F);
        out.println("== " + name + "'s screen ==");
        graphics.lines().forEach(out::println);
        out.println("buttons: " + client.screen.children().stream().map(AbstractButton.class::cast)
                .map(button -> "[" + button.getMessage().getString() + (button.active ? "]" : "] (inactive)"))
                .collect(Collectors.joining(" ")));
    }
}
